package com.jalmenix.spritz.lib;

import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.widget.TextView;

import java.util.Arrays;

/**
 * Shows a text one word at a time in a TextView, on the main looper. Each word stays 60000 / WPM
 * milliseconds times the delay strategy's multiplier. Its pivot letter is styled with
 * R.style.PivotLetter and kept in the same column from word to word.
 */
public class Spritzer {

    /** The pivot of the longest words is their 5th letter. */
    private static final int MAX_PIVOT = 4;

    protected final TextView mTarget;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final DelayStrategy mDelayStrategy = new DefaultDelayStrategy();
    private String[] mWords = new String[0];
    private int mCurWordIdx = 0;
    private int mWPM = 250;
    private boolean mPlaying = false;
    private OnCompletionListener mOnCompletionListener = null;

    private final Runnable mShowNextWord = new Runnable() {
        @Override
        public void run() {
            showNextWord();
        }
    };

    public Spritzer(TextView target) {
        mTarget = target;
    }

    /**
     * Splits the text on whitespace and goes back to its first word. It does not start playing.
     */
    public void setText(String text) {
        pause();
        String trimmed = text.trim();
        mWords = trimmed.isEmpty() ? new String[0] : trimmed.split("\\s+");
        mCurWordIdx = 0;
    }

    /**
     * A new speed applies from the next word on.
     */
    public void setWpm(int wpm) {
        mWPM = wpm;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    public void start() {
        if (!mPlaying) {
            mPlaying = true;
            mHandler.post(mShowNextWord);
        }
    }

    public void pause() {
        mPlaying = false;
        mHandler.removeCallbacks(mShowNextWord);
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    private void showNextWord() {
        if (mCurWordIdx >= mWords.length) {
            mPlaying = false;
            if (mOnCompletionListener != null)
                mOnCompletionListener.onComplete();
            return;
        }
        String word = mWords[mCurWordIdx++];
        mTarget.setText(pivoted(word));
        mHandler.postDelayed(mShowNextWord,
                60000L / mWPM * mDelayStrategy.delayMultiplier(word));
    }

    /**
     * The pivot is the 1st letter of a 1-letter word, the 2nd for 2 to 5 letters, the 3rd for 6 to
     * 9, the 4th for 10 to 13 and the 5th beyond. Spaces in front put it in column MAX_PIVOT.
     */
    private SpannableString pivoted(String word) {
        int pivot = Math.min((word.length() + 2) / 4, MAX_PIVOT);
        char[] padding = new char[MAX_PIVOT - pivot];
        Arrays.fill(padding, ' ');
        SpannableString text = new SpannableString(new String(padding) + word);
        text.setSpan(new TextAppearanceSpan(mTarget.getContext(), R.style.PivotLetter),
                MAX_PIVOT, MAX_PIVOT + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text;
    }

    public interface OnCompletionListener {
        void onComplete();
    }
}
