/*
 * The mail-list module's graph, built by MailListModule.init. It only fills the view-model
 * factory's @Inject fields.
 */
package com.meltarix.portal.mail.maillist.di

import com.meltarix.portal.mail.maillist.view.MailListFragmentViewModelFactory
import dagger.Component

@Component(modules = [MailListInjectionModule::class])
interface MailListInjectionComponent {
    fun inject(factory: MailListFragmentViewModelFactory)
}
