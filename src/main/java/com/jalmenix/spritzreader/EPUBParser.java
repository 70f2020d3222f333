/*
 * Reads an EPUB file with epublib and delivers it chapter by chapter as plain text through the
 * listener. The file name must be set with setFileName before startParse. startParse calls
 * initBook, which loads the book, reports the chapter count and picks table-of-contents or spine
 * order, then walks chapters from 0 upward. Before each chapter it first serves a chapter
 * requested through setImportantPage from another thread, so that chapter may be delivered twice.
 * getString instead joins every chapter into one string without callbacks.
 */
package com.jalmenix.spritzreader;

import android.text.Html;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import nl.siegmann.epublib.domain.Book;
import nl.siegmann.epublib.domain.Resource;
import nl.siegmann.epublib.domain.TableOfContents;
import nl.siegmann.epublib.epub.EpubReader;

public class EPUBParser extends BaseParser {
	private InputStream epubInputStream;
	private Book book;
	private int chaptersCount; 
	/**
	 * Written by setImportantPage on another thread and read by the startParse loop, hence
	 * volatile.
	 */
	private volatile int importantPage;
	private volatile boolean importantPageSet = false;
	/**
	 * Set by initBook; chooses the resource order used by both getChapter and getString.
	 */
	private boolean hasToc;
	
	public EPUBParser() {
	
	}
	
	public void startParse() {
		boolean canContinue = this.initBook(currentFileName);
		if (canContinue) {
			for (int i = 0; i < chaptersCount; i++) {
				// Checked once per iteration, so a request arriving while a chapter is being read
				// is served before the next chapter.
				if (importantPageSet) {
					this.getChapter(importantPage);
					importantPageSet = false;
				}
				this.getChapter(i);
			}
		}
	}
	
	public boolean initBook(String fileName) {
		boolean status = true;
		try {
			epubInputStream = new FileInputStream(fileName);
			book = new EpubReader().readEpub(epubInputStream);
			epubInputStream.close();
			// Both resource orders are indexed from 0 up to this spine reference count.
			chaptersCount = book.getSpine().getSpineReferences().size();
			if (onParseListener != null)
				onParseListener.onPageCounted(currentFileName, chaptersCount);
			
			TableOfContents tc = book.getTableOfContents();
			// Resources are taken in table of contents order only when its size, and its count of
			// distinct resources, equal the spine size. Otherwise spine order is used.
			hasToc = tc != null && tc.getTocReferences() != null
					&& tc.size() == book.getSpine().size()
					&& tc.getAllUniqueResources().size() == tc.size();
			
		} catch (FileNotFoundException e) {
			if (onParseListener != null)
				onParseListener.damaged(currentFileName);
			// Both failure paths report damaged and return false, so startParse delivers no
			// chapters.
			status = false;
			e.printStackTrace();
		} catch (IOException e) {
			if (onParseListener != null)
				onParseListener.damaged(currentFileName);
			status = false;
			e.printStackTrace();
		}
		return status;
	}
	
	public String getChapter(int chapterNumber) {
		Resource resource;
		String text = "";
		// An out-of-range number loads nothing but still reaches onPageRead below with empty text,
		// e.g. chapter -1 is reported as an empty page -1.
		if (chapterNumber >= 0 && chapterNumber < chaptersCount) {
			try {
				if (hasToc)
					resource = book.getTableOfContents().getAllUniqueResources()
							.get(chapterNumber);
				else
					resource = book.getSpine().getResource(chapterNumber);
			
				byte[] data = resource == null ? null : resource.getData();
				// an empty chapter is not reported to the listener
				if (data == null)
					return text;
				String str = new String(data, "UTF-8");
				// Everything before the first "<body" is cut, so markup and text before the body
				// are not converted; a document without "<body" is converted whole.
				if (str.contains("<body")) {
					int bodyStart = str.indexOf("<body");
					str = str.substring(bodyStart);
				}
				// Newlines become spaces, then any HTML comment left in the converted text is
				// removed; (?s) lets a comment span line breaks.
				text = Html.fromHtml(str).toString().replace("\n", " ")
						.replaceAll("(?s)<!--.*?-->", "");
			} catch (IOException e) {
				// A read or decoding failure leaves text empty, and the listener is still called
				// below.
				e.printStackTrace();
			}
		}
		if (onParseListener != null)
			onParseListener.onPageRead(currentFileName, text, chapterNumber);
		
		return text;
	}
	
	/**
	 * Uses the book loaded by initBook and returns an empty string when chaptersCount is 0;
	 * chapters are joined with no separator.
	 */
	public String getString(String fileName) {
		String txt = "";
		try {
			Resource resource;
			for (int i = 0; i < chaptersCount; i++) {
				if (hasToc)
					resource = book.getTableOfContents().getAllUniqueResources()
							.get(i);
				else 
					resource = book.getSpine().getResource(i);
				
				byte[] data = resource == null ? null : resource.getData();
				if (data != null) {
					String str = new String(data, "UTF-8");
					if (str.contains("<body")) {
						int bodyStart  = str.indexOf("<body");
						str = str.substring(bodyStart); 
					}
					txt += Html.fromHtml(str).toString().replace("\n", " ")
							.replaceAll("(?s)<!--.*?-->", "");
				}
			}
		} catch (IOException e) {
			// An IOException ends the loop, and the text gathered up to that chapter is returned.
			Log.e("epublib", e.getMessage());
		}
		return txt;
	}
	
	/**
	 * The page is written before the flag, so once the loop sees the volatile flag set it also
	 * sees the new page number.
	 */
	public void setImportantPage(int importantPage) {
		this.importantPage = importantPage;
		this.importantPageSet = true;
	}
	
}
