package com.seldeza.momentsappv1

import android.app.Application
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import org.robolectric.Shadows.shadowOf

/** The test's side of the widgets: the data that the app writes, the launcher's widgets and broadcasts. */
object Widgets {
    val app: Application = ApplicationProvider.getApplicationContext()
    val manager = shadowOf(AppWidgetManager.getInstance(app))
    val data = app.getSharedPreferences("HomeWidgetPreferences", Context.MODE_PRIVATE)!!

    /**
     * Places widgets of the receiver. Robolectric hands an explicit broadcast to every receiver
     * whose filter takes its action, where Android hands it to the named one alone: the other
     * receivers are unregistered.
     */
    fun place(receiver: Class<*>, vararg ids: Int) {
        shadowOf(app).registeredReceivers.map { it.broadcastReceiver }.filter { !receiver.isInstance(it) }
            .forEach(app::unregisterReceiver)
        val info = AppWidgetProviderInfo().apply { provider = ComponentName(app, receiver) }
        ids.forEach { manager.addBoundWidget(it, info) }
    }

    fun update(receiver: Class<*>, vararg ids: Int) {
        app.sendBroadcast(
            Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(ComponentName(app, receiver))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids)
        )
        shadowOf(Looper.getMainLooper()).idle()
    }
}
