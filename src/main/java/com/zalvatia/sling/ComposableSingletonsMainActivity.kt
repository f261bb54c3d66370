/*
 * Keeps two Compose label lambdas as values of a single object, so each is built once and reused
 * rather than recreated by callers. Both have a RowScope receiver: launchButtonLabel draws a
 * rounded pill with a cyan-to-BluePrimary gradient behind white semibold text, and
 * grantPermissionButtonLabel shows plain default-styled text.
 */
package com.zalvatia.sling

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.zalvatia.sling.ui.theme.BluePrimary

@Suppress("unused")
internal object ComposableSingletonsMainActivity {
  val launchButtonLabel: @Composable RowScope.() -> Unit = @Composable {
    // Background comes before padding in the modifier chain, so the gradient and 28dp rounded
    // shape cover the 32dp by 12dp inset around the text as well.
    Box(
      Modifier.background(
          Brush.horizontalGradient(listOf(Color(0xFF06B6D4), BluePrimary)),
          RoundedCornerShape(28.dp)).padding(horizontal = 32.dp, vertical = 12.dp),
      contentAlignment = Alignment.TopStart,
    ) {
      Text(
        text = "Launch Focus TV",
        style = MaterialTheme.typography.titleMedium,
        color = Color.White,
        fontWeight = FontWeight.SemiBold,
      )
    }
  }

  /**
   * Has a RowScope receiver like launchButtonLabel, so either can be passed where RowScope content
   * is expected.
   */
  val grantPermissionButtonLabel: @Composable RowScope.() -> Unit = @Composable {
    Text(text = "Grant Permission")
  }
}
