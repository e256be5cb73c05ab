package com.meltarix.portal.model

import java.io.Serializable

/** A mail folder (isVirtual false) or a virtual smart folder, by its database id. */
data class Folder(val folderId: Long, val isVirtual: Boolean) : Serializable {
    companion object {
        /** Stands for "no folder" where a Folder must be returned. */
        val InvalidFolder = Folder(-1L, false)

        fun withFolderId(folderId: Long, isVirtual: Boolean) = Folder(folderId, isVirtual)
    }
}
