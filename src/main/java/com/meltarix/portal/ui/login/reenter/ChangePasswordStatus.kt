package com.meltarix.portal.ui.login.reenter

/** Outcome of changing an account's password, shown in a snackbar. */
enum class ChangePasswordStatus {
    PASSWORD_CHANGED,
    PASSWORD_CHANGE_FAILED,
}
