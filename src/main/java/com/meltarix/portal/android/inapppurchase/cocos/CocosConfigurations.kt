package com.meltarix.portal.android.inapppurchase.cocos

import com.meltarix.portal.android.cocos.CocosConfiguration

/**
 * The IAP configurations to download, by name.
 */
class CocosConfigurations(val configurations: Map<String, CocosConfiguration>)
