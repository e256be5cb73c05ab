/*
 * Compose pieces for the navigation drawer: an upsell area that hosts an ad banner fragment, a
 * footer with an About entry, and a row that locks the app. PremiumLayout builds the banner
 * fragment once, hands it through NavigationDrawerParams and a FragmentContainer into the view
 * hierarchy, and logs the entry point once through the drawer's view model. The About and lock
 * rows are plain clickable rows: one starts AboutActivity, the other calls lockApp on the same
 * view model.
 */
package com.meltarix.portal.navigationDrawer.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.meltarix.portal.android.inapppurchase.ui.AdBannerFragment
import com.meltarix.portal.android.looksui.LooksTheme
import com.meltarix.portal.navigationDrawer.compose.FragmentContainer
import com.meltarix.portal.navigationDrawer.compose.LocalNavDrawerSectionColor
import com.meltarix.portal.navigationDrawer.compose.halfScreenCircularRippleClickable
import com.meltarix.portal.navigationDrawer.compose.primaryVarColorRippleClickable
import com.meltarix.portal.tracking.MailTrackerSections
import com.meltarix.portal.ui.preferences.AboutActivity
import de.web.mobile.android.mail.R

/**
 * Hosts the ad banner fragment in a Box and logs that the upsell entry point was shown; the caller
 * supplies the params that carry the view model and the fragment hook.
 */
@Composable
fun PremiumLayout(
    modifier: Modifier = Modifier,
    navigationDrawerParams: NavigationDrawerParams,
) {
    val context = LocalContext.current
    // remember keeps one fragment instance across recompositions, so the builder below always
    // places the same object instead of a new fragment each time this recomposes.
    val bannerFragment = remember {
        // The title is a format string whose argument is the brand description string, so the
        // brand text is resolved first and inserted.
        val bannerTitle = context.resources.getString(R.string.mail_iap_banner_title, context.resources.getString(R.string.iap_description_brand))
        val bannerDetail = context.resources.getString(R.string.mail_iap_banner_detail)
        val bannerFooter = context.resources.getString(R.string.mail_iap_banner_footer)

        AdBannerFragment.newInstance(
            imageRes = R.drawable.mail_iap_banner_icon,
            title = bannerTitle,
            text = bannerDetail,
            footer = bannerFooter,
        )
    }

    Box(
        modifier = modifier,
        contentAlignment = Alignment.TopStart,
    ) {
        // The builder gets a transaction and the container's id; the params call runs before
        // replace, so it sees the id and the fragment before the transaction puts the fragment in
        // place.
        FragmentContainer(
            allowStateLoss = true,
            fragmentBuilder = { fragmentTransaction, containerId ->
                navigationDrawerParams.saveAndRetrievePremiumFragment(containerId, bannerFragment)
                fragmentTransaction.replace(containerId, bannerFragment, bannerFragment.tag)
            },
        )
    }

    // Keyed on Unit, the effect runs when this enters composition and not on later recompositions,
    // so one display logs one event.
    LaunchedEffect(Unit) {
        navigationDrawerParams.viewModel.trackIapEntryPoint(
            MailTrackerSections.NAVIGATION_DRAWER_UP_SELLING_VIEW,
            context.getString(R.string.iap_media_code),
        )
    }
}

/**
 * Footer column spanning the drawer width, holding only the About row.
 */
@Composable
fun NavigationDrawerFooter() {
    Column(
        modifier = Modifier.fillMaxWidth(),
    ) {
        AboutLegalLayout()
    }
}

@Composable
private fun AboutLegalLayout() {
    val context = LocalContext.current

    // The whole padded box is the click target, so a tap anywhere in the row opens AboutActivity.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 0.dp, vertical = 5.dp)
            .primaryVarColorRippleClickable {
                context.startActivity(
                    AboutActivity.getIntent(context, false),
                )
            },

        contentAlignment = Alignment.TopStart,
    ) {
        // At least 36dp tall, with 16dp side insets inside the 5dp vertical padding of the box.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .defaultMinSize(minHeight = 36.dp)
                .padding(horizontal = 16.dp, vertical = 0.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                painter = painterResource(id = R.drawable.settings_ic_about_the_app),
                contentDescription = null,
                modifier = Modifier
                    .size(24.dp),
            )
            Spacer(modifier = Modifier.size(16.dp))
            Text(text = stringResource(id = R.string.about))
            // Trailing 56dp gap leaves empty space after the label.
            Spacer(modifier = Modifier.size(56.dp))
        }
    }
}

/**
 * The rippleRadius is passed to the half-screen circular ripple, so the caller sets how far the
 * touch feedback spreads.
 */
@Composable
fun DrawerLockLayout(navigationDrawerParams: NavigationDrawerParams, rippleRadius: Dp) {
    val context = LocalContext.current

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .halfScreenCircularRippleClickable(rippleRadius) {
                navigationDrawerParams.viewModel.lockApp(context)
            },
        contentAlignment = Alignment.TopStart,
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = stringResource(id = R.string.lock_app),
                style = LooksTheme.typography.subtitle1,
            )
            Icon(
                painter = painterResource(id = R.drawable.ic_lock),
                contentDescription = null,
                tint = LocalNavDrawerSectionColor.current,
            )
        }
    }
}

@Composable
@Preview
private fun NavigationDrawerFooterPreview() {
    NavigationDrawerFooter()
}
