/*
 * Shows a PIN field and an unlock button built in code. The button asks the host's lock screen to
 * check the PIN and closes this activity on success. Back closes this activity and the activities
 * below it in the task instead of returning to the locked screen.
 */
package com.meltarix.portal.ui

import android.os.Bundle
import android.text.InputType
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import androidx.activity.addCallback
import androidx.appcompat.app.AppCompatActivity
import com.meltarix.portal.MailApplication
import de.web.mobile.android.mail.R

/** The lock screen: closes once the PIN is entered; back leaves the app. */
class LockActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val lockScreen = (application as MailApplication).hostApi.lockScreen
        val pin = EditText(this).apply {
            // Offers a numeric keyboard and masks the digits.
            inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
            setHint(R.string.lock_pin_hint)
        }
        val unlock = Button(this).apply {
            setText(R.string.lock_unlock)
            setOnClickListener {
                // After a wrong PIN the field shows an error, the activity stays open and the
                // entered text is kept.
                if (lockScreen.unlock(pin.text.toString())) finish() else pin.error = getString(R.string.lock_wrong_pin)
            }
        }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(pin)
            addView(unlock)
        })
        // Registered with this activity as lifecycle owner, so it is active only while the lock
        // screen is shown.
        onBackPressedDispatcher.addCallback(this) { finishAffinity() }
    }
}
