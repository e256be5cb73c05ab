package com.meltarix.portal.android.mail.mailsync.operation

import javax.inject.Inject

/** Lists the mails of a smart (virtual) folder. */
class ListSmartFolderOperation @Inject constructor()
