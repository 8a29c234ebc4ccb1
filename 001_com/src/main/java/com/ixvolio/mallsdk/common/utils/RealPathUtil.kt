/*
 * Turns a picked file's Uri into a filesystem path, trying the file and content schemes, the only
 * two that can name one.
 */
package com.ixvolio.mallsdk.common.utils

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import java.io.FileNotFoundException

object RealPathUtil {

    /**
     * The file path behind a picked Uri: a file Uri's own path, or the _data column of a content Uri.
     * Throws FileNotFoundException when the Uri names no file path.
     */
    fun getRealPathFromURI(context: Context, uri: Uri): String {
        if (ContentResolver.SCHEME_FILE == uri.scheme) {
            uri.path?.let { return it }
        } else if (ContentResolver.SCHEME_CONTENT == uri.scheme) {
            val projection = arrayOf(MediaStore.MediaColumns.DATA)
            // use closes the cursor on every exit, the early return included; a null cursor falls
            // through to the throw.
            context.contentResolver.query(uri, projection, null, null, null)?.use { cursor ->
                val index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA)
                // A provider without a _data column gives index -1.
                if (index >= 0 && cursor.moveToFirst()) {
                    cursor.getString(index)?.let { return it }
                }
            }
        }
        throw FileNotFoundException("No file path for $uri")
    }
}
