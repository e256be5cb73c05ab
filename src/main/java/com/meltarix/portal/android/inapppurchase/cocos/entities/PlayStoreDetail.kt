package com.meltarix.portal.android.inapppurchase.cocos.entities

/**
 * A store product: its SKU and title.
 */
data class PlayStoreDetail(val sku: String, val title: String)
