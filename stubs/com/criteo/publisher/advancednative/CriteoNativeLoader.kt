// Stands in for the Criteo SDK's CriteoNativeLoader (the SDK is not served): keeps the image
// loader that native ads are drawn with.
package com.criteo.publisher.advancednative

class CriteoNativeLoader {
    companion object {
        @JvmStatic
        var currentImageLoader: ImageLoader? = null
            private set

        @JvmStatic
        fun setImageLoader(imageLoader: ImageLoader) {
            currentImageLoader = imageLoader
        }
    }
}
