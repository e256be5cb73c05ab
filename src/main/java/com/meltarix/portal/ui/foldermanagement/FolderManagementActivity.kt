/*
 * Lists one account's folders with a sync switch each. They are loaded from the database on IO
 * into a Compose state that the content observes. A switch change writes the new sync state, sets
 * RESULT_OK and reloads the whole list, so the switch shows the new value only after that reload.
 * Injection has to come first in onCreate, because the account lookup uses the injected
 * preferences.
 */
package com.meltarix.portal.ui.foldermanagement

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Switch
import androidx.compose.material.Text
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.lifecycleScope
import com.meltarix.portal.account.Preferences
import com.meltarix.portal.android.database.room.MailDatabase
import com.meltarix.portal.android.database.room.entities.FolderEntity
import com.meltarix.portal.injection.ComponentProvider
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Folder management of the account given as [EXTRA_ACCOUNT_ID]: its folders, each with a switch
 * for synchronisation. Ends with RESULT_OK once a folder was changed; without a known account it
 * closes at once.
 */
class FolderManagementActivity : AppCompatActivity() {

    /**
     * Filled by inject() in onCreate; reading either field earlier throws.
     */
    @Inject lateinit var preferences: Preferences
    @Inject lateinit var mailDatabase: MailDatabase

    /**
     * Replacing the value recomposes the content. It starts empty, so the first frame shows no
     * rows.
     */
    private val folders = mutableStateOf(emptyList<FolderEntity>())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ComponentProvider.getApplicationComponent().inject(this)
        // A missing extra gives -1, which is passed to getAccount as it is.
        val account = preferences.getAccount(intent.getLongExtra(EXTRA_ACCOUNT_ID, -1L))
        if (account == null) {
            finish()
            return
        }
        title = account.email
        setContent {
            Column(modifier = Modifier.verticalScroll(rememberScrollState())) {
                // Rows follow the order of the DAO's sorted query.
                folders.value.forEach { folder ->
                    Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp)) {
                        Text(text = folder.folderName, modifier = Modifier.weight(1f))
                        // The change does not touch the state directly; the switch keeps its old
                        // position until the reload after the write replaces the list.
                        Switch(checked = folder.isSyncEnabled, onCheckedChange = { setSyncEnabled(folder, it) })
                    }
                }
            }
        }
        // Runs after setContent, so the content first renders with the empty list.
        loadFolders(account.uuid)
    }

    private fun loadFolders(accountUuid: String) {
        lifecycleScope.launch {
            // The whole list is replaced rather than merged.
            folders.value = withContext(Dispatchers.IO) { mailDatabase.folderDao().getAllByAccountSorted(accountUuid) }
        }
    }

    private fun setSyncEnabled(folder: FolderEntity, enabled: Boolean) {
        lifecycleScope.launch {
            withContext(Dispatchers.IO) { mailDatabase.folderDao().updateFolderSyncState(folder.id, enabled) }
            // Set after every write and never reset, so toggling a folder and back still returns
            // RESULT_OK.
            setResult(RESULT_OK)
            // Reloads using the folder's own accountUid rather than the uuid that onCreate used.
            loadFolders(folder.accountUid)
        }
    }

    companion object {
        /**
         * The value must be a Long extra; the lookup reads it with getLongExtra.
         */
        const val EXTRA_ACCOUNT_ID = "FolderManagementActivity.accountId"
    }
}
