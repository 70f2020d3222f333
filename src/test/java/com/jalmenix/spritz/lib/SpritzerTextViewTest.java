/*
 * Drives SpritzerTextView on Robolectric's main looper and moves its clock by hand, so each word's
 * display time can be checked to the millisecond. One test checks the padding that keeps the pivot
 * in column 4, the pivot span's colour, each word's beats and the completion call, including for
 * blank text. The other checks that a tap pauses and resumes only when the view has the
 * clickControls attribute.
 */
package com.jalmenix.spritz.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SpritzerTextViewTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private int completions = 0;

    /**
     * idleFor runs every task due within the added time, so idle(0) runs only what is already due,
     * such as the first post from play.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void flashesWordsWithPivotInOneColumnAndEnds() {
        SpritzerTextView view = new SpritzerTextView(context);
        view.setOnCompletionListener(new Spritzer.OnCompletionListener() {
            @Override
            public void onComplete() {
                completions++;
            }
        });
        // 60000 / 600 gives 100 ms for each beat of the delay multiplier.
        view.setWpm(600); // 100 ms a beat
        // The leading space, the newline and the trailing space only separate words, which leaves
        // four words.
        view.setSpritzText(" hello reader\nhello, I ");
        view.play();
        idle(0);
        // The pivot index is (length + 2) / 4. "hello" gives 7/4 = 1 and needs 3 spaces, "reader"
        // and "hello," give 2 and need 2, and "I" gives 0 and needs 4, so the pivot is at index 4
        // each time.
        String[] shown = {"   hello", "  reader", "  hello,", "    I"};
        int[] beats = {1, 2, 2, 1};
        int pivotColor = context.getColor(R.color.pivot_text);
        for (int i = 0; i < shown.length; i++) {
            Spanned text = (Spanned) view.getText();
            assertEquals(shown[i], text.toString());
            TextAppearanceSpan[] spans = text.getSpans(0, text.length(), TextAppearanceSpan.class);
            assertEquals(1, spans.length);
            assertEquals(4, text.getSpanStart(spans[0]));
            assertEquals(5, text.getSpanEnd(spans[0]));
            assertEquals(pivotColor, spans[0].getTextColor().getDefaultColor());
            // One millisecond before the word's time ends, it is still shown and nothing has
            // completed. The idle(1) that follows moves to the next word.
            idle(beats[i] * 100 - 1);
            assertEquals(shown[i], view.getText().toString());
            assertEquals(0, completions);
            idle(1);
        }
        assertEquals(1, completions);
        assertFalse(view.isPlaying());

        // Blank text gives no words, so the first showNextWord reports completion at once.
        view.setSpritzText("  ");
        view.play();
        idle(0);
        assertEquals(2, completions);
    }

    @Test
    public void tapPausesAndResumesWithClickControls() {
        // This instance comes from the app's main layout, and the assertions below expect taps to
        // toggle it.
        SpritzerTextView view = (SpritzerTextView) LayoutInflater.from(context)
                .inflate(com.jalmenix.spritzreader.R.layout.main, null)
                .findViewById(com.jalmenix.spritzreader.R.id.spritzerTextView);
        view.setWpm(600);
        view.setSpritzText("one two three");
        view.play();
        idle(0);
        view.performClick();
        assertFalse(view.isPlaying());
        // While paused, nothing advances, even after 1000 ms.
        idle(1000);
        assertEquals("   one", view.getText().toString());
        view.performClick();
        assertTrue(view.isPlaying());
        // Resuming posts the next word at once, so it shows without advancing the clock.
        idle(0);
        assertEquals("   two", view.getText().toString());

        // Built without attributes, this view gets no click listener, so a tap leaves it playing.
        SpritzerTextView plain = new SpritzerTextView(context);
        plain.setSpritzText("one two");
        plain.play();
        plain.performClick();
        assertTrue(plain.isPlaying());
    }
}
