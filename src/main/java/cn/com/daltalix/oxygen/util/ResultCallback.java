/*
 * Callback with one method taking an untyped result. FileDownloader passes a saved file path or
 * null.
 */
package cn.com.daltalix.oxygen.util;

/**
 * 文件下载回调
 */
public interface ResultCallback {
    void onResult(Object o);
}
