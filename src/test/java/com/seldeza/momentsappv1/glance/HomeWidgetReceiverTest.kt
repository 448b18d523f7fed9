/*
 * Checks the repeating alarm that the Glance receiver keeps. Enabling and updating must leave one
 * alarm with a 60-second interval, whose pending intent re-renders every placed widget from the
 * data as it is when the alarm fires. Disabling must cancel it. Broadcasts name the receiver's
 * component, and the main looper is idled so the receiver's work is done before the checks.
 */
package com.seldeza.momentsappv1.glance

import android.app.AlarmManager
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import com.seldeza.momentsappv1.Widgets
import com.seldeza.momentsappv1.Widgets.data
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeWidgetReceiverTest {
    /**
     * A getter, so each read inspects the current alarm manager.
     */
    private val alarms get() = shadowOf(Widgets.app.getSystemService(AlarmManager::class.java))

    private fun send(action: String) {
        Widgets.app.sendBroadcast(Intent(action).setComponent(ComponentName(Widgets.app, HomeWidgetReceiver::class.java)))
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun storeEvent(title: String) = data.edit().putString("details", """{"a": ${Widgets.event("a", title = title)}}""").commit()

    @Before
    fun setUp() = Widgets.startGlance()

    @Test
    fun theAlarmArmedByEnablingAndUpdatingRendersEveryWidgetAgainFromTheCurrentData() {
        storeEvent("Wedding")
        Widgets.place(HomeWidgetReceiver::class.java, 21)
        send(AppWidgetManager.ACTION_APPWIDGET_ENABLED)
        Widgets.update(HomeWidgetReceiver::class.java, 21)
        Widgets.place(HomeWidgetReceiver::class.java, 22)
        Widgets.update(HomeWidgetReceiver::class.java, 22)
        Widgets.runUntil { Widgets.texts(22).firstOrNull() == "Wedding" }

        // single() means enabling and two updates still leave one alarm, not one per broadcast.
        val alarm = alarms.scheduledAlarms.single()
        assertEquals(60_000L, alarm.interval)
        // The data changes only after both widgets show "Wedding", so "Anniversary" can come only
        // from the alarm.
        storeEvent("Anniversary")
        // Fires the pending intent directly, as the alarm manager would when the interval ends.
        alarm.operation!!.send()
        Widgets.runUntil { Widgets.texts(21).firstOrNull() == "Anniversary" && Widgets.texts(22).firstOrNull() == "Anniversary" }

        assertEquals("Anniversary", Widgets.texts(21).first())
        assertEquals("Anniversary", Widgets.texts(22).first())
    }

    @Test
    fun disablingCancelsTheAlarm() {
        send(AppWidgetManager.ACTION_APPWIDGET_ENABLED)
        assertEquals(1, alarms.scheduledAlarms.size)

        send(AppWidgetManager.ACTION_APPWIDGET_DISABLED)

        assertEquals(0, alarms.scheduledAlarms.size)
    }
}
