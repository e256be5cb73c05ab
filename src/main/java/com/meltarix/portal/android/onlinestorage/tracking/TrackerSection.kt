/*
 * Lists the module's tracking events, and each constant carries the dotted event name that Tracker
 * sends to the server.
 */
package com.meltarix.portal.android.onlinestorage.tracking

/** The module's tracking events; [section] is the name sent. */
enum class TrackerSection(val section: String) {
    SPOTLIGHT_DIALOG_RESPONSE("cloud.spotlight.response"),
    SETTINGS_OPEN("cloud.settings.open"),
    DRAWER_SPACE_LEFT_CLICK("cloud.drawer.spaceleft"),
    DRAWER_TRASH_CLICK("cloud.drawer.trash"),
    DRAWER_ROOT_CLICK("cloud.drawer.root"),
    DRAWER_DOWNLOADS_CLICK("cloud.drawer.downloads"),
    DRAWER_START_UPSELLING("cloud.drawer.upselling")
}
