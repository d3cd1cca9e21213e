/*
 * Stand-in for the OOS SDK's ProgressListener (the SDK is not served).
 */
package com.amazonaws.event;

public interface ProgressListener {
    void progressChanged(ProgressEvent progressEvent);
}
