/*
 * A shared media-scan callback that only logs the resulting content URI under MirrorXFragment's
 * log tag.
 */
package com.meizu.flyme.toolbox.fragment.mirror

import android.media.MediaScannerConnection
import android.net.Uri
import android.util.Log

internal object ScanCompletedListener : MediaScannerConnection.OnScanCompletedListener {
    override fun onScanCompleted(path: String?, uri: Uri?) {
        Log.d(MirrorXFragment.getLogTag(), "Image capture scanned into media store: $uri")
    }
}
