// Stand-in for the home_widget Flutter plugin's Glance state: the widget data that the app side
// writes. Not a data class, so that each read is a new state and recomposes the widget.
package es.antonborri.home_widget

import android.content.SharedPreferences

class HomeWidgetGlanceState(val preferences: SharedPreferences)
