/*
 * Lists download states with fixed integer codes, which value() and valueOf(int) convert between;
 * code that compares values relies on their order.
 */
package com.rendaria.lovelearn.ui.book.download;

public enum DownloadState {
    WAITING(0), STARTED(1), FINISHED(2), STOPPED(3), ERROR(4), DOWN(5);

    private final int value;

    private DownloadState(int value) {
        this.value = value;
    }
    public int value() {
        return this.value;
    }
    /**
     * Maps a code back to a state; any unknown code falls back to STOPPED.
     */
    public static DownloadState valueOf(int value) {
        switch (value) {
            case 0:
                return WAITING;
            case 1:
                return STARTED;
            case 2:
                return FINISHED;
            case 3:
                return STOPPED;
            case 4:
                return ERROR;
            case 5:
                return DOWN;
            default:
                return STOPPED;
        }
    }
}
