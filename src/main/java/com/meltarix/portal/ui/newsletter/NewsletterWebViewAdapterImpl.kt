package com.meltarix.portal.ui.newsletter

import javax.inject.Inject

/** Adapter of the newsletter web view module. */
class NewsletterWebViewAdapterImpl @Inject constructor()
