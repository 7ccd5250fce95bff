/*
 * Looks up one download's status in the system DownloadManager by its id. It returns -1 when the
 * query gives no cursor or no row, and the cursor is closed in every case.
 */
package com.android.pba.logic;

import android.app.DownloadManager;
import android.database.Cursor;

/**
 * @Title：DownloadManagerPro
 * @Description: 查询系统DownloadManager中下载任务的状态
 */
public class DownloadManagerPro {

    private DownloadManager downloadManager;

    public DownloadManagerPro(DownloadManager downloadManager) {
        this.downloadManager = downloadManager;
    }

    /**
     * @Title: getStatus
     * @Description: 下载状态(DownloadManager.STATUS_*)，查不到时返回 -1
     */
    public int getStatus(long downloadId) {
        int status = -1;
        Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    // Only the first row is read; filtering by a single id yields at most one.
                    status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                }
            } finally {
                cursor.close();
            }
        }
        return status;
    }
}
