/*
 * Holds the listener and file name shared by the format parsers, which report results through
 * onParseListener and tag each callback with currentFileName so a receiver can drop results for a
 * file other than its current one.
 */
package com.jalmenix.spritzreader;

public class BaseParser {
	/**
	 * Stays null until set; every parser call site shown checks it for null first.
	 */
	OnParseListener onParseListener = null;
	protected String currentFileName;
	
	public void setOnParseListener(OnParseListener listener) {
		this.onParseListener = listener;
	}
	
	public void setFileName(String fileName) {
		this.currentFileName = fileName;
	}
	
	interface OnParseListener {
		void onTextRead(String fileName, String text);
		void onPageRead(String fileName, String page, int pageNumber);
		void finished(String fileName);
		void damaged(String fileName);
		void onPageCounted(String fileName, int pages);
	}
}
