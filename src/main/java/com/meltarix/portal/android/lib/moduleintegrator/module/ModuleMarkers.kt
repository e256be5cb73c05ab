package com.meltarix.portal.android.lib.moduleintegrator.module

/** Resolves the intents a module handles. */
interface IntentResolver

/** One step a module adds to the host's login wizard. */
interface LoginWizardStep

/** Given by the host's login wizard to its steps. */
interface LoginWizardHostCallback

/** A module's main fragment. */
interface ModuleFragmentApi

/** A module's navigation drawer fragment. */
interface NavigationDrawerFragmentApi
