/*
 * Drives each book parser directly, without MainActivity, and records its listener calls as
 * strings so a whole run can be compared in one assertion. Page text is reduced to single spaces,
 * so the tests check which words land on which page and in what order, not their exact whitespace.
 * The tests cover line and paragraph breaks in text and epub files, a table of contents that
 * points inside one epub file, a damaged pdf parsed after a good one, the order of fb2 text and a
 * missing fb2 file.
 */
package com.jalmenix.spritzreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import nl.siegmann.epublib.domain.Book;
import nl.siegmann.epublib.domain.Resource;
import nl.siegmann.epublib.domain.TOCReference;
import nl.siegmann.epublib.epub.EpubWriter;

import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParsersTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	
	/** Records what a parser reports, one line an event. */
	private final List<String> events = new ArrayList<String>();
	/**
	 * finished records nothing, so only page counts, pages, whole texts and damage appear.
	 */
	private final BaseParser.OnParseListener recorder = new BaseParser.OnParseListener() {
		public void onTextRead(String fileName, String text) {
			events.add("text " + text);
		}
		public void onPageRead(String fileName, String page, int pageNumber) {
			// Trimming and splitting on whitespace turns "line one end\nnext line\n" into "line
			// one end next line".
			events.add(pageNumber + ": " + String.join(" ", page.trim().split("\\s+")));
		}
		public void finished(String fileName) {
		}
		public void damaged(String fileName) {
			events.add("damaged");
		}
		public void onPageCounted(String fileName, int pages) {
			events.add("pages " + pages);
		}
	};
	
	/** Writes the book to an .epub file and parses it on this thread. */
	private void parseEpub(Book book) throws Exception {
		File file = folder.newFile("book.epub");
		try (FileOutputStream out = new FileOutputStream(file)) {
			new EpubWriter().write(book, out);
		}
		EPUBParser parser = new EPUBParser();
		parser.setOnParseListener(recorder);
		parser.setFileName(file.getPath());
		parser.startParse();
	}
	
	@Test
	public void textFileKeepsLinesApart() throws Exception {
		File file = folder.newFile("book.txt");
		Files.write(file.toPath(), "line one end\nnext line\n".getBytes(StandardCharsets.UTF_8));
		TextFileParser parser = new TextFileParser();
		parser.setOnParseListener(recorder);
		parser.setFileName(file.getPath());
		// getString is called directly, not through startParse.
		parser.getString();
		// "end" and "next" must stay separate words, so the line break has to become whitespace.
		assertEquals(Arrays.asList("pages 1", "0: line one end next line"), events);
	}
	
	@Test
	public void epubKeepsParagraphsApart() throws Exception {
		Book book = new Book();
		book.addSection("One", new Resource(
				"<html><body><p>Hello world.</p>\n<p>Next para</p></body></html>".getBytes(), "one.html"));
		parseEpub(book);
		// Likewise, "world." and "Next" must stay separate across the paragraph break.
		assertEquals(Arrays.asList("pages 1", "0: Hello world. Next para"), events);
	}
	
	@Test
	public void epubTocEntriesInOneFileFallBackToSpine() throws Exception {
		Book book = new Book();
		Resource one = new Resource("<html><body><p>Part a.</p><p id=\"b\">Part b.</p></body></html>".getBytes(), "one.html");
		Resource two = new Resource("<html><body><p>Chapter two.</p></body></html>".getBytes(), "two.html");
		book.addSection("One", one);
		// The contents point only into one.html, at anchor b, while two.html is only in the spine.
		// The expected result is one page for each spine file, with both parts of one.html on page
		// 0.
		book.getTableOfContents().addTOCReference(new TOCReference("One b", one, "b"));
		book.getResources().add(two);
		book.getSpine().addResource(two);
		parseEpub(book);
		assertEquals(Arrays.asList("pages 2", "0: Part a. Part b.", "1: Chapter two."), events);
	}
	
	@Test
	public void pdfDamagedAfterAnotherBookReadsNoPages() throws Exception {
		File good = folder.newFile("book.pdf");
		Document document = new Document();
		PdfWriter.getInstance(document, new FileOutputStream(good));
		document.open();
		document.add(new Paragraph("Only page."));
		document.close();
		File bad = folder.newFile("bad.pdf");
		Files.write(bad.toPath(), "not a pdf".getBytes(StandardCharsets.UTF_8));
		PDFParser parser = new PDFParser();
		parser.setOnParseListener(recorder);
		parser.setFileName(good.getPath());
		parser.startParse();
		parser.setFileName(bad.getPath());
		parser.startParse();
		// The good file gives a count of 1 and a page numbered 1. The bad file then gives only
		// "damaged", with no count and no pages.
		assertEquals(Arrays.asList("pages 1", "1: Only page.", "damaged"), events);
	}
	
	@Test
	public void fb2GivesEachTextOnceInOrder() {
		String fb2 = "<FictionBook><description><title-info><book-title>Title</book-title>"
				+ "<annotation><p>About it</p></annotation></title-info></description>"
				+ "<body><title><p>Chapter One</p></title><section><p>Hello <emphasis>big</emphasis>"
				+ " world.</p></section></body><binary>AAAA</binary></FictionBook>";
		FB2Parser parser = new FB2Parser();
		// parse on a stream fills chunks directly. The expected single chunk has the annotation,
		// the body title and the section in document order, keeps the emphasized word, and leaves
		// out the book title and the binary data.
		parser.parse(new ByteArrayInputStream(fb2.getBytes(StandardCharsets.UTF_8)));
		assertEquals(1, parser.chunks.size());
		assertEquals("About it Chapter One Hello big world.",
				String.join(" ", parser.chunks.get(0).trim().split("\\s+")));
	}
	
	@Test
	public void fb2MissingFileEndsAfterDamaged() throws Exception {
		// An array lets the anonymous handler store what it catches on another thread.
		final Throwable[] uncaught = new Throwable[1];
		Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread t, Throwable e) {
				uncaught[0] = e;
			}
		});
		try {
			// Threads that already exist are noted, so that any thread startParse starts can be
			// found and joined.
			Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
			FB2Parser parser = new FB2Parser();
			parser.setOnParseListener(recorder);
			parser.setFileName(new File(folder.getRoot(), "missing.fb2").getPath());
			parser.startParse();
			// The test waits up to 5 s for each new thread to end before checking.
			for (Thread t : Thread.getAllStackTraces().keySet())
				if (!before.contains(t))
					t.join(5000);
		} finally {
			// The old handler is restored even if parsing throws.
			Thread.setDefaultUncaughtExceptionHandler(old);
		}
		// No exception escaped any thread, and "damaged" is the only event.
		assertNull(uncaught[0]);
		assertEquals(Arrays.asList("damaged"), events);
	}
}
