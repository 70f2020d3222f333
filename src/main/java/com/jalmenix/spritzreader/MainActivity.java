/*
 * Runs the reader screen. A book picked in the folder browser or from a recent-book button goes
 * through openBook, which puts it in the recent list and asks the FileParser for its kept page.
 * Pages come back through onPageCounted and onPageReady into the static book and isPageLoaded
 * arrays. When the Spritzer finishes a page, onComplete moves to the next one and saves it as the
 * book's page. The next page starts at once, or waitingForPage is set so that onPageReady starts
 * it when it arrives. Text shared with ACTION_SEND goes to the parser from onCreate.
 */
package com.jalmenix.spritzreader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalmenix.spritz.lib.Spritzer;
import com.jalmenix.spritz.lib.SpritzerTextView;
import com.jalmenix.spritzreader.documentviewer.FileViewer;

import java.io.File;

/**
 * The reader screen: flashes the current page of the open book, goes on page after page, and
 * keeps the page reached in the recent books.
 */
public class MainActivity extends Activity implements IFolderItemListener,
		FileParser.OnTextListener, SettingsManager.OnSettingsChangeListener,
		Spritzer.OnCompletionListener {
	/**
	 * The tests click these ids, 1 and 2, directly.
	 */
	private static final int MENU_SETTINGS = 1;
	private static final int MENU_PAGE_VIEW = 2;
	
	/**
	 * The pages of the open book and which of them have arrived; written on parser threads.
	 */
	public static String[] book = new String[0];
	public static boolean[] isPageLoaded = new boolean[0];
	public static int currentPageIndex = 0;
	
	private static FileParser fileParser = new FileParser();
	
	private SettingsManager settingsManager = SettingsManager.getInstance();
	private SpritzerTextView spritzerTextView;
	private TextView statusTextView;
	private LinearLayout recentLayout;
	private FolderLayout folderLayout;
	// the current page is to be started as soon as it arrives
	private boolean waitingForPage = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		settingsManager.setContext(getApplicationContext());
		settingsManager.loadRecent();
		settingsManager.loadSettings();
		settingsManager.setOnSettingsChangeListener(this);
		
		statusTextView = findViewById(R.id.statusTextView);
		recentLayout = findViewById(R.id.recentLayout);
		spritzerTextView = findViewById(R.id.spritzerTextView);
		// loadSettings has already run above, so the Spritzer starts at the stored speed.
		spritzerTextView.setWpm(settingsManager.getWPM());
		spritzerTextView.setOnCompletionListener(this);
		folderLayout = findViewById(R.id.folderLayout);
		folderLayout.setIFolderItemListener(this);
		findViewById(R.id.openButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				folderLayout.setVisibility(View.VISIBLE);
				folderLayout.setDir(Environment.getExternalStorageDirectory());
			}
		});
		// showRecentBooks casts children 0 to 3 to Button, so these four must be the layout's
		// first four children.
		for (int i = 0; i < 4; i++) {
			final int slot = i;
			Button button = new Button(this);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// An empty slot holds the title "None", and tapping it does nothing.
					if (!settingsManager.getBookTitle(slot).equals("None"))
						openBook(settingsManager.getBookTitle(slot));
				}
			});
			recentLayout.addView(button);
		}
		showRecentBooks();
		
		fileParser.setOnTextListener(this);
		Intent intent = getIntent();
		if (Intent.ACTION_SEND.equals(intent.getAction())
				&& "text/plain".equals(intent.getType())) {
			// Shared text always starts at page index 0. waitingForPage lets that page start as
			// soon as it is parsed.
			currentPageIndex = 0;
			waitingForPage = true;
			fileParser.parseText(intent.getStringExtra(Intent.EXTRA_TEXT));
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		spritzerTextView.pause();
		settingsManager.saveRecent();
	}
	
	private void showRecentBooks() {
		for (int i = 0; i < 4; i++)
			((Button) recentLayout.getChildAt(i)).setText(
					new File(settingsManager.getBookTitle(i)).getName());
	}
	
	/**
	 * Opens the book at the page kept for it in the recent books (page 1 for a new one).
	 */
	private void openBook(String path) {
		// Pausing stops the old page from flashing while the new book loads.
		spritzerTextView.pause();
		settingsManager.addBookToRecent(path);
		showRecentBooks();
		statusTextView.setText(new File(path).getName());
		// Kept pages count from 1, so a kept page 2 becomes index 1.
		currentPageIndex = settingsManager.getBookPage(0) - 1;
		waitingForPage = true;
		fileParser.parseFile(path);
		requestPage(currentPageIndex);
	}
	
	public static void requestPage(int pageNumber) {
		fileParser.requestPage(pageNumber);
	}
	
	private void startCurrentPage() {
		waitingForPage = false;
		// Only reached once book[currentPageIndex] is filled, either from onComplete when
		// isPageLoaded says so or from onPageReady for the awaited page.
		spritzerTextView.setSpritzText(book[currentPageIndex]);
		spritzerTextView.play();
	}
	
	@Override
	public void onComplete() {
		// On the last page nothing moves, so the reader stays stopped there and the saved page
		// stays the last one.
		if (currentPageIndex + 1 >= book.length)
			return;
		currentPageIndex++;
		// The saved page is 1-based, so index 1 is saved as page 2.
		settingsManager.setFirstBookPage(currentPageIndex + 1);
		if (isPageLoaded[currentPageIndex]) {
			startCurrentPage();
		} else {
			waitingForPage = true;
			requestPage(currentPageIndex);
		}
	}
	
	@Override
	public void onPageCounted(int pages) {
		// Fresh arrays drop the previous book's pages, so none of them can read as loaded.
		book = new String[pages];
		isPageLoaded = new boolean[pages];
	}
	
	@Override
	public void onPageReady(String text, final int pageNumber) {
		// The arrays are filled on the calling thread. Only the check that starts the page moves
		// to the UI thread, where waitingForPage and currentPageIndex are written.
		book[pageNumber] = text;
		isPageLoaded[pageNumber] = true;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A page that arrives early, or that the reader is not waiting for, is only
				// stored.
				if (waitingForPage && pageNumber == currentPageIndex)
					startCurrentPage();
			}
		});
	}
	
	@Override
	public void onTextReady(final String text) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				spritzerTextView.setSpritzText(text);
				spritzerTextView.play();
			}
		});
	}
	
	@Override
	public void onDamaged() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				statusTextView.setText("Can't read this file");
				// openBook has just put the book in slot 0, so removing slot 0 drops the
				// unreadable book.
				settingsManager.removeRecentBook(0);
				showRecentBooks();
			}
		});
	}
	
	@Override
	public void onWPMSpeedChanged(int newSpeed) {
		spritzerTextView.setWpm(newSpeed);
		settingsManager.saveSettings();
	}
	
	@Override
	public void OnDirectoryChanged(File f) {
		statusTextView.setText(f.getAbsolutePath());
	}
	
	@Override
	public void OnCannotFileRead(File f) {
		statusTextView.setText("Can't read folder " + f.getName());
	}
	
	@Override
	public void OnFileClicked(File f) {
		folderLayout.setVisibility(View.GONE);
		openBook(f.getAbsolutePath());
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, MENU_SETTINGS, Menu.NONE, "Settings");
		menu.add(Menu.NONE, MENU_PAGE_VIEW, Menu.NONE, "Page view");
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_SETTINGS:
			startActivity(new Intent(this, SettingsActivity.class));
			return true;
		case MENU_PAGE_VIEW:
			// book stays empty until a page count arrives, so no page view opens before then.
			if (book.length > 0)
				new FileViewer(this).viewBook();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
