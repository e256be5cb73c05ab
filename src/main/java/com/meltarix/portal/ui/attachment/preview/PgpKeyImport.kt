package com.meltarix.portal.ui.attachment.preview

import android.content.Context
import android.net.Uri
import com.meltarix.portal.event.PublicKeyAttachmentEvent
import com.meltarix.portal.ui.attachment.Attachment
import io.reactivex.Observable
import java.io.File
import javax.inject.Inject

/** Reads the PGP public key out of a downloaded attachment. */
class PgpKeyImport @Inject constructor(private val context: Context) {
    /**
     * Runs on subscription. The event carries the armored key block, or null when the attachment
     * is not downloaded or holds no public key.
     */
    fun triggerPgpKeyImport(attachment: Attachment): Observable<PublicKeyAttachmentEvent> = Observable.fromCallable {
        val text = attachment.localPathUri?.let { path ->
            val uri = Uri.parse(path).let { if (it.scheme == null) Uri.fromFile(File(path)) else it }
            context.contentResolver.openInputStream(uri)?.bufferedReader()?.use { it.readText() }
        }
        val start = text?.indexOf(KEY_BEGIN) ?: -1
        val end = text?.indexOf(KEY_END, start) ?: -1
        val key = if (start >= 0 && end > start) text!!.substring(start, end + KEY_END.length) else null
        PublicKeyAttachmentEvent(attachment, key)
    }

    private companion object {
        const val KEY_BEGIN = "-----BEGIN PGP PUBLIC KEY BLOCK-----"
        const val KEY_END = "-----END PGP PUBLIC KEY BLOCK-----"
    }
}
