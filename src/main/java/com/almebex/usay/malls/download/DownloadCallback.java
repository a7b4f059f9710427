/*
 * Receives one download's outcome: the saved file, the error, or a cancel.
 */
package com.almebex.usay.malls.download;

import java.io.File;

public interface DownloadCallback {
    //下载成功
    void DownloadSuccess(File file);
    //下载失败
    void DownloadError(Exception e);
    //取消下载
    void DownloadCancel(File file);
}
