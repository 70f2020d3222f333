package com.jalmenix.spritzreader;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import com.jalmenix.spritz.lib.SpritzerTextView;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app in its host, Robolectric: mvn -q test -Dtest=Launch -Dbook=PATH (or
 * -Dtext="some words"). It opens the book as a tap in the folder browser does, runs the main
 * looper while the reader plays, and prints each word shown and each page change.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	private int page = -1;
	
	@Test
	public void run() throws Exception {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		if (System.getProperty("text") != null)
			intent = new Intent(Intent.ACTION_SEND).setType("text/plain")
					.putExtra(Intent.EXTRA_TEXT, System.getProperty("text"));
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent);
		MainActivity activity = controller.create().get();
		TextView status = activity.findViewById(R.id.statusTextView);
		SpritzerTextView view = activity.findViewById(R.id.spritzerTextView);
		view.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			public void afterTextChanged(Editable s) {
				if (page != MainActivity.currentPageIndex) {
					page = MainActivity.currentPageIndex;
					System.out.println("-- page " + (page + 1) + "/" + MainActivity.book.length);
				}
				System.out.println(s.toString().trim());
			}
		});
		controller.start().resume().visible();
		if (System.getProperty("book") != null)
			activity.OnFileClicked(new File(System.getProperty("book")));
		int quiet = 0;
		// the book has ended once the reader stays stopped on its last page, or could not be read
		while (quiet < 20) {
			Thread.sleep(1);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			boolean ended = MainActivity.book.length > 0 && !view.isPlaying()
					&& MainActivity.currentPageIndex == MainActivity.book.length - 1
					&& MainActivity.isPageLoaded[MainActivity.currentPageIndex];
			quiet = ended || status.getText().toString().startsWith("Can't") ? quiet + 1 : 0;
		}
		System.out.println(status.getText());
	}
}
