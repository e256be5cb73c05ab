/*
 * Builds the mail-list module's own Dagger graph from the app context and the app-side adapter.
 * init must run before mailListInjectionComponent is read, and calling init again replaces the
 * component.
 */
package com.meltarix.portal.mail.maillist

import android.content.Context
import com.meltarix.portal.mail.maillist.di.DaggerMailListInjectionComponent
import com.meltarix.portal.mail.maillist.di.MailListInjectionComponent
import com.meltarix.portal.mail.maillist.di.MailListInjectionModule

object MailListModule {

    /**
     * Reading this before init() has run throws UninitializedPropertyAccessException.
     */
    lateinit var mailListInjectionComponent: MailListInjectionComponent
        private set

    fun init(appContext: Context, moduleAdapter: MailListModuleAdapter) {
        mailListInjectionComponent = DaggerMailListInjectionComponent.builder()
            .mailListInjectionModule(MailListInjectionModule(appContext, moduleAdapter))
            .build()
    }
}
