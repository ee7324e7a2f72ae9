package com.ixnovel.jk.EventsBus;

/**
 * Events if Player recording
 */
public class RecordEvents {
    /**
     * Holds only the recording flag as it was posted.
     */
    public boolean recording;

    public RecordEvents(boolean recording) {
        this.recording = recording;
    }
}
