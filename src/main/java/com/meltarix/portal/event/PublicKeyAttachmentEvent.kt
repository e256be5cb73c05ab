package com.meltarix.portal.event

import com.meltarix.portal.ui.attachment.Attachment

/** The result of reading a public key attachment: its armored key, or null when it holds none. */
data class PublicKeyAttachmentEvent(val attachment: Attachment, val publicKey: String?)
