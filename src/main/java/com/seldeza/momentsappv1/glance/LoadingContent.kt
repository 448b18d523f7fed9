/*
 * Supplies Glance composables for widget loading states: a bare spinner, or a spinner above an
 * "Open the app..." hint, which loadingScreen centers in a column filling the widget.
 */
package com.seldeza.momentsappv1.glance

import androidx.compose.runtime.Composable
import androidx.glance.GlanceModifier
import androidx.glance.appwidget.CircularProgressIndicator
import androidx.glance.layout.Alignment
import androidx.glance.layout.Column
import androidx.glance.layout.ColumnScope
import androidx.glance.layout.fillMaxSize
import androidx.glance.text.Text

internal object LoadingContent {
  /**
   * Runs as a ColumnScope content lambda, so the hint stacks below the spinner.
   */
  internal val spinnerWithHint: @Composable ColumnScope.() -> Unit = {
    CircularProgressIndicator()
    Text("Open the app...")
  }

  // Full-size centered loading placeholder
  internal val loadingScreen: @Composable () -> Unit = {
    Column(
      GlanceModifier.fillMaxSize(),
      Alignment.Vertical.CenterVertically,
      Alignment.Horizontal.CenterHorizontally,
      spinnerWithHint,
    )
  }

  internal val spinner: @Composable () -> Unit = {
    CircularProgressIndicator()
  }
}
