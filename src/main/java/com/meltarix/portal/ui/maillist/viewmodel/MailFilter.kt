package com.meltarix.portal.ui.maillist.viewmodel

/** A filter the user can set on a mail list. */
enum class MailFilter { UNREAD, WITH_ATTACHMENT, FAVORITE }

private fun Set<MailFilter>.states(filter: MailFilter) = if (filter in this) listOf(true) else listOf(true, false)

/*
 * The accepted flag values of the list queries for a filter set: only true when the filter is set,
 * both values otherwise. Usable as unreadStates(filters) and as filters.unreadStates().
 */
val unreadStates: Set<MailFilter>.() -> List<Boolean> = { states(MailFilter.UNREAD) }
val attachmentStates: Set<MailFilter>.() -> List<Boolean> = { states(MailFilter.WITH_ATTACHMENT) }
val favoriteStates: Set<MailFilter>.() -> List<Boolean> = { states(MailFilter.FAVORITE) }
