/*
 * Checks what the Glance widget draws: the bound event's title and a countdown over its image, the
 * countdown words taken from stored translations, the logo when there is no event or image, and
 * nothing for malformed details. Dates are built relative to one fixed now, so the expected year,
 * month and day counts can be computed here. Each test takes widget ids of its own, since Glance
 * sessions outlive a test.
 */
package com.seldeza.momentsappv1.glance

import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import com.seldeza.momentsappv1.R
import com.seldeza.momentsappv1.Widgets
import com.seldeza.momentsappv1.Widgets.data
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.LocalDateTime
import java.time.temporal.ChronoUnit

@RunWith(RobolectricTestRunner::class)
class HomeWidgetGlanceAppWidgetTest {
    /**
     * Dropping the fraction of a second keeps nanoseconds out of the dates written into the stored
     * JSON.
     */
    private val now = LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS)

    /**
     * The date [years], [months] and some days (at least [days]) ahead of now (behind it with
     * [sign] -1), 12 hours further, and the days taken: as few as let the whole months count back
     * from the event to the same day of the month.
     */
    private fun date(sign: Long, years: Long, months: Long, days: Long): Pair<LocalDateTime, Long> {
        // Tries days to days + 4 and takes the first count whose date, before months are added,
        // falls on day 28 or earlier, so adding months never clamps to a shorter month's end; with
        // no years or months, days is taken at once. Example: now the 26th of a 31-day month with
        // days 3 gives the 29th, 30th and 31st, then the 1st, so taken is 6. Five consecutive
        // dates always include one on or before the 28th.
        val taken = (days..days + 4).first { years + months == 0L || now.plusDays(sign * it).plusHours(sign * 12).dayOfMonth <= 28 }
        // Months are added after the days, so counting whole months back from the event lands on
        // the same day of the month, leaving exactly taken days.
        return now.plusDays(sign * taken).plusHours(sign * 12).plusMonths(sign * (12 * years + months)) to taken
    }

    /**
     * Builds a JSON object that maps each id to its event.
     */
    private fun details(vararg dates: Pair<String, LocalDateTime>) =
        dates.joinToString(", ", "{", "}") { (id, date) -> """"$id": ${Widgets.event(id, date)}""" }

    /**
     * By default a widget counts as rendered once it shows two texts, the title and the countdown;
     * a test can pass its own check.
     */
    private fun render(vararg ids: Int, rendered: (Int) -> Boolean = { Widgets.texts(it).size == 2 }) {
        Widgets.place(HomeWidgetReceiver::class.java, *ids)
        Widgets.update(HomeWidgetReceiver::class.java, *ids)
        Widgets.runUntil { ids.all(rendered) }
    }

    /**
     * Only image views that have a drawable count.
     */
    private fun images(id: Int) = Widgets.views(id).filterIsInstance<ImageView>().mapNotNull { it.drawable }

    @Before
    fun setUp() = Widgets.startGlance()

    @Test
    fun rendersTheChosenEventWithItsCountdownOverItsImageAndATapOpensTheApp() {
        // Two months and at least three days ahead, so the expected countdown is "In 2 months, N
        // days".
        val (ahead, days) = date(1, 0, 2, 3)
        data.edit().putString("details", details("a" to now.minusDays(3), "b" to ahead)).putString("widget-5", "b").commit()

        render(5, 6)

        assertEquals(listOf("Title b", "In 2 months, $days days"), Widgets.texts(5))
        // Widget 6 has no "widget-6" binding, so it need only show one of the stored events.
        assertTrue(Widgets.texts(6)[0] in setOf("Title a", "Title b"))
        // A 30 x 20 bitmap is what the test image loader returns, so this is the event's image.
        assertTrue(images(5).any { it is BitmapDrawable && it.bitmap.width == 30 && it.bitmap.height == 20 })
        // A second bitmap, 1 x 100, must be drawn as well.
        assertTrue(images(5).any { it is BitmapDrawable && it.bitmap.width == 1 && it.bitmap.height == 100 })
        Widgets.assertTapOpensTheApp(Widgets.views(5).first { it.hasOnClickListeners() })
    }

    @Test
    fun countdownCountsYearsMonthsAndDaysAheadAndBehindInTheStoredWords() {
        val (ahead, aheadDays) = date(1, 1, 1, 2)
        val (behind, behindDays) = date(-1, 2, 2, 2)
        // Event c is one day ahead, for the singular "day"; d is three hours ahead, for "Today".
        data.edit().putString("details", details("a" to ahead, "b" to behind, "c" to date(1, 0, 0, 1).first, "d" to now.plusHours(3)))
            .putString("widget-1", "a").putString("widget-2", "b").putString("widget-3", "c").putString("widget-4", "d").commit()

        render(1, 2, 3, 4)

        assertEquals("In 1 year, 1 month, $aheadDays days", Widgets.texts(1)[1])
        assertEquals("2 years, 2 months, $behindDays days ago", Widgets.texts(2)[1])
        assertEquals("In 1 day", Widgets.texts(3)[1])
        assertEquals("Today", Widgets.texts(4)[1])

        // Translations carry %s for the counted part, plus singular and plural forms.
        data.edit().putString(
            "translations",
            """{"upcomingCountdownDesc": "En %s", "pastCountdownDesc": "Hace %s", "today": "Hoy", "day": "día", "days": "días",
               "month": "mes", "months": "meses", "year": "año", "years": "años"}"""
        ).commit()
        // The same ids keep their English text until the new render arrives, so this waits until
        // no widget still shows "Today" or text starting with "In "; a missing text gives null,
        // which also keeps it waiting.
        render(1, 2, 3, 4) { Widgets.texts(it).getOrNull(1).let { text -> text != "Today" && text?.startsWith("In ") == false } }

        assertEquals("En 1 año, 1 mes, $aheadDays días", Widgets.texts(1)[1])
        assertEquals("Hace 2 años, 2 meses, $behindDays días", Widgets.texts(2)[1])
        assertEquals("En 1 día", Widgets.texts(3)[1])
        assertEquals("Hoy", Widgets.texts(4)[1])
    }

    @Test
    fun noEventShowsTheLogoAndMalformedDetailsLeaveTheWidgetEmpty() {
        // An empty object holds no event, so the widget shows no texts, only the logo.
        data.edit().putString("details", "{}").commit()
        render(11) { images(it).isNotEmpty() }

        assertEquals(emptyList<String>(), Widgets.texts(11))
        assertTrue(images(11).any { shadowOf(it).createdFromResId == R.drawable.logo })

        data.edit().putString("details", "{not json").commit()
        // No texts or images will appear, so the wait is only for the widget's view to exist.
        render(12) { Widgets.manager.getViewFor(it) != null }

        assertEquals(emptyList<String>(), Widgets.texts(12))
        assertEquals(emptyList<Any>(), images(12))
    }

    @Test
    fun anEventWithNoImageOrWhoseImageFailsKeepsTheLogoAndATapOpensTheApp() {
        // Event n has no imageUrl; "missing" gets missing.jpg, which the test image loader answers
        // with an error.
        data.edit().putString("details", """{"n": {"id": "n", "title": "Title n", "date": "$now"}, "missing": ${Widgets.event("missing")}}""")
            .putString("widget-15", "n").putString("widget-16", "missing").commit()
        render(15, 16) { images(it).isNotEmpty() }

        listOf(15, 16).forEach { id ->
            assertTrue(images(id).any { shadowOf(it).createdFromResId == R.drawable.logo })
            Widgets.assertTapOpensTheApp(Widgets.views(id).first { it.hasOnClickListeners() })
        }
    }
}
