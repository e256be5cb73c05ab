package com.meltarix.portal.android.cocos

/**
 * Where a remote configuration (a JSON object) is downloaded from.
 */
data class CocosConfiguration(val url: String)
