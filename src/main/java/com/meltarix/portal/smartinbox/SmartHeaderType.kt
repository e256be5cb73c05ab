package com.meltarix.portal.smartinbox

/** The smart inbox header a mail gets, by its category. */
enum class SmartHeaderType { TNT, SOCIAL_MEDIA, CONTRACT, NEWSLETTER, IMPORTANT, NONE }
