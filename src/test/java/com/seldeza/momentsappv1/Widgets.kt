package com.seldeza.momentsappv1

import android.app.Application
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import coil.Coil
import coil.ImageLoader
import coil.decode.DataSource
import coil.intercept.Interceptor
import coil.request.ErrorResult
import coil.request.SuccessResult
import org.junit.Assert.assertEquals
import org.robolectric.Shadows.shadowOf
import java.io.FileNotFoundException
import java.time.Duration

/** The test's side of the widgets: the data that the app writes, the launcher's widgets and broadcasts. */
object Widgets {
    val app: Application get() = ApplicationProvider.getApplicationContext()
    val manager get() = shadowOf(AppWidgetManager.getInstance(app))
    val data get() = app.getSharedPreferences("HomeWidgetPreferences", Context.MODE_PRIVATE)!!

    /**
     * Places widgets of the receiver. Robolectric hands an explicit broadcast to every receiver
     * whose filter takes its action, where Android hands it to the named one alone: the other
     * receivers are unregistered. Glance keeps a widget's session in a process-wide object that
     * outlives a test: each test takes widget ids of its own.
     */
    fun place(receiver: Class<*>, vararg ids: Int) {
        shadowOf(app).registeredReceivers.map { it.broadcastReceiver }.filter { !receiver.isInstance(it) }
            .forEach(app::unregisterReceiver)
        val info = AppWidgetProviderInfo().apply { provider = ComponentName(app, receiver) }
        ids.forEach { manager.addBoundWidget(it, info) }
    }

    /** WorkManager runs Glance's sessions at once; Coil answers every image with a 30 x 20 bitmap, but fails `missing.jpg`. */
    fun startGlance() {
        WorkManagerTestInitHelper.initializeTestWorkManager(app, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
        val bitmap = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888)
        Coil.setImageLoader(ImageLoader.Builder(app).components {
            add(Interceptor { chain ->
                if (chain.request.data.toString().endsWith("/missing.jpg")) ErrorResult(null, chain.request, FileNotFoundException())
                else SuccessResult(BitmapDrawable(app.resources, bitmap), chain.request, DataSource.MEMORY)
            })
        }.build())
    }

    fun update(receiver: Class<*>, vararg ids: Int) {
        app.sendBroadcast(
            Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(ComponentName(app, receiver))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids)
        )
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Runs the main looper, with the time that Glance's session and the image loaders wait, until [done]. */
    fun runUntil(done: () -> Boolean) {
        repeat(300) {
            if (done()) return
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
    }

    /** An event as the app side stores it in `events` and `details`. */
    fun event(id: String, date: Any = "2020-01-01T10:00:00", title: String = "Title $id") =
        """{"id": "$id", "title": "$title", "date": "$date", "imageUrl": "$id.jpg"}"""

    /** Taps [view] and checks that it opened the app's activity the way the home_widget plugin does. */
    fun assertTapOpensTheApp(view: View) {
        view.performClick()
        val started = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, started.component!!.className)
        assertEquals("es.antonborri.home_widget.action.LAUNCH", started.action)
    }

    fun views(id: Int): List<View> = manager.getViewFor(id)?.let(::descendants) ?: emptyList()

    private fun descendants(view: View): List<View> =
        listOf(view) + ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { descendants(group.getChildAt(it)) } } ?: emptyList())

    fun texts(id: Int) = views(id).filterIsInstance<TextView>().map { it.text.toString() }.filter { it.isNotEmpty() }
}
