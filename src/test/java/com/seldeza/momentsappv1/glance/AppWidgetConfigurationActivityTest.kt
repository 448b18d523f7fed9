/*
 * Checks the configuration activity that lists the stored events and binds a placed widget to the
 * one tapped. The binding lives under "widget-<id>" in the shared widget data, and after the tap
 * the test waits for the Glance widget to render the new event's title. The second test covers a
 * launch without a widget id and one with events that are not valid JSON.
 */
package com.seldeza.momentsappv1.glance

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Intent
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import com.seldeza.momentsappv1.Widgets
import com.seldeza.momentsappv1.Widgets.data
import com.seldeza.momentsappv1.Widgets.event
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppWidgetConfigurationActivityTest {
    /**
     * An empty rule, since ActivityScenario launches the activity and the rule only finds its
     * Compose content.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Launching for a result lets the tests read the result code; with no ids the extra is absent,
     * and with several each putExtra overwrites the one before.
     */
    private fun launch(vararg widgetId: Int) = ActivityScenario.launchActivityForResult<AppWidgetConfigurationActivity>(
        Intent(Widgets.app, AppWidgetConfigurationActivity::class.java).apply {
            widgetId.forEach { putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, it) }
        }
    )

    @Test
    fun tappingAnEventBindsThePlacedWidgetToItAndShowsItThere() {
        // Started before placing so Glance sessions run synchronously and images come from the
        // test loader.
        Widgets.startGlance()
        data.edit().putString("events", "[${event("a")}, ${event("b")}]")
            .putString("details", """{"a": ${event("a")}, "b": ${event("b")}}""").putString("widget-31", "a").commit()
        Widgets.place(HomeWidgetReceiver::class.java, 31)
        Widgets.update(HomeWidgetReceiver::class.java, 31)
        // The widget must first show "Title a", so that "Title b" later can only come from the
        // rebinding.
        Widgets.runUntil { Widgets.texts(31).firstOrNull() == "Title a" }

        val scenario = launch(31)
        compose.onNodeWithText("Title a").assertExists()
        compose.onNodeWithText("Title b").performClick()

        // scenario.result waits for the activity to finish, so this also checks that tapping an
        // event finished it.
        assertEquals(Activity.RESULT_OK, scenario.result.resultCode)
        assertEquals("b", data.getString("widget-31", null))
        Widgets.runUntil { Widgets.texts(31).firstOrNull() == "Title b" }
        assertEquals("Title b", Widgets.texts(31).first())
    }

    @Test
    fun withoutAWidgetIdItCancelsAndWithMalformedEventsItListsNone() {
        data.edit().putString("events", "[${event("a")}]").commit()
        val withoutId = launch()

        assertEquals(Activity.RESULT_CANCELED, withoutId.result.resultCode)
        // Only the key written above remains: a cancelled launch stores no binding.
        assertEquals(listOf("events"), data.all.keys.toList())

        data.edit().putString("events", "[{not json").commit()
        val malformed = launch(32)

        // No event can be tapped, yet the activity stays open rather than finishing.
        compose.onAllNodes(hasClickAction()).assertCountEquals(0)
        assertEquals(Lifecycle.State.RESUMED, malformed.state)
    }
}
