package com.jalmenix.spritz.lib;

/**
 * This is an interface used for defining delay strategies. the goal of a delay strategy is that it
 * can provide a delay multiplier depending on certain words.
 * 
 */
public interface DelayStrategy {

    /**
     * This method returns a delay multiplier for a delay
     * @param word the current word
     * @return the delay multiplier
     */
    public abstract int delayMultiplier(String word);
}
