/*
 * Callbacks for reporting a download's start size, progress, completion path and failures.
 */
package com.example.zhongqi.pdf;

public interface DownloadListener {
    public void loading(int progress);
    public void complete(String path);
    public void start(long size);
    public void loadfail(String message);
    public void fail(int code, String message);

}
