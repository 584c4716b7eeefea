/*
 * Asks the system media scanner to index one file. Callers set the path with setScanPath and then
 * call startScan, which drops any earlier connection and connects anew. The connected callback
 * scans the stored path and the completion callback disconnects. The path is read only once the
 * connection comes up, so changing it before then changes which file is scanned.
 */
package com.meizu.flyme.toolbox.util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

public class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {
    /**
     * Holds the application context so the connection does not keep an Activity alive.
     */
    private Context appContext;
    private MediaScannerConnection connection;
    private String pendingPath;

    public MediaScanner(Context context) {
        this.appContext = context.getApplicationContext();
    }

    private void disconnect() {
        try {
            if (this.connection != null) {
                if (this.connection.isConnected()) {
                    this.connection.disconnect();
                }
            }
            this.connection = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setScanPath(String value) {
        this.pendingPath = value;
    }

    public void onMediaScannerConnected() {
        if (this.connection != null) {
            if (this.connection.isConnected()) {
                this.connection.scanFile(this.pendingPath, null);
            }
        }
    }

    public void onScanCompleted(String path, Uri uri) {
        try {
            this.connection.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startScan() {
        disconnect();
        try {
            this.connection = new MediaScannerConnection(this.appContext, this);
            this.connection.connect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
