/*
 * Extracts text from a PDF page by page and delivers each page, numbered from 1, through the
 * listener. startParse calls initBook to open the file and report the page count, then walks the
 * pages in order, serving any page requested through setImportantPage first. tryStop, called from
 * another thread, ends the walk before the next page.
 */
package com.jalmenix.spritzreader;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import java.io.IOException;

public class PDFParser extends BaseParser {
	private PdfReader pdfReader;
	private PdfTextExtractor extractor;
	private int pagesCount;
	private volatile int importantPage;
	private volatile boolean importantPageSet = false;
	/**
	 * Set by tryStop and cleared by the loop when it acts on it, so a later startParse is not
	 * stopped at once.
	 */
	private volatile boolean needToBeStopped = false;
	
	public PDFParser() {
		
	}
	
	public void startParse() {
		boolean canContinue = this.initBook(currentFileName);
		
		if (canContinue) {
			for (int i = 1; i <= pagesCount; i++) {
				if (needToBeStopped) {
					needToBeStopped = false;
					break;
				}
				if (importantPageSet) {
					this.getPageText(importantPage);
					importantPageSet = false;
				}
				this.getPageText(i);
			}
		}
		// Reported whether the walk completed, was stopped, or the file could not be opened.
		if (onParseListener != null)
			onParseListener.finished(currentFileName);
	}
	
	/**
	 * Opens the PDF and reports its page count. On an IOException it reports damaged and returns
	 * false.
	 */
	public boolean initBook(String fileName) {
		boolean status = true;
		try {
			pdfReader = new PdfReader(fileName);
			extractor = new PdfTextExtractor(pdfReader);
			pagesCount = pdfReader.getNumberOfPages();
			if (onParseListener != null) {
				onParseListener.onPageCounted(currentFileName, pagesCount);
			}
		} catch (IOException e) {
			if (onParseListener != null)
				onParseListener.damaged(currentFileName);
			status = false;
			e.printStackTrace();
		}
		return status;
	}
	
	public String getPageText(int pageNumber) {
		String text = "";
		// An out-of-range page returns empty text and sends no callback; a page whose extraction
		// fails sends none either.
		if (pageNumber >= 1 && pageNumber <= pagesCount) {
			try {
				text = extractor.getTextFromPage(pageNumber);
				if (onParseListener != null) {
					onParseListener.onPageRead(currentFileName, text, pageNumber);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return text;
	}
	
	public String getString(String fileName) {
		return "";
	}
	
	/**
	 * The page is written before the volatile flag, so the loop that sees the flag also sees this
	 * page.
	 */
	public void setImportantPage(int importantPage) {
		this.importantPage = importantPage;
		this.importantPageSet = true;
	}
	
	public void tryStop() {
		needToBeStopped = true;
	}
}
