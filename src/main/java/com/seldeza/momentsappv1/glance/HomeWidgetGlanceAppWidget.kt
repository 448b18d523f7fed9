/*
 * Draws a home-screen widget with Glance for one saved event, using data that the home_widget
 * plugin keeps in its preferences. Each composition reads a JSON map of events and a translation
 * table, picks the event tied to this widget or a random one, and turns the time between the event
 * and now into text such as a countdown or elapsed time. The event image is fetched with Coil in a
 * launched effect and kept in remembered state. Until that bitmap exists, and when there is no
 * event, a white card with the logo is shown. Every variant opens MainActivity when tapped.
 */
package com.seldeza.momentsappv1.glance

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.util.Log
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.graphics.drawable.toBitmap
import androidx.glance.GlanceId
import androidx.glance.GlanceModifier
import androidx.glance.Image
import androidx.glance.ImageProvider
import androidx.glance.action.clickable
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.action.actionStartActivity
import androidx.glance.appwidget.provideContent
import androidx.glance.background
import androidx.glance.currentState
import androidx.glance.layout.Alignment
import androidx.glance.layout.Box
import androidx.glance.layout.Column
import androidx.glance.layout.ContentScale
import androidx.glance.layout.fillMaxSize
import androidx.glance.layout.padding
import androidx.glance.layout.size
import androidx.glance.text.FontWeight
import androidx.glance.text.Text
import androidx.glance.text.TextStyle
import androidx.glance.unit.ColorProvider
import coil.Coil
import coil.request.CachePolicy
import coil.request.ErrorResult
import coil.request.ImageRequest
import coil.request.SuccessResult
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.seldeza.momentsappv1.MainActivity
import com.seldeza.momentsappv1.R
import es.antonborri.home_widget.HomeWidgetGlanceState
import es.antonborri.home_widget.HomeWidgetGlanceStateDefinition
import kotlinx.datetime.Clock
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.periodUntil
import kotlinx.datetime.toInstant
import kotlin.math.abs

class HomeWidgetGlanceAppWidget : GlanceAppWidget() {
    /**
     * The plugin's state definition exposes its SharedPreferences, which GlanceContent reads as
     * state.preferences.
     */
    override val stateDefinition = HomeWidgetGlanceStateDefinition()

    @Composable
    private fun GlanceContent(context: Context, state: HomeWidgetGlanceState, glanceId: GlanceId) {
        val now = Clock.System.now()
        val widgetData: SharedPreferences = state.preferences
        // The hash of the GlanceId becomes the key suffix, so this widget's selection is stored
        // under "widget-<hash>".
        val appWidgetId = glanceId.hashCode()
        // Because a default is given, a missing key yields the empty string, which then fails the
        // containsKey lookup below.
        val selectedId = widgetData.getString("widget-$appWidgetId", "")!!
        Log.d("MomentsWidget", "HomeWidgetGlanceAppWidget appWidgetId is $glanceId")
        Log.d("MomentsWidget", "HomeWidgetGlanceAppWidget appWidgetId is $appWidgetId")

        // Events are stored as one JSON object mapping event ids to EventDetail, and a missing
        // entry is read as an empty map.
        val detailsJson = widgetData.getString("details", "{}")
        val token = object : TypeToken<Map<String, EventDetail>>() {}.type
        val details: Map<String, EventDetail> = if (detailsJson != null) {
            try {
                Gson().fromJson<Map<String, EventDetail>>(detailsJson, token)
            } catch (e: JsonSyntaxException) {
                Log.d("MomentsWidget", "Error ${e.message}")
                // Malformed event JSON ends composition early, so nothing is emitted for this
                // pass.
                return
            }
        } else {
            emptyMap()
        }
        // Without stored translations, the no-argument TranslationMap supplies the words used in
        // the description.
        val translationsJson = widgetData.getString("translations", null)
        val translations = if (translationsJson != null) {
            Gson().fromJson(translationsJson, TranslationMap::class.java)!!
        } else {
            TranslationMap()
        }
        // Without a selection for this widget, a random event is shown
        val event: EventDetail? = if (details.containsKey(selectedId)) {
            details[selectedId]
        } else if (details.isNotEmpty()) {
            // random() runs on every composition, so an unselected widget can show a different
            // event each time it is redrawn.
            details.values.random()
        } else {
            null
        }


        // With no events at all, the widget is just the logo card that opens the app.
        if (event == null) {
            val intent = Intent(context, MainActivity::class.java).apply {
                data = null
                // Data is cleared and this action is set so MainActivity is started with a launch
                // action in the home_widget namespace and no URI.
                action = "es.antonborri.home_widget.action.LAUNCH"
            }
            Box(
                modifier = GlanceModifier
                    .background(Color.White)
                    .padding(16.dp)
                    .clickable(actionStartActivity(intent)),
                content = {
                    ImageGlanceContent(
                        size = 32,
                        resource = R.drawable.logo,
                        contentScale = ContentScale.Crop
                    )
                }
            )
        } else {
            // Keying remember on the URL drops any bitmap from an earlier event, so the
            // placeholder returns until the new image loads.
            val eventImage = remember(event.imageUrl) {
                mutableStateOf<Bitmap?>(null)
            }

            // The event date is parsed as a zone-less local date-time and placed in the device's
            // current time zone.
            val eventDate = LocalDateTime.parse(event.date).toInstant(TimeZone.currentSystemDefault())
            // periodUntil is positive when the event lies in the past and negative when it is
            // upcoming, which is why every part below goes through abs. Hours and minutes are
            // dropped from the text.
            val timeDiff = eventDate.periodUntil(now, TimeZone.currentSystemDefault())
            // Builds e.g. "1 year, 2 months, 3 days" from the non-zero parts of the period
            var desc = ""
            // Example: an event on 2023-01-10T00:00 with now at 2024-03-15T12:00 gives 1 year, 2
            // months, 5 days; the plural word is chosen only when a count exceeds 1.
            if (abs(timeDiff.years) > 0) {
                desc += "${abs(timeDiff.years)} "
                desc += if (abs(timeDiff.years) > 1) translations.years else translations.year
            }
            if (abs(timeDiff.months) > 0) {
                desc += if (desc.isNotEmpty()) ", " else ""
                desc += "${abs(timeDiff.months)} "
                desc += if (abs(timeDiff.months) > 1) translations.months else translations.month
            }
            if (abs(timeDiff.days) > 0) {
                desc += if (desc.isNotEmpty()) ", " else ""
                desc += "${abs(timeDiff.days)} "
                desc += if (abs(timeDiff.days) > 1) translations.days else translations.day
            }

            if (desc.isNotEmpty()) {
                // The joined parts fill a format string, so "2 days" before an upcoming event and
                // after a past one read differently.
                desc = if (eventDate > now) {
                    String.format(translations.upcomingCountdownDesc, desc)
                } else {
                    String.format(translations.pastCountdownDesc, desc)
                }
            }

            // An event less than a whole day away in either direction leaves every part at zero
            // and is shown with the today word.
            if (desc.isEmpty()) {
                desc = translations.today
            }

            // The image loads at most once per URL. Until it arrives, and for an event with no
            // image, the logo placeholder below is shown.
            LaunchedEffect(key1 = event.imageUrl) {
                // A failed load returns null, so the state stays null and the placeholder stays on
                // screen.
                event.imageUrl?.let { eventImage.value = getEventImage(context, it) }
            }
            if (eventImage.value != null) {
                val intent = Intent(context, MainActivity::class.java).apply {
                    data = null
                    action = "es.antonborri.home_widget.action.LAUNCH"
                }
                // The event image, cropped to fill the widget, is the bottom layer and also
                // carries the tap action.
                Box(
                    modifier = GlanceModifier
                        .background(ImageProvider(eventImage.value!!), ContentScale.Crop)
                        .clickable(actionStartActivity(intent))

                ) {
                    // The gradient runs from transparent at the top to 45% black at the bottom,
                    // darkening the area behind the white text.
                    Box(
                        modifier = GlanceModifier.fillMaxSize()
                            .bitmapGradientBackground(listOf(Color.Transparent, Color.Black.copy(alpha = 0.45f)))
                    ) {
                        Box(
                            modifier = GlanceModifier.fillMaxSize()
                                .padding(16.dp)
                        ) {
                            // Bottom and start alignment place the title and description in the
                            // lower-left corner inside the 16dp padding.
                            Column(
                                modifier = GlanceModifier
                                    .fillMaxSize(),
                                verticalAlignment = Alignment.Bottom,
                                horizontalAlignment = Alignment.Start
                            ) {
                                Text(
                                    text = event.title,
                                    style = TextStyle(
                                        fontWeight = FontWeight.Bold,
                                        fontSize = 28.sp,
                                        color = ColorProvider(Color.White)
                                    )
                                )
                                Text(
                                    text = desc,
                                    style = TextStyle(
                                        fontWeight = FontWeight.Bold,
                                        fontSize = 14.sp,
                                        color = ColorProvider(Color.White)
                                    ),
                                )
                            }
                        }
                    }
                }
            } else {
                // Same logo card as the no-event case, shown while the image is loading or when
                // there is none.
                val intent = Intent(context, MainActivity::class.java).apply {
                    data = null
                    action = "es.antonborri.home_widget.action.LAUNCH"
                }
                Box(
                    modifier = GlanceModifier
                        .background(Color.White)
                        .padding(16.dp)
                        .clickable(actionStartActivity(intent)),
                    content = {
                        ImageGlanceContent(
                            size = 32,
                            resource = R.drawable.logo,
                            contentScale = ContentScale.Crop
                        )
                    }
                )

            }
        }
    }

    /**
     * The stored image path is appended to a fixed base URL. forceReload turns off both of Coil's
     * caches so the image is fetched again, while the default reuses cached copies.
     */
    private suspend fun getEventImage(context: Context, imagePath: String, forceReload: Boolean = false): Bitmap? {
        val imageUrl = "https://images.example/cdn-cgi/image/w=750/$imagePath"
        val request = ImageRequest.Builder(context).apply {
            data(imageUrl)
            if (forceReload) {
                diskCachePolicy(CachePolicy.DISABLED)
                memoryCachePolicy(CachePolicy.DISABLED)
            }
        }.build()
        Log.d("MomentsWidget", "HomeWidgetGlanceAppWidget imageUrl is $imageUrl")
        // This uses Coil's shared singleton loader for the context, so cached images are shared
        // with the rest of the app.
        val imageLoader = Coil.imageLoader(context)
        // A failed load gives no bitmap, so the caller keeps showing the placeholder.
        return when (val result = imageLoader.execute(request)) {
            is ErrorResult -> null
            is SuccessResult -> result.drawable.toBitmap()
        }
    }

    override suspend fun provideGlance(context: Context, id: GlanceId) {
        // currentState is read inside provideContent, so new preferences written by the plugin
        // recompose GlanceContent with fresh data.
        provideContent {
            val state = currentState<HomeWidgetGlanceState>()
            GlanceContent(context, state, id)
        }
    }
}

/*
 * Creates a 1x100 vertical gradient bitmap from the given list of colors.
 */
fun createGradientBitmap(colors: List<Color>): Bitmap {
    // A single column of 100 pixels is enough because the bitmap is later stretched to fill the
    // box it backs.
    val bitmap = Bitmap.createBitmap(1, 100, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    val paint =
        Paint().apply {
            shader =
                LinearGradient(
                    0f,
                    0f,
                    0f,
                    100f,
                    colors.map {
                        // Compose channels are floats from 0 to 1 and are scaled to 0–255 ints,
                        // dropping any fraction; alpha 0.45 becomes 114.
                        android.graphics.Color.argb(
                            (it.alpha * 255).toInt(),
                            (it.red * 255).toInt(),
                            (it.green * 255).toInt(),
                            (it.blue * 255).toInt(),
                        )
                    }.toIntArray(),
                    null,
                    Shader.TileMode.CLAMP,
                )
        }
    // The rectangle covers the whole bitmap, so every pixel receives the gradient.
    canvas.drawRect(0f, 0f, 1f, 100f, paint)
    return bitmap
}

fun GlanceModifier.bitmapGradientBackground(colors: List<Color>): GlanceModifier {
    // A new bitmap is built on every call, which means once per composition of the card.
    val bitmap = createGradientBitmap(colors)
    return then(GlanceModifier.background(ImageProvider(bitmap)))
}

/**
 * Shows the drawable resource as an image of size x size dp.
 */
@Composable
fun ImageGlanceContent(size: Int, resource: Int, contentScale: ContentScale) {
    // The null content description marks the logo as decorative for accessibility services.
    Image(
        provider = ImageProvider(resource),
        contentDescription = null,
        modifier = GlanceModifier.size(size.dp),
        contentScale = contentScale,
    )
}
