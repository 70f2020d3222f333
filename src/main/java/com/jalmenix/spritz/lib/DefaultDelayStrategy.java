package com.jalmenix.spritz.lib;

/**
 * A delay strategy that delays long words and words containing punctuation.
 *
 */
public class DefaultDelayStrategy implements DelayStrategy {

    /**
     * This method determines if a word should be delayed (i.e. show longer on the screen)
     * 
     * @param word
     *            the current word
     * @return the delay multiplier
     */
    @Override
    public int delayMultiplier(String word) {
        // Returns 1 only for words shorter than 6 characters that contain none of , : ; . ? ! or a
        // double quote, and 2 otherwise. For example, "hello" gives 1, while "hello," and "reader"
        // give 2.
        return word.length() < 6 && !word.contains(",") && !word.contains(":")
                && !word.contains(";") && !word.contains(".") && !word.contains("?")
                && !word.contains("!") && !word.contains("\"") ? 1 : 2;
    }
}
