/*
 * Holds one stored entry's state and its attempt count.
 */
package com.ogury.analytics;

/**
 * State of a stored entry: 1 to upload, 3 failed. A failed entry may be retried until it has
 * been tried MAX_ATTEMPTS times.
 */
public class StoreEntry {
    public static final int MAX_ATTEMPTS = 3;

    public int state;
    public int attempts;

    public StoreEntry(int state, int attempts) {
        this.state = state;
        this.attempts = attempts;
    }

    /**
     * Example: attempts 0, 1 and 2 are ready. After the third retry, attempts is 3 and isReady
     * returns false.
     */
    public boolean isReady() {
        return attempts < MAX_ATTEMPTS;
    }

    public void retry() {
        state = 1;
        attempts++;
    }
}
