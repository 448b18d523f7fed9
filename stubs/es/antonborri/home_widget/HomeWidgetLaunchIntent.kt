// Stand-in for the home_widget Flutter plugin's launch intent: opens the app's activity with the
// action that tells the app it was opened from a widget.
package es.antonborri.home_widget

import android.app.Activity
import android.app.PendingIntent
import android.content.Context
import android.content.Intent

object HomeWidgetLaunchIntent {
    fun <T : Activity> getActivity(context: Context, activityClass: Class<T>): PendingIntent {
        val intent = Intent(context, activityClass).setAction("es.antonborri.home_widget.action.LAUNCH")
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
    }
}
