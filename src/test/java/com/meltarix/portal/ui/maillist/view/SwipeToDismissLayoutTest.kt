package com.meltarix.portal.ui.maillist.view

import android.app.Activity
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import com.meltarix.portal.testutil.app
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SwipeToDismissLayoutTest {

    private val events = mutableListOf<String>()
    private val layout = SwipeToDismissLayout(app()).apply {
        addView(View(context), FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        // attached to a window, so ViewDragHelper's posted idle state is delivered
        Robolectric.buildActivity(Activity::class.java).setup().get().setContentView(this, FrameLayout.LayoutParams(1000, 100))
        shadowOf(Looper.getMainLooper()).idle()
        setSwipeListener(object : SwipeToDismissLayout.SwipeListener {
            override fun onSwipeStarted() { events += "started" }
            override fun onSwiped() { events += "swiped" }
            override fun onSwipeAborted() { events += "aborted" }
        })
    }
    private val child get() = layout.getChildAt(0)

    /** Drags from x=[from] by [dx] in ten steps over [millis], then (slow drags) holds still before letting go. */
    private fun drag(dx: Int, millis: Long, hold: Boolean = true, from: Float = 900f, frames: Int = 100): List<String> {
        events.clear()
        val down = SystemClock.uptimeMillis()
        fun send(action: Int, x: Float, t: Long) = MotionEvent.obtain(down, down + t, action, x, 50f, 0).also {
            layout.dispatchTouchEvent(it)
            it.recycle()
        }
        send(MotionEvent.ACTION_DOWN, from, 0)
        for (i in 1..10) send(MotionEvent.ACTION_MOVE, from + dx * i / 10f, millis * i / 10)
        var end = millis
        if (hold) repeat(5) { end += 100; send(MotionEvent.ACTION_MOVE, from + dx, end) }
        send(MotionEvent.ACTION_UP, from + dx, end + 10)
        repeat(frames) { // runs the settle / fling animation to its end
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
            layout.computeScroll()
        }
        return events.toList()
    }

    @Test
    fun swipeThresholdsAndFlingDecideTheOutcomeReportedOnce() {
        assertEquals(listOf("aborted"), drag(-50, 1000)) // 5 %: not even started
        assertEquals(0, child.left)
        assertEquals(listOf("started", "aborted"), drag(-200, 1000)) // 20 %: started, under 30 %
        assertEquals(0, child.left)
        assertEquals(listOf("started", "swiped"), drag(-400, 1000)) // 40 %: completed
        assertEquals(-1000, child.left)
        layout.resetSwipeState()
        assertEquals(0, child.left)
        assertEquals(listOf("swiped"), drag(-90, 30, hold = false)) // short fast fling to the left
        layout.resetSwipeState()
        assertEquals(listOf("started"), drag(-400, 1000, frames = 0)) // let go past 30 %, caught again while settling off
        assertEquals(listOf("started", "aborted"), drag(350, 1000, from = 500f)) // and let go under 10 %
        assertEquals(0, child.left)
        drag(300, 1000) // rightwards: the row does not move
        assertEquals(0, child.left)
    }
}
