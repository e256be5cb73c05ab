package com.meltarix.portal

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.test.core.app.ApplicationProvider
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.mail.maillist.view.MailListFragment
import com.meltarix.portal.ui.HostActivity
import de.web.mobile.android.mail.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.io.FileOutputStream

/** Starts the app as the launcher does and writes a screenshot to target/screenshots/host-activity.png. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {

    @Test
    fun appStartsWithComponentModulesAndMailDrawer() {
        val app = ApplicationProvider.getApplicationContext<MailApplication>()
        assertNotNull(ComponentProvider.getApplicationComponent().getPreferences())
        assertEquals(2, app.modules.size)

        val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        assertTrue(activity.currentMainFragment is MailListFragment)
        val mailDrawer = activity.findViewById<ViewGroup>(R.id.host_mail_drawer)
        assertEquals(View.VISIBLE, mailDrawer.visibility)
        assertTrue(mailDrawer.childCount > 0)

        activity.findViewById<DrawerLayout>(R.id.host_drawer_layout).openDrawer(GravityCompat.START, false)
        ShadowLooper.idleMainLooper()
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/screenshots/host-activity.png").apply { parentFile?.mkdirs() }
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        assertTrue(file.length() > 0)
    }
}
