/*
 * Extracts the text of a FictionBook XML file into chunks of a little over 2500 characters and
 * hands them to the listener. startParse opens the file on a new thread and runs parse, which
 * fills the chunks list. The thread then reports the chunk count followed by each chunk in order.
 * Parsing errors are reported as damaged, yet the chunks gathered before the error are still
 * delivered.
 */
package com.jalmenix.spritzreader;

import android.util.Log;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class FB2Parser extends BaseParser {
	/**
	 * Filled by parse and drained from the front by startParse.
	 */
	ArrayList<String> chunks = new ArrayList<String>();
	
	/**
	 * Parsing stops at the first binary element. On each end tag, the text read since the
	 * previous end tag is appended when it lies outside description, or inside an annotation
	 * within description.
	 */
	public void parse(InputStream is) {
		String text = "";
		try {
			boolean bookOver = false;
			// Starts true, so until a description end tag is seen only annotation text is kept; a
			// file with no description element keeps only annotation text.
			boolean isAboutBook = true;
			boolean isAnnotation = false;
			
			String outText = "";
			
			XmlPullParserFactory f = XmlPullParserFactory.newInstance();
			f.setNamespaceAware(true);
			XmlPullParser parser = f.newPullParser();
			parser.setInput(is, null);
			
			int eventType = parser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT && !bookOver) {
				// Null for text events; it is used only in the tag cases.
				String tagname = parser.getName();
				switch (eventType) {
				case XmlPullParser.START_TAG:
					// The loop ends after this event, so nothing after the first binary start tag
					// is read.
					if (tagname.equalsIgnoreCase("binary"))
						bookOver = true;
					if (tagname.equalsIgnoreCase("description"))
						isAboutBook = true;
					if (tagname.equalsIgnoreCase("annotation"))
						isAnnotation = true;
					break;
				case XmlPullParser.TEXT:
					// Text keeps accumulating across start tags until the next end tag, so an
					// element's text and that of any child opened before it closes are joined.
					text += parser.getText();
					break;
				case XmlPullParser.END_TAG:
					if (tagname.equalsIgnoreCase("description"))
						isAboutBook = false;
					if (tagname.equalsIgnoreCase("annotation"))
						isAnnotation = false;
					if ((isAboutBook && isAnnotation) || !isAboutBook) {
						// Each kept segment is preceded by two spaces.
						outText += "  " + text;
						int chunkSize = 2500;
						// A chunk is cut only after it exceeds 2500 characters, so chunks can
						// overshoot by one segment, e.g. 2490 characters plus a 300-character
						// segment and its two spaces gives a 2792-character chunk.
						if (outText.length() > chunkSize) {
							chunks.add(outText);
							outText = "";
						}
					}
					// Reset on every end tag, kept or not, so dropped text never leaks into the
					// next segment.
					text = "";
					break;
				}
				eventType = parser.next();
			}
			// The leftover text, shorter than a full chunk, becomes the last chunk.
			if (outText.length() > 0) {
				chunks.add(outText);
			}
			
		} catch (XmlPullParserException e) {
			if (onParseListener != null)
				onParseListener.damaged(currentFileName);
			e.printStackTrace();
		} catch (IOException e) {
			if (onParseListener != null)
				onParseListener.damaged(currentFileName);
			e.printStackTrace();
		}
	}
	
	public void startParse() {
		Thread t = new Thread(new Runnable() {
			public void run() {
				InputStream is = null;
				try {
					is = new FileInputStream(currentFileName);
				} catch (FileNotFoundException e) {
					if (onParseListener != null)
						onParseListener.damaged(currentFileName);
					Log.d("File not found", e.getMessage());
				} catch (IOException e) {
					if (onParseListener != null)
						onParseListener.damaged(currentFileName);
					Log.d("IO Error", e.getMessage());
				}
				// Opening failed and damaged has already been reported, so nothing is parsed or
				// counted.
				if (is == null)
					return;
				parse(is);
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (onParseListener != null) {
					// The count must be taken first, because remove(0) shrinks chunks while the pages
					// are delivered.
					int pages = chunks.size();
					onParseListener.onPageCounted(currentFileName, pages);
					for (int i = 0; i < pages; i++)
						onParseListener.onPageRead(currentFileName, chunks.remove(0), i);
				}
			}
		});
		t.start();
	}
}
