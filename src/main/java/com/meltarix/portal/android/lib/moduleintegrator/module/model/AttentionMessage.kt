package com.meltarix.portal.android.lib.moduleintegrator.module.model

/**
 * A badge a module asks the host to show until it is displayed or expires (epoch millis).
 */
data class AttentionMessage(val priority: Priority, val type: Type, val id: Int, val expiry: Long) {
    enum class Priority { LOW }

    enum class Type { NEWS_TAB, CLOUD_TAB }
}
