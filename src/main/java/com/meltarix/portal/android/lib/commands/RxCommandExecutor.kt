package com.meltarix.portal.android.lib.commands

import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import timber.log.Timber

/** Runs commands on the IO scheduler and reports completion on the main thread. */
class RxCommandExecutor @Inject constructor() {

    fun execute(command: CompletableCommand, onComplete: () -> Unit) {
        Completable.fromAction { command.doCommand() }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onComplete() }, { Timber.e(it, "Command %s failed", command) })
    }
}
