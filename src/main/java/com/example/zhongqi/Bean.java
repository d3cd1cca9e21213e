/*
 * Tracks one file transfer's type and byte progress.
 */
package com.example.zhongqi;

class Bean {
    int fileType = 0;
    long totalBytes;
    long transferredBytes;
}
