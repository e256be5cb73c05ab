package com.meltarix.portal.android.onlinestorage.mediabackup

import com.meltarix.portal.android.lib.moduleintegrator.module.features.ModuleFeatureApi
import javax.inject.Inject

/** The auto-upload feature the module offers to the host (see [AutoUploadManager]). */
class AutoUploadModuleFeature @Inject constructor() : ModuleFeatureApi
