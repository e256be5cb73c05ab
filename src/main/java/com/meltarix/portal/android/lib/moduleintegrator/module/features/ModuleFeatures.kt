package com.meltarix.portal.android.lib.moduleintegrator.module.features

/** Key of a feature a module offers to the host. */
interface ModuleFeature

/** The feature's implementation. */
interface ModuleFeatureApi

enum class CloudModuleFeatures : ModuleFeature {
    AUTOUPLOAD
}
