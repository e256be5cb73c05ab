/*
 * Serves the ad SDK's image requests. It shows the placeholder at once, then downloads the image
 * asynchronously with the given OkHttp client and decodes it into a bitmap.
 */
package com.meltarix.portal.mail.maillist.ads

import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.criteo.publisher.advancednative.ImageLoader
import java.io.IOException
import java.net.URL
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import timber.log.Timber

/**
 * Loads the images of Criteo native ads with the app's OkHttp client.
 */
class CriteoImageLoader(private val okHttpClient: OkHttpClient) : ImageLoader {

    override fun loadImageInto(imageUrl: URL, imageView: ImageView, placeholder: Drawable?) {
        imageView.setImageDrawable(placeholder)
        // enqueue sends the request off the calling thread, so the callbacks below run on OkHttp's
        // threads.
        okHttpClient.newCall(Request.Builder().url(imageUrl).build()).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Timber.w(e, "Criteo image not loaded: %s", imageUrl)
            }

            override fun onResponse(call: Call, response: Response) {
                // use closes the response in every case. An unsuccessful reply or an undecodable
                // body gives null, which leaves the placeholder in place.
                val bitmap = response.use { if (it.isSuccessful) BitmapFactory.decodeStream(it.body!!.byteStream()) else null }
                // Views may only be touched on the main thread, so the bitmap is posted to the
                // view's queue.
                bitmap?.let { imageView.post { imageView.setImageBitmap(it) } }
            }
        })
    }
}
