@file:JvmName("HomeWidgetGlanceAppWidgetKt")

package com.seldeza.momentsappv1.glance

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.glance.GlanceModifier
import androidx.glance.Image
import androidx.glance.ImageProvider
import androidx.glance.background
import androidx.glance.layout.ContentScale
import androidx.glance.layout.size

/*
 * Creates a 1x100 vertical gradient bitmap from the given list of colors.
 */
fun createGradientBitmap(colors: List<Color>): Bitmap {
    val bitmap = Bitmap.createBitmap(1, 100, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    val paint =
        Paint().apply {
            // Null positions spread the colors evenly from y=0 to y=100; LinearGradient needs at
            // least two colors.
            shader =
                LinearGradient(
                    0f,
                    0f,
                    0f,
                    100f,
                    colors.map {
                        // Compose channels are 0..1 floats; scaling by 255 and truncating gives
                        // 0..255, so 0.5 becomes 127.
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
    canvas.drawRect(0f, 0f, 1f, 100f, paint)
    return bitmap
}

/**
 * A new bitmap is built on every call; width 1 is enough because the gradient only varies
 * vertically.
 */
fun GlanceModifier.bitmapGradientBackground(colors: List<Color>): GlanceModifier {
    val bitmap = createGradientBitmap(colors)
    return then(GlanceModifier.background(ImageProvider(bitmap)))
}

/**
 * Shows the drawable resource as an image of size x size dp.
 */
@Composable
fun ImageGlanceContent(size: Int, resource: Int, contentScale: ContentScale) {
    Image(
        provider = ImageProvider(resource),
        contentDescription = null,
        modifier = GlanceModifier.size(size.dp),
        contentScale = contentScale,
    )
}
