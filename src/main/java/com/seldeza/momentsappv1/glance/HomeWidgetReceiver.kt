package com.seldeza.momentsappv1.glance

import android.app.AlarmManager
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.SystemClock
import android.text.format.DateUtils
import android.util.Log

import androidx.glance.appwidget.GlanceAppWidgetReceiver

class HomeWidgetReceiver : GlanceAppWidgetReceiver() {
    override val glanceAppWidget: HomeWidgetGlanceAppWidget = HomeWidgetGlanceAppWidget()

    /**
     * Schedules a repeating alarm that broadcasts a widget update every minute.
     */
    private fun scheduleNextUpdate(context: Context) {
        Log.d("MomentsWidget", "scheduleNextUpdate now")
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

        val alarmIntent = Intent(context, HomeWidgetReceiver::class.java).apply {
            action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
            // AppWidgetProvider ignores an update that names no widgets
            putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, AppWidgetManager.getInstance(context).getAppWidgetIds(ComponentName(context, HomeWidgetReceiver::class.java)))
        }

        // Request code 0 and an equal intent let onDisabled rebuild a matching PendingIntent;
        // scheduling again replaces the existing alarm and its widget ids rather than adding one.
        val pendingIntent = PendingIntent.getBroadcast(
            context,
            0,
            alarmIntent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

        // ELAPSED_REALTIME does not wake the device. The first fire comes one minute from now,
        // then every 60000 ms, with inexact timing.
        alarmManager.setRepeating(
            AlarmManager.ELAPSED_REALTIME,
            SystemClock.elapsedRealtime() + DateUtils.MINUTE_IN_MILLIS,
            DateUtils.MINUTE_IN_MILLIS,
            pendingIntent
        )
        Log.d("MomentsWidget", "scheduleNextUpdate finished")
    }

    override fun onDisabled(context: Context) {
        super.onDisabled(context)
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // Must match the scheduled intent, action included, for the cancel to take effect
        val alarmIntent = Intent(context, HomeWidgetReceiver::class.java).apply {
            action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
        }

        val pendingIntent = PendingIntent.getBroadcast(
            context,
            0,
            alarmIntent,
            PendingIntent.FLAG_IMMUTABLE
        )

        alarmManager.cancel(pendingIntent)
    }

    /**
     * Runs when the first widget instance is added; onDisabled cancels the alarm after the last
     * one is removed.
     */
    override fun onEnabled(context: Context) {
        super.onEnabled(context)
        Log.d("MomentsWidget", "onEnabled now")
        scheduleNextUpdate(context)
    }

    /**
     * Each update re-arms the alarm, which pushes its next fire back to one minute from now.
     */
    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        super.onUpdate(context, appWidgetManager, appWidgetIds)
        Log.d("MomentsWidget", "scheduleNextUpdate just updated")
        scheduleNextUpdate(context)
    }
}
