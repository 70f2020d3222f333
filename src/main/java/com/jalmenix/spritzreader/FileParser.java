/*
 * Routes a file to a parser chosen by its extension (.txt, .epub, .pdf or .fb2, compared
 * case-insensitively) and forwards that parser's callbacks to one OnTextListener. Each start
 * method creates a fresh parser and wraps its listener so callbacks are passed on only when their
 * file name equals currentFileName. It then runs the parser on a new thread, so parser callbacks
 * arrive on a worker thread. Starting another file therefore silences a parser still working on
 * the previous one, though that parser keeps running. requestPage asks the running EPUB or PDF
 * parser to deliver a given page next.
 */
package com.jalmenix.spritzreader;

public class FileParser {
	private String currentFileName = null;
	private TextFileParser textFileParser;
	private EPUBParser epubParser;
	private PDFParser pdfParser;
	private FB2Parser fb2Parser;
	
	/**
	 * May be null; every forwarding path checks it before calling.
	 */
	OnTextListener onTextListener = null;
	
	public void setOnTextListener(OnTextListener listener) {
		this.onTextListener = listener;
	}
	
	public void parseFile(String fileName) {
		// Set before any parser starts, since each wrapper compares callback names against it.
		currentFileName = fileName;
		
		
		// A name with none of these extensions starts no parser and gets no callback at all.
		if (fileName.toLowerCase().endsWith(".txt"))
			startTxtParser();
		if (fileName.toLowerCase().endsWith(".epub"))
			startEpubParser();
		if (fileName.toLowerCase().endsWith(".pdf"))
			startPdfParser();
		if (fileName.toLowerCase().endsWith(".fb2"))
			startFb2Parser();
		
	}
	
	/**
	 * Treats the given text as a one-page document: a count of 1, then page 0, both on the
	 * caller's thread.
	 */
	public void parseText(String text) {
		if (onTextListener != null) {
			onTextListener.onPageCounted(1);
			onTextListener.onPageReady(text, 0);
		}
	}
	
	/**
	 * Only EPUB and PDF can jump ahead; other formats ignore the request. The listener's 0-based
	 * number is shifted for PDF's 1-based pages, so page 0 becomes PDF page 1.
	 */
	public void requestPage(int pageNumber) {
		if (currentFileName != null) {
			if (currentFileName.toLowerCase().endsWith(".epub"))
				epubParser.setImportantPage(pageNumber);
			if (currentFileName.toLowerCase().endsWith(".pdf"))
				pdfParser.setImportantPage(pageNumber + 1);
		}
	}
	
	public void startTxtParser() {
		textFileParser = new TextFileParser();
		textFileParser.setOnParseListener(new BaseParser.OnParseListener() {

			@Override
			public void onTextRead(String fileName, String text) {
				// Callbacks whose file name differs from currentFileName are dropped, here and in
				// every wrapper below.
				if (onTextListener != null && 
						currentFileName.compareTo(fileName) == 0) {
					onTextListener.onTextReady(text);
				}
			}

			@Override
			public void onPageRead(String fileName, String page, int pageNumber) {
				if (onTextListener != null && 
						currentFileName.compareTo(fileName) == 0)
					onTextListener.onPageReady(page, pageNumber);
			}

			// finished is not forwarded for any format.
			@Override
			public void finished(String fileName) {			
			}

			@Override
			public void damaged(String fileName) {
				if (onTextListener != null && 
						currentFileName.compareTo(fileName) == 0)
					onTextListener.onDamaged();
			}

			@Override
			public void onPageCounted(String fileName, int pages) {
				if (onTextListener != null && 
						currentFileName.compareTo(fileName) == 0)
					onTextListener.onPageCounted(pages);	
			}
		});
		textFileParser.setFileName(currentFileName);
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs off the calling thread; results reach the caller only through the listener
				// above.
				textFileParser.getString();
			}
		});
		t.start();
	}
	
	public void startEpubParser() {
		epubParser =  new EPUBParser();
		epubParser.setOnParseListener(new BaseParser.OnParseListener() {

			@Override
			public void onTextRead(String fileName, String text) {
				if (onTextListener != null && 
						currentFileName.compareTo(fileName) == 0)
					onTextListener.onTextReady(text);
			}

			@Override
			public void onPageRead(String fileName, String page, int pageNumber) {
				if (onTextListener != null && 
						currentFileName.compareTo(fileName) == 0)
					 onTextListener.onPageReady(page, pageNumber);
			}

			@Override
			public void finished(String fileName) {
			}

			@Override
			public void damaged(String fileName) {
				if (onTextListener != null && 
						currentFileName.compareTo(fileName) == 0)
					onTextListener.onDamaged();
			}

			@Override
			public void onPageCounted(String fileName, int pages) {
				if (onTextListener != null && 
						currentFileName.compareTo(fileName) == 0)
					 onTextListener.onPageCounted(pages);
			}
		});
		epubParser.setFileName(currentFileName);
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				// Runs on its own thread so requestPage can reach the parser while chapters are
				// still being delivered.
				epubParser.startParse();
			}
		});
		t.start();
	}

	public void startPdfParser() {
		pdfParser = new PDFParser();
		pdfParser.setOnParseListener(new BaseParser.OnParseListener() {

			@Override
			public void onTextRead(String fileName, String text) {				
			}

			@Override
			public void onPageRead(String fileName, String page, int pageNumber) {
				if (onTextListener != null && 
						currentFileName.compareTo(fileName) == 0) {
					// Converts the parser's 1-based page numbers to the listener's 0-based ones,
					// e.g. PDF page 1 is reported as page 0.
					onTextListener.onPageReady(page, pageNumber - 1);
				}
			}

			@Override
			public void finished(String fileName) {	
			}

			@Override
			public void damaged(String fileName) {
				if (onTextListener != null &&
						currentFileName.compareTo(fileName) == 0) {
					 onTextListener.onDamaged();
				}
			}

			@Override
			public void onPageCounted(String fileName, int pages) {
				if (onTextListener != null && 
						currentFileName.compareTo(fileName) == 0){
					 onTextListener.onPageCounted(pages);
				}
			}
		});
		pdfParser.setFileName(currentFileName);
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				pdfParser.startParse();
				
			}
		});
		t.start();
	}
	
	public void startFb2Parser() {
		fb2Parser = new FB2Parser();
		fb2Parser.setOnParseListener(new BaseParser.OnParseListener() {

			@Override
			public void onTextRead(String fileName, String text) {				
			}

			@Override
			public void onPageRead(String fileName, String page, int pageNumber) {
				if (onTextListener != null && 
						currentFileName.compareTo(fileName) == 0) {
					onTextListener.onPageReady(page, pageNumber);
				}
			}

			@Override
			public void finished(String fileName) {	
			}

			@Override
			public void damaged(String fileName) {
				if (onTextListener != null &&
						currentFileName.compareTo(fileName) == 0) {
					 onTextListener.onDamaged();
				}
			}

			@Override
			public void onPageCounted(String fileName, int pages) {
				if (onTextListener != null && 
						currentFileName.compareTo(fileName) == 0){
					 onTextListener.onPageCounted(pages);
				}
			}
		});
		fb2Parser.setFileName(currentFileName);
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				// FB2Parser.startParse starts another thread itself, so this thread ends right
				// after launching it.
				fb2Parser.startParse();
				
			}
		});
		t.start();
	}

	/**
	 * For EPUB, PDF and FB2, onPageCounted comes before any page, and page numbers start at 0.
	 */
	public interface OnTextListener {
		void onPageReady(String text, int pageNumber);
		void onTextReady(String text);
		void onPageCounted(int pages);
		void onDamaged();
	}
}
