/*
 * Finds a display name and size for a file: URI by reading the file itself, and for any other URI
 * by querying the content resolver's openable columns. Either way it falls back to the URI's last
 * path segment with an unknown size.
 */
package com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.utils

import android.content.ContentResolver
import android.net.Uri
import android.provider.OpenableColumns
import java.io.File

object ResourceHelper {
    /**
     * Display name and size of a local file or content URI; the size is null when unknown.
     */
    @JvmStatic
    fun getDisplayNameAndSizeByUri(contentResolver: ContentResolver, uri: Uri): Pair<String, Long?> {
        if (uri.scheme == ContentResolver.SCHEME_FILE) {
            // The name comes from the path even when the file does not exist; only the size
            // becomes null then.
            val file = File(uri.path!!)
            return file.name to (if (file.exists()) file.length() else null)
        }
        // A null cursor or an empty result falls through to the fallback below.
        contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE), null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) {
                // The column indexes follow the projection: 0 is the display name, 1 is the size.
                val name = cursor.getString(0) ?: uri.lastPathSegment.orEmpty()
                return name to (if (cursor.isNull(1)) null else cursor.getLong(1))
            }
        }
        return uri.lastPathSegment.orEmpty() to null
    }
}
