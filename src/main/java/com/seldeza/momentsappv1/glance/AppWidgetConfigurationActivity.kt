/*
 * Lets the user choose which stored event a home-screen widget shows. onCreate first marks the
 * result canceled and reads the widget id from the launching intent, finishing at once if the id
 * is invalid. Otherwise it parses a JSON event list from the "HomeWidgetPreferences" store and
 * shows one button per event. Tapping a button calls onItemClick, which saves that event's id for
 * this widget, sets RESULT_OK, starts a refresh of every HomeWidgetGlanceAppWidget instance and
 * finishes.
 */
package com.seldeza.momentsappv1.glance

import android.app.Activity.RESULT_CANCELED
import android.app.Activity.RESULT_OK
import android.appwidget.AppWidgetManager
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.glance.appwidget.GlanceAppWidgetManager
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.launch

class AppWidgetConfigurationActivity : AppCompatActivity() {

    /**
     * Id of the widget being configured; it stays INVALID_APPWIDGET_ID until onCreate reads the
     * intent extra.
     */
    var appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID

    fun onItemClick(detail: EventDetail, selectedWidget: Int) {
        val sp: SharedPreferences =
            getSharedPreferences("HomeWidgetPreferences", MODE_PRIVATE)
        // Each widget gets its own key, so widget 42 maps "widget-42" to the chosen event id.
        // apply() updates the in-memory copy at once, so the refresh launched below can read the
        // new value.
        sp.edit().putString("widget-$selectedWidget", detail.id).apply()

        Log.d("MomentsWidget", "widget-$selectedWidget value is ${detail.id}")

        // Return RESULT_OK
        setResult(RESULT_OK, intent)

        // The process's scope, not this activity's, which finish() below would cancel mid-refresh
        ProcessLifecycleOwner.get().lifecycleScope.launch {
            updateAll()
        }

        // We are done!
        finish()
    }

    /**
     * Refreshes every placed instance of the widget, not only appWidgetId. The log line prints the
     * configured id once per instance.
     */
    private suspend fun updateAll() {
        val glanceManager = GlanceAppWidgetManager(this)
        val glanceIds =
            glanceManager.getGlanceIds(HomeWidgetGlanceAppWidget::class.java)
        glanceIds.forEach { glanceId ->
            Log.d("MomentsWidget", "updateAll widget-$appWidgetId")
            HomeWidgetGlanceAppWidget().update(this, glanceId)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Log.d("MomentsWidget", "onCreate called")

        // Set the result to canceled
        setResult(RESULT_CANCELED, intent)

        // Fetch widget id and build the configuration activity
        appWidgetId = intent.extras?.getInt(
            AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID
        ) ?: appWidgetId

        // The field starts at INVALID_APPWIDGET_ID, so missing extras also end
        // here, with the canceled result.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            Log.d("MomentsWidget", "Invalid appWidgetId")
            finish()
            return
        }

        Log.d("MomentsWidget", "appWidgetId is $appWidgetId")

        val sp: SharedPreferences = getSharedPreferences("HomeWidgetPreferences", MODE_PRIVATE)
        // With no stored list, the "[]" default parses to an empty list, and no buttons are shown.
        val eventsJson = sp.getString("events", "[]")
        var events: List<EventDetail> = listOf()

        Log.d("MomentsWidget", "Starting to parse events from shared preferences")
        Log.d("MomentsWidget", eventsJson.toString())

        val listType = object : TypeToken<List<EventDetail>>() {}.type

        if (eventsJson != null) {
            val gson = Gson()
            try {
                // If parsing throws, events keeps its empty default, so the screen shows only
                // padding and the result stays canceled.
                events = gson.fromJson(eventsJson, listType)
            } catch (e: JsonParseException) {
                Log.d("MomentsWidget", "Error ${e.message}")
            }
        }

        setContent {
            LazyColumn(
                contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
            ) {
                // Each button's click handler captures its own detail and the current appWidgetId.
                items(events.size) { i ->
                    val detail = events[i]

                    Column(modifier = Modifier.fillMaxWidth()) {
                        Button(onClick = { onItemClick(detail, appWidgetId) }) {
                            Text(text = detail.title)
                        }
                    }
                }
            }
        }
    }
}
