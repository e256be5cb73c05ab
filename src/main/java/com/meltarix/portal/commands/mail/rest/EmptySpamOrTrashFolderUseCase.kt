package com.meltarix.portal.commands.mail.rest

import javax.inject.Inject

/** Empties the spam or trash folder of an account. */
class EmptySpamOrTrashFolderUseCase @Inject constructor()
