package com.meltarix.portal.android.lib.moduleintegrator.module

import android.content.Intent

/** Resolves the intents a module handles. */
interface IntentResolver {
    /** True for an intent the host was started with that opens this module's part (e.g. its notification's). */
    fun canResolve(intent: Intent): Boolean
}

/** One step a module adds to the host's login wizard. */
interface LoginWizardStep

/** Given by the host's login wizard to its steps. */
interface LoginWizardHostCallback

/** A module's main fragment. */
interface ModuleFragmentApi

/** A module's navigation drawer fragment. */
interface NavigationDrawerFragmentApi
