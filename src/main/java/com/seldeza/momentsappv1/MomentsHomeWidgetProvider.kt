/*
 * For each widget instance, builds RemoteViews from widget_layout and sets a tap on the container
 * to open MainActivity. It then fills the title and description from the shared preferences and
 * starts an asynchronous Glide bitmap load into WidgetImageTarget. Text and click handling reach
 * the home screen through updateAppWidget, while the image is applied later, when the load
 * finishes.
 */
package com.seldeza.momentsappv1

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.SharedPreferences
import android.widget.RemoteViews

import com.bumptech.glide.Glide

import es.antonborri.home_widget.HomeWidgetLaunchIntent
import es.antonborri.home_widget.HomeWidgetProvider

class MomentsHomeWidgetProvider : HomeWidgetProvider() {
    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray, widgetData: SharedPreferences) {
        for (appWidgetId in appWidgetIds) {
            val views = RemoteViews(context.packageName, R.layout.widget_layout).apply {
                        setOnClickPendingIntent(R.id.widget_container,
                                HomeWidgetLaunchIntent.getActivity(
                                        context,
                                        MainActivity::class.java
                                )
                        )
                    }
            // If the title key is missing, the default is an empty string, so the text view is
            // cleared rather than keeping older text.
            widgetData.getString("title", "")
                .let {
                    when(it) {
                        "" -> views.setTextViewText(R.id.moment_title, "")
                        else -> views.setTextViewText(R.id.moment_title, it)
                    }
                }

            widgetData.getString("description", "")
                .let {
                    when(it) {
                        "" -> views.setTextViewText(R.id.moment_description, "")
                        else -> views.setTextViewText(R.id.moment_description, it)
                    }
                }

            // A fixed fallback URL is loaded when no image_url is stored, and the request times
            // out after 30000 milliseconds.
            widgetData.getString("image_url", "https://widget-images.example/c_fill,h_1200,w_1200/public/black.png")
                .let {
                    // The application context keeps the load independent of this receiver, and the
                    // target gets every id in appWidgetIds, so each pass of the loop starts a load
                    // that updates all listed widgets.
                    Glide.with(context.applicationContext)
                            .asBitmap()
                            .load(it)
                            .timeout(30000)
                            .let { request ->
                                request.into(WidgetImageTarget(views, context.applicationContext, appWidgetIds))
                            }
                }
            appWidgetManager.updateAppWidget(appWidgetId, views)
        }
    }
}
