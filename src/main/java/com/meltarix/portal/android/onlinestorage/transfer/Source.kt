package com.meltarix.portal.android.onlinestorage.transfer

import android.net.Uri

/** A local file to upload. */
data class Source(val uri: Uri)
