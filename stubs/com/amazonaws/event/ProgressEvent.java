/*
 * Stand-in for the OOS SDK's ProgressEvent (the SDK is not served), with the SDK's codes.
 */
package com.amazonaws.event;

public class ProgressEvent {
    public static final int BYTE_TRANSFER_EVENT_CODE = 0;
    public static final int COMPLETED_EVENT_CODE = 4;
    public static final int FAILED_EVENT_CODE = 8;

    private final int eventCode;
    private final long bytesTransferred;

    public ProgressEvent(int eventCode, long bytesTransferred) {
        this.eventCode = eventCode;
        this.bytesTransferred = bytesTransferred;
    }

    public int getEventCode() {
        return eventCode;
    }

    public long getBytesTransferred() {
        return bytesTransferred;
    }
}
