// Stand-in for the home_widget Flutter plugin's Glance state definition: each read of the state
// takes the widget data as it is in the shared preferences at that moment.
package es.antonborri.home_widget

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.glance.state.GlanceStateDefinition
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import java.io.File

class HomeWidgetGlanceStateDefinition : GlanceStateDefinition<HomeWidgetGlanceState> {
    override suspend fun getDataStore(context: Context, fileKey: String): DataStore<HomeWidgetGlanceState> =
        object : DataStore<HomeWidgetGlanceState> {
            override val data: Flow<HomeWidgetGlanceState> =
                flow { emit(HomeWidgetGlanceState(context.getSharedPreferences("HomeWidgetPreferences", Context.MODE_PRIVATE))) }

            override suspend fun updateData(transform: suspend (t: HomeWidgetGlanceState) -> HomeWidgetGlanceState) =
                transform(data.first()) // the widget only reads; the app side writes the data
        }

    // Glance deletes this location when a widget is removed; the widget data is the app side's and
    // stays, so the state names a file of its own that nothing writes.
    override fun getLocation(context: Context, fileKey: String): File = File(context.filesDir, fileKey)
}
