/*
 * Lets the first child row be dragged leftward to dismiss it, painting a colored strip and a
 * delete icon in the space it uncovers. Touches go to a ViewDragHelper whose callback clamps
 * movement, decides on release whether the row flies off or snaps back, and reports start,
 * completion or abort to a SwipeListener. The callback, the touch handling and the drawing share
 * the flags below. computeScroll drives each settle frame until the helper turns idle, and the
 * final listener call fires then.
 */
package com.meltarix.portal.ui.maillist.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.core.view.ViewCompat
import androidx.customview.widget.ViewDragHelper
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.meltarix.portal.mail.maillist.R
import com.meltarix.portal.mail.maillist.ui.lazyUnsync
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

class SwipeToDismissLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    var isSwipeEnabled: Boolean = true
    private var onSwipeListener: SwipeListener? = null

    private val normalBackgroundColor: Int by lazyUnsync {
        context.getColor(R.color.red_duplicate_dark)
    }
    private val actionBackgroundColor: Int by lazyUnsync {
        context.getColor(R.color.red_duplicate)
    }
    private val backgroundDrawable: ColorDrawable by lazyUnsync {
        ColorDrawable(actionBackgroundColor)
    }
    private val swipeIconSize: Int by lazyUnsync {
        context.resources.getDimensionPixelSize(R.dimen.mail_list_swipe_icon_size)
    }
    private val swipeIconMargin: Int by lazyUnsync {
        context.resources.getDimensionPixelSize(R.dimen.mail_list_swipe_icon_margin)
    }
    private val deleteIcon: VectorDrawableCompat by lazyUnsync {
        VectorDrawableCompat.create(context.resources, R.drawable.ic_delete_white_24dp, null)
            ?.apply { setTint(Color.WHITE) }
            ?: throw IllegalArgumentException("delete icon not found")
    }

    private val dragHelperCallback = object : ViewDragHelper.Callback() {

        override fun tryCaptureView(child: View, pointerId: Int): Boolean {
            // Only the first child can be grabbed, and only while isSwipeEnabled is true.
            return isSwipeEnabled && child == getChildAt(0)
        }

        // A non-zero range lets the helper treat horizontal movement past its touch slop as a drag
        // of this child.
        override fun getViewHorizontalDragRange(child: View) = width

        // Caps left at 0, so the row moves left but never right of its resting place.
        override fun clampViewPositionHorizontal(child: View, left: Int, dx: Int) = min(left, 0)

        override fun onViewPositionChanged(changedView: View, left: Int, top: Int, dx: Int, dy: Int) {
            // The start is reported once per gesture, after 10% of the width (108 px at width
            // 1080), only while the finger drags (not in the settle after it); isDragging is cleared on up or cancel.
            if (abs(left) > width * 0.1f && dragHelper.viewDragState == ViewDragHelper.STATE_DRAGGING) {
                if (!isDragging) onSwipeListener?.onSwipeStarted()
                isDragging = true
            }
            // Recomputed on every move, so pulling back under 30% (324 px at width 1080) turns a
            // would-be dismissal into a snap back.
            isDragThresholdReached = abs(left) > width * 0.3f
            ViewCompat.postInvalidateOnAnimation(this@SwipeToDismissLayout)
        }

        override fun onViewReleased(releasedChild: View, xvel: Float, yvel: Float) {
            // Each release decides anew, also for a row caught again while it settled off.
            isSwipeCompleted = false
            // A left fling faster than AUTO_SWIPE_VELOCITY dismisses whatever the distance, e.g.
            // an xvel of -1200 at only 5% of the width.
            if (xvel < -AUTO_SWIPE_VELOCITY) {
                isSwipeCompleted = true
                // Equal min and max bounds make the fling end exactly at -width.
                dragHelper.flingCapturedView(-width, 0, -width, 0)
                ViewCompat.postInvalidateOnAnimation(this@SwipeToDismissLayout)
            } else {
                val finalSwipeToX = if (isDragThresholdReached) {
                    isSwipeCompleted = true
                    -width
                } else 0
                if (dragHelper.settleCapturedViewAt(finalSwipeToX, 0)) {
                    ViewCompat.postInvalidateOnAnimation(this@SwipeToDismissLayout)
                }
            }
        }

        override fun onViewDragStateChanged(state: Int) {
            // A gesture ends only on a change into idle, and isSwipeCompleted from onViewReleased
            // chooses between onSwiped and onSwipeAborted.
            if (state != currentState && state == ViewDragHelper.STATE_IDLE) {
                if (isSwipeCompleted) onSwipeListener?.onSwiped() else onSwipeListener?.onSwipeAborted()
            }
            currentState = state
        }

    }

    private val dragHelper: ViewDragHelper = ViewDragHelper.create(this, 1.0f, dragHelperCallback)

    private var isDragging = false
    private var isDragThresholdReached = false
    private var currentState: Int = ViewDragHelper.STATE_IDLE
    private var isSwipeCompleted: Boolean = false

    init {
        // A ViewGroup skips onDraw unless this is cleared, and the swipe background is painted
        // there.
        setWillNotDraw(false)
    }

    fun setSwipeListener(listener: SwipeListener) {
        onSwipeListener = listener
    }

    fun resetSwipeState() {
        isSwipeCompleted = false
        // Shifts the child by minus its current left so it rests at 0 at once, with no animation
        // and no listener call.
        ViewCompat.offsetLeftAndRight(getChildAt(0), -getChildAt(0).left)
    }

    override fun onDraw(canvas: Canvas?) {
        canvas ?: return

        // FrameLayout runs onDraw before drawing its children, so this strip lies under the row
        // and shows only where the row has moved away.
        val viewRightEdge = getChildAt(0).right
        val swipedLength = width - viewRightEdge
        if (swipedLength <= 0) return

        // With width 1080 and the child's right edge at 700, 380 px are uncovered, which is more
        // than 324, so the action color is used.
        val actionColorSelected = swipedLength > width * 0.3f
        backgroundDrawable.setBounds(width - swipedLength, 0, width, height)
        backgroundDrawable.color = if (actionColorSelected) actionBackgroundColor else normalBackgroundColor
        backgroundDrawable.draw(canvas)

        val iconLeftWhenNormalSwipe = width - swipeIconMargin - swipeIconSize
        val iconLeftWhenAggressiveSwipe = width + swipeIconMargin - swipedLength
        // The icon stays pinned near the right edge until the uncovered width exceeds twice the
        // margin plus the icon size, then trails the row: margin 16, size 24 and 200 px uncovered
        // give left 896, 16 px past the row edge at 880.
        val iconLeft = max(iconLeftWhenNormalSwipe, iconLeftWhenAggressiveSwipe)
        val iconTop = (height - swipeIconSize) / 2
        val iconRight = iconLeft + swipeIconSize
        val iconBottom = iconTop + swipeIconSize
        deleteIcon.apply {
            setBounds(iconLeft, iconTop, iconRight, iconBottom)
            draw(canvas)
        }
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        event ?: return super.onTouchEvent(event)
        dragHelper.processTouchEvent(event)

        parent?.run {
            when (event.actionMasked) {
                MotionEvent.ACTION_MOVE -> {
                    // The parent may intercept only until the drag passes the 10% start.
                    requestDisallowInterceptTouchEvent(isDragging)
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    isDragging = false
                    requestDisallowInterceptTouchEvent(false)
                }
            }
        }

        // Claiming every event keeps the rest of the gesture coming to this layout and its helper.
        return true
    }

    override fun onInterceptTouchEvent(event: MotionEvent?): Boolean {
        return (event != null && dragHelper.shouldInterceptTouchEvent(event)) || super.onInterceptTouchEvent(event)
    }

    override fun computeScroll() {
        // Advances a fling or settle one step per frame. When it finishes, the helper turns idle,
        // which fires the final listener call.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this)
        }
    }

    interface SwipeListener {
        fun onSwipeStarted()
        fun onSwiped()
        fun onSwipeAborted()
    }

    companion object {
        private const val AUTO_SWIPE_VELOCITY = 800.0
    }
}
