/*
 * Connects Glide to the widget: the base AppWidgetTarget puts a finished bitmap into
 * background_image of the given RemoteViews and pushes those views to every listed widget id.
 */
package com.seldeza.momentsappv1

import android.content.Context
import android.graphics.Bitmap
import android.widget.RemoteViews

import com.bumptech.glide.request.target.AppWidgetTarget
import com.bumptech.glide.request.transition.Transition

// Puts the loaded bitmap into the widget's background image view.
class WidgetImageTarget(views: RemoteViews,
                        context: Context,
                        appWidgetIds: IntArray) : AppWidgetTarget(
        context,
        R.id.background_image,
        views,
        *appWidgetIds
                                                                   ) {

    /**
     * Hands the bitmap straight to the base target, which performs the widget update.
     */
    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        super.onResourceReady(resource, transition)
    }
}
