/*
 * Shows a contact badge that flips between a front image and a checked rear side. decideFlip
 * either sets the side at once or, when the side changes and animation is requested, rotates the
 * view edge-on with flipOut. The end of flipOut then swaps the visible images to the side stored
 * in showRear and plays flipScale, which rotates the view back while scaling the checked image up.
 * flipScale is only built in createAnimations, so that must run before any animated flip or end
 * callback.
 */
package com.meltarix.portal.mail.maillist.ui.contactview

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView

import com.meltarix.portal.mail.maillist.R
import com.meltarix.portal.mail.maillist.ui.lazyBindView
import com.meltarix.portal.mail.maillist.ui.lazyUnsync

class ContactBadge @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr), Animator.AnimatorListener {

    private val frontImageView: ImageView by lazyBindView(R.id.contactBadgeFrontImageView)
    private val backImageView: ImageView by lazyBindView(R.id.contactBadgeBackImageView)
    private val checkedImageView: ImageView by lazyBindView(R.id.contactBadgeCheckedImageView)

    /**
     * Rotates from face-on to edge-on. This badge is its only listener, so onAnimationEnd fires
     * only for this animator.
     */
    private val flipOut: ObjectAnimator by lazyUnsync {
        ObjectAnimator.ofFloat(this, "rotationY", 0f, 90f).apply {
            interpolator = AccelerateInterpolator()
            duration = 150L
            addListener(this@ContactBadge)
        }
    }

    /**
     * Plays flip-in and the checked-image scale together after flipOut ends; it is assigned once
     * in onFinishInflate.
     */
    private lateinit var flipScale: AnimatorSet

    /**
     * Target side saved before flipOut starts and read in onAnimationEnd to choose which images
     * become visible.
     */
    private var showRear: Boolean = false

    init {
        inflate(context, R.layout.contact_badge, this)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        createAnimations()
    }

    private fun createAnimations() {
        // Starts at -90 rather than 90, so the view keeps turning the same way and lands face-on
        // after the edge-on swap.
        val flipIn = ObjectAnimator.ofFloat(this, "rotationY", -90f, 0f).apply {
            interpolator = DecelerateInterpolator()
            duration = 150L
        }

        // Grows the checked image from nothing to full size; it also plays when flipping to the
        // front, where that image is invisible.
        val scale = ObjectAnimator.ofPropertyValuesHolder(
            checkedImageView,
            PropertyValuesHolder.ofFloat("scaleX", 0f, 1f),
            PropertyValuesHolder.ofFloat("scaleY", 0f, 1f),
        ).apply {
            duration = 200L
            interpolator = AccelerateDecelerateInterpolator()
        }

        flipScale = AnimatorSet().apply {
            playTogether(flipIn, scale)
        }
    }

    /**
     * isShowingRear is the side currently on screen. With no change or animate false, the target
     * side is applied directly with no motion.
     */
    fun decideFlip(shouldShowRear: Boolean, isShowingRear: Boolean, animate: Boolean) {
        if (shouldShowRear != isShowingRear && animate) {
            // Keeps the old side visible so flipOut rotates the old face away.
            updateVisibility(isShowingRear)
            showRear = shouldShowRear
            setLayerType(View.LAYER_TYPE_HARDWARE, null)
            flipOut.cancel()
            // Both animators are cancelled so a flip already running does not overlap the new one.
            flipScale.cancel()
            flipOut.start()
            // 350 ms covers the whole flip: 150 ms for flipOut plus the longer of flip-in (150 ms)
            // and scale (200 ms).
            postDelayed({ setLayerType(View.LAYER_TYPE_NONE, null) }, 350L)
        } else {
            updateVisibility(shouldShowRear)
        }
    }

    /**
     * The rear shows the back and checked images over the checked background. The front shows only
     * the front image and clears the background.
     */
    private fun updateVisibility(showingRear: Boolean) {
        if (showingRear) {
            frontImageView.visibility = View.INVISIBLE
            backImageView.visibility = View.VISIBLE
            checkedImageView.visibility = View.VISIBLE
            setBackgroundResource(R.drawable.contact_badge_checked_background)
        } else {
            frontImageView.visibility = View.VISIBLE
            backImageView.visibility = View.INVISIBLE
            checkedImageView.visibility = View.INVISIBLE
            background = null
        }
    }

    /**
     * Runs while the view is edge-on, so the image swap is not seen before flipScale turns it
     * back.
     */
    override fun onAnimationEnd(animation: Animator) {
        updateVisibility(showRear)
        flipScale.start()
    }

    override fun onAnimationCancel(animation: Animator) {
        // Nothing to do
    }

    override fun onAnimationRepeat(animation: Animator) {
        // Nothing to do
    }

    override fun onAnimationStart(animation: Animator) {
        // Nothing to do
    }

    fun getFrontImage(): ImageView {
        return frontImageView
    }

    fun setFrontImageDrawable(drawable: Drawable?) {
        frontImageView.setImageDrawable(drawable)
    }
}
