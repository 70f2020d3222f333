/*
 * Runs MainActivity end to end on Robolectric with real book files in a temporary folder, and
 * records every word the reader shows. Parsing may happen on other threads, so readUntil
 * alternates short real sleeps with advancing the main looper until enough words have arrived. The
 * tests cover each book format, paging and the kept page, damaged files, the folder browser, the
 * recent buttons, the speed setting, the menu and shared text. SettingsManager is one shared
 * instance across tests, so @Before empties its recent list and sets a fixed speed.
 */
package com.jalmenix.spritzreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.ListPreference;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalmenix.spritz.lib.SpritzerTextView;
import com.jalmenix.spritzreader.documentviewer.TextViewer;
import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nl.siegmann.epublib.domain.Book;
import nl.siegmann.epublib.domain.Resource;
import nl.siegmann.epublib.epub.EpubWriter;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	
	private final SettingsManager settings = SettingsManager.getInstance();
	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	private final List<String> words = new ArrayList<String>();
	
	@Before
	public void emptyRecentBooks() {
		// Four removals of slot 0 are expected to leave all four slots at "None".
		for (int i = 0; i < 4; i++)
			settings.removeRecentBook(0);
		// 1000 WPM gives 60 ms for each beat, so a few 50 ms looper steps show a word.
		settings.setWPM(1000);
	}
	
	private void start(Intent intent) {
		controller = Robolectric.buildActivity(MainActivity.class, intent);
		activity = controller.get();
		// records each word before onCreate, so that a shared text is seen from its first word
		controller.create();
		spritzer().addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			public void afterTextChanged(Editable s) {
				// Trimming drops the pivot padding, so each entry is the bare word.
				words.add(s.toString().trim());
			}
		});
		controller.start().resume().visible();
	}
	
	private SpritzerTextView spritzer() {
		return activity.findViewById(R.id.spritzerTextView);
	}
	
	private String status() {
		return ((TextView) activity.findViewById(R.id.statusTextView)).getText().toString();
	}
	
	/** Lets the parser threads and the main looper run until the words are shown. */
	private void readUntil(String... expected) throws InterruptedException {
		// The loop is capped at 5000 rounds. Each 2 ms sleep gives parser threads time to run, and
		// each round adds 50 ms of looper time. It stops once enough words are recorded, and the
		// full-list comparison then also fails on extra words.
		for (int i = 0; i < 5000 && words.size() < expected.length; i++) {
			Thread.sleep(2);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		assertEquals(Arrays.asList(expected), words);
	}
	
	private File write(String name, String text) throws Exception {
		File file = new File(folder.getRoot(), name);
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file;
	}
	
	private File pdf(String... pages) throws Exception {
		// newFile throws if the file already exists, so pdf can be called only once per test.
		File file = folder.newFile("book.pdf");
		Document document = new Document();
		PdfWriter.getInstance(document, new FileOutputStream(file));
		document.open();
		for (String page : pages) {
			document.newPage();
			document.add(new Paragraph(page));
		}
		document.close();
		return file;
	}
	
	private void readBook(File file, String... expected) throws Exception {
		start(new Intent(Intent.ACTION_MAIN));
		activity.OnFileClicked(file);
		readUntil(expected);
		// Opening the book puts its path in recent slot 0.
		assertEquals(file.getPath(), settings.getBookTitle(0));
	}
	
	@Test
	public void readsTxt() throws Exception {
		readBook(write("book.txt", "one two\nthree"), "one", "two", "three");
		// A second of looper time after the last word checks that the reader has stopped.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(spritzer().isPlaying());
	}
	
	@Test
	public void readsEpubChapterAfterChapterKeepingThePage() throws Exception {
		Book book = new Book();
		book.addSection("One", new Resource("<html><body><p>first chapter</p></body></html>".getBytes(), "one.html"));
		book.addSection("Two", new Resource("<html><body><p>second</p></body></html>".getBytes(), "two.html"));
		File file = folder.newFile("book.epub");
		try (FileOutputStream out = new FileOutputStream(file)) {
			new EpubWriter().write(book, out);
		}
		readBook(file, "first", "chapter", "second");
		// The two sections are read as pages 0 and 1, and the saved page is the 1-based 2.
		assertEquals(1, MainActivity.currentPageIndex);
		assertEquals(2, settings.getBookPage(0));
	}
	
	@Test
	public void readsPdfPageAfterPage() throws Exception {
		readBook(pdf("alpha beta", "gamma"), "alpha", "beta", "gamma");
	}
	
	@Test
	public void readsFb2() throws Exception {
		readBook(write("book.fb2", "<FictionBook><description><title-info><book-title>T</book-title>"
				+ "</title-info></description><body><p>Fine <emphasis>old</emphasis> tale</p></body></FictionBook>"),
				"Fine", "old", "tale");
	}
	
	@Test
	public void damagedBookIsReportedAndDropped() throws Exception {
		start(new Intent(Intent.ACTION_MAIN));
		// A text file named .pdf. idle() runs only tasks already due, so the loop waits in real
		// time for the parser to report.
		activity.OnFileClicked(write("bad.pdf", "not a pdf at all"));
		for (int i = 0; i < 2000 && !status().startsWith("Can't read"); i++) {
			Thread.sleep(5);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("Can't read this file", status());
		// The damaged book is gone from slot 0.
		assertEquals("None", settings.getBookTitle(0));
	}
	
	@Test
	public void folderBrowserOpensFoldersAndBooks() throws Exception {
		File root = Environment.getExternalStorageDirectory();
		File sub = new File(root, "sub");
		File gone = new File(root, "gone");
		// With ".." at row 0 and the sorted folders after it, gone/ is row 1 and sub/ is row 2.
		assertTrue(sub.mkdirs() && gone.mkdirs());
		File book = new File(sub, "book.txt");
		Files.write(book.toPath(), "word".getBytes(StandardCharsets.UTF_8));
		Files.write(new File(sub, "picture.jpg").toPath(), new byte[] {1});
		start(new Intent(Intent.ACTION_MAIN));
		FolderLayout browser = activity.findViewById(R.id.folderLayout);
		activity.findViewById(R.id.openButton).performClick();
		assertEquals(View.VISIBLE, browser.getVisibility());
		assertEquals(root.getAbsolutePath(), status());
		
		// gone is deleted after it was listed, so its row stays but listing it fails.
		assertTrue(gone.delete());
		browser.performItemClick(null, 1, 0); // "gone/"
		// A failed listing keeps the old rows, so row 2 is still sub/.
		assertEquals("Can't read folder gone", status());
		browser.performItemClick(null, 2, 0); // "sub/"
		assertEquals(sub.getAbsolutePath(), status());
		assertEquals(Arrays.asList("..", "book.txt"), Arrays.asList(
				browser.getAdapter().getItem(0), browser.getAdapter().getItem(1)));
		// picture.jpg is left out, which leaves only ".." and book.txt.
		assertEquals(2, browser.getAdapter().getCount());
		browser.performItemClick(null, 1, 0);
		assertEquals(View.GONE, browser.getVisibility());
		readUntil("word");
	}
	
	@Test
	public void recentBookReopensAtItsPage() throws Exception {
		File file = pdf("alpha beta", "gamma");
		readBook(file, "alpha", "beta", "gamma");
		controller.pause().stop().destroy();
		// These additions are only in memory. The assertion below expects the new activity's
		// onCreate to reload the list saved when the first activity paused, with book.pdf back in
		// slot 0.
		for (int i = 0; i < 4; i++)
			settings.addBookToRecent("other" + i);
		words.clear();
		start(new Intent(Intent.ACTION_MAIN));
		LinearLayout recent = activity.findViewById(R.id.recentLayout);
		assertEquals("book.pdf", ((Button) recent.getChildAt(0)).getText().toString());
		recent.getChildAt(0).performClick();
		// The kept page 2 sets index 1 as soon as the button is tapped, and only "gamma" is read.
		assertEquals(1, MainActivity.currentPageIndex);
		readUntil("gamma");
	}
	
	@Test
	public void speedFromSettingsAppliesAndIsKept() throws Exception {
		start(new Intent(Intent.ACTION_MAIN));
		// The settings screen should show this value, 400, before it changes.
		settings.setWPM(400);
		SettingsActivity settingsActivity = Robolectric.setupActivity(SettingsActivity.class);
		ListPreference list = (ListPreference) settingsActivity.findPreference("wpmSettingsKey");
		assertEquals("400", list.getValue());
		// Changing the preference is expected to store "600" in settings.dat.
		list.getOnPreferenceChangeListener().onPreferenceChange(list, "600");
		assertEquals("600", new String(Files.readAllBytes(
				new File(activity.getFilesDir(), "settings.dat").toPath())));
		spritzer().setSpritzText("one two");
		spritzer().play();
		// 60000 / 600 = 100 ms, so "two" appears at 100 ms and not at 99 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(99));
		assertEquals(Arrays.asList("one"), words);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		assertEquals(Arrays.asList("one", "two"), words);
	}
	
	@Test
	public void menuOpensSettingsAndPageView() throws Exception {
		readBook(write("book.txt", "whole page"), "whole", "page");
		// 1 and 2 are MainActivity's menu ids for settings and page view.
		shadowOf(activity).clickMenuItem(1);
		assertEquals(SettingsActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		shadowOf(activity).clickMenuItem(2);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// For a txt book, the page view's intent is expected to start TextViewer with the whole
		// page.
		TextViewer viewer = Robolectric.buildActivity(TextViewer.class, intent).setup().get();
		assertEquals("whole page", ((TextView) viewer.findViewById(R.id.viewPage_simpleTextView))
				.getText().toString().trim());
	}
	
	@Test
	public void readsSharedText() throws Exception {
		start(new Intent(Intent.ACTION_SEND).setType("text/plain")
				.putExtra(Intent.EXTRA_TEXT, "shared words here"));
		readUntil("shared", "words", "here");
	}
}
