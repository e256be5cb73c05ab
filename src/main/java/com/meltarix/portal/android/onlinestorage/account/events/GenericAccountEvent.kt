package com.meltarix.portal.android.onlinestorage.account.events

/** Posted on the EventBus when the cloud accounts, their data or the selection changed. */
class GenericAccountEvent
