/*
 * Lets a subclass be paused and resumed from another thread: both flags are guarded by mPauseLock,
 * and onResume wakes every thread waiting on that lock so a paused loop can continue.
 */
package com.jalmenix.spritzreader;

abstract class AdRunnable implements Runnable {

    // Thread synchronization
    protected Object mPauseLock = new Object();
    protected boolean mPaused = false;
    protected boolean mFinished = false;

    /**
     * Call this on pause
     */
    public void onPause() {
        // The flag is written under the lock so a thread waiting on mPauseLock sees the change
        // consistently.
        synchronized (mPauseLock) {
            mPaused = true;
        }
    }

    /**
     * Call this on resume
     */
    public void onResume() {
        synchronized (mPauseLock) {
            mPaused = false;
            mPauseLock.notifyAll();
        }
    }
}
