package com.ixvolio.mallsdk.common.net;

/**
 * Receives byte counts as a transfer proceeds; done marks the last call.
 */
public interface ProgressListener {
    /**
     * do update with current progress data
     * @param bytesRead    current read bytes
     * @param contentLength  total content length
     * @param done  whether read progress completed
     */
    void update(long bytesRead, long contentLength, boolean done);
}
