/*
 * Stand-in for the system DownloadManager's query (a Robolectric shadow): its cursor gives each
 * request's status, bytes so far and total through getInt and getLong, as the system's does.
 * Robolectric's own cursor answers getInt only for the status. Tests set the sizes on the
 * request's ShadowRequest, and may make the downloads provider fail.
 */
package com.mimero.guotai.stubs;

import android.app.DownloadManager;
import android.database.Cursor;
import android.database.MatrixCursor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;

@Implements(DownloadManager.class)
public class ShadowDownloadManagerQuery extends ShadowDownloadManager {
    /** When set, every query fails with it, as when the downloads provider is gone. */
    public static volatile RuntimeException providerFailure;

    @Implementation
    @Override
    protected Cursor query(DownloadManager.Query query) {
        if (providerFailure != null) {
            throw providerFailure;
        }
        MatrixCursor cursor = new MatrixCursor(new String[]{DownloadManager.COLUMN_ID, DownloadManager.COLUMN_STATUS,
                DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR, DownloadManager.COLUMN_TOTAL_SIZE_BYTES});
        for (long id : ((ShadowQuery) Shadow.extract(query)).getIds()) {
            DownloadManager.Request request = getRequest(id);
            if (request != null) {
                ShadowRequest sizes = Shadow.extract(request);
                cursor.addRow(new Object[]{id, sizes.getStatus(), sizes.getBytesSoFar(), sizes.getTotalSize()});
            }
        }
        return cursor;
    }
}
