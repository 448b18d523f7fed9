/*
 * Checks that the layout-based widget provider fills each placed widget's title, description and
 * background from the shared widget data, and that a tap opens the app. Setup places widgets 7 and
 * 8 and stores the file URI of a real PNG. Each test then writes keys, sends an update broadcast
 * through Widgets and reads the views that Robolectric's widget manager rendered for each id.
 */
package com.seldeza.momentsappv1

import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.seldeza.momentsappv1.Widgets.data
import com.seldeza.momentsappv1.Widgets.manager
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class MomentsHomeWidgetProviderTest {
    /**
     * The !! fails the test outright if the rendered layout lacks the view.
     */
    private fun text(id: Int, view: Int) = manager.getViewFor(id).findViewById<TextView>(view)!!.text.toString()

    @Before
    fun placeTwoWidgetsWithAnImage() {
        Widgets.place(MomentsHomeWidgetProvider::class.java, 7, 8)
        val image = File(Widgets.app.cacheDir, "moment.png")
        // The image is 40 wide and 30 high, so a drawable width of 40 later shows that this very
        // file reached the view.
        ImageIO.write(BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", image)
        // commit() writes at once, before any update broadcast reads the preferences.
        data.edit().putString("image_url", Uri.fromFile(image).toString()).commit()
    }

    @Test
    fun updateShowsTheStoredMomentAndItsImageAndATapOpensTheApp() {
        data.edit().putString("title", "Wedding").putString("description", "Anna and Tom").commit()

        Widgets.update(MomentsHomeWidgetProvider::class.java, 7, 8)

        // The stored keys are not per widget, so both ids must show the same moment.
        for (id in intArrayOf(7, 8)) {
            assertEquals("Wedding", text(id, R.id.moment_title))
            assertEquals("Anna and Tom", text(id, R.id.moment_description))
        }
        val background = { manager.getViewFor(8).findViewById<ImageView>(R.id.background_image)!!.drawable }
        // The drawable is set after the update returns, so the looper is pumped until it appears;
        // runUntil never fails itself, and the assertion below reports a timeout.
        Widgets.runUntil { background() != null }
        assertEquals(40, (background() as BitmapDrawable).bitmap.width)

        Widgets.assertTapOpensTheApp(manager.getViewFor(7).findViewById<View>(R.id.widget_container)!!)
    }

    @Test
    fun aMissingTitleClearsTheOneShownBefore() {
        data.edit().putString("title", "Wedding").commit()
        Widgets.update(MomentsHomeWidgetProvider::class.java, 7, 8)
        data.edit().remove("title").commit()

        // A second update must overwrite the earlier title, not leave "Wedding" on the view.
        Widgets.update(MomentsHomeWidgetProvider::class.java, 7, 8)

        assertEquals("", text(7, R.id.moment_title))
        // The description was never stored in this test, so it too must show empty.
        assertEquals("", text(8, R.id.moment_description))
    }
}
