// Stands in for the Criteo SDK's native-ad ImageLoader (the SDK is not served).
package com.criteo.publisher.advancednative

import android.graphics.drawable.Drawable
import android.widget.ImageView
import java.net.URL

interface ImageLoader {
    fun loadImageInto(imageUrl: URL, imageView: ImageView, placeholder: Drawable?)
}
