package com.jalmenix.spritz.lib;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * A TextView that flashes a text word by word through a Spritzer. With the attribute
 * clickControls set, a tap pauses a playing text and resumes a paused one.
 */
public class SpritzerTextView extends TextView {

    private final Spritzer mSpritzer = new Spritzer(this);

    public SpritzerTextView(Context context) {
        this(context, null);
    }

    public SpritzerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // monospace keeps the pivot letter in the same column
        setTypeface(Typeface.MONOSPACE);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SpritzerTextView);
        if (a.getBoolean(R.styleable.SpritzerTextView_clickControls, false)) {
            setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mSpritzer.isPlaying())
                        pause();
                    else
                        play();
                }
            });
        }
        a.recycle();
    }

    public void setSpritzText(String text) {
        mSpritzer.setText(text);
    }

    public void setWpm(int wpm) {
        mSpritzer.setWpm(wpm);
    }

    public void setOnCompletionListener(Spritzer.OnCompletionListener listener) {
        mSpritzer.setOnCompletionListener(listener);
    }

    public void play() {
        mSpritzer.start();
    }

    public void pause() {
        mSpritzer.pause();
    }

    public boolean isPlaying() {
        return mSpritzer.isPlaying();
    }
}
