package com.zalvatia.sling.ui.components

import androidx.compose.animation.core.EaseInOut
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import com.zalvatia.sling.ui.theme.LocalCustomColors

/**
 * Draws a full-screen backdrop of a solid base and two pulsing corner glows. Reading the animated
 * values inside the Canvas lambda makes the draw run again every animation frame.
 */
@Composable
fun AnimatedFocusTVBackground() {
    // Get the custom theme colors from our CompositionLocal
    val colors = LocalCustomColors.current

    // --- Infinite Animation ---
    // This animates the glow orbs to create a subtle, breathing effect.
    val infiniteTransition = rememberInfiniteTransition(label = "background-glow-transition")

    // Grows the glow radius by up to 8% over 6 s, then shrinks it back, for a 12 s cycle. For
    // example, on a 1920x1080 canvas the radius runs from 540 to about 583.
    val scale by infiniteTransition.animateFloat(
        initialValue = 1.0f,
        targetValue = 1.08f,
        animationSpec = infiniteRepeatable(
            animation = tween(6000, easing = EaseInOut),
            repeatMode = RepeatMode.Reverse
        ),
        label = "glow-scale"
    )

    // This uses the same duration and easing as scale, so brightness and size peak together.
    val alpha by infiniteTransition.animateFloat(
        initialValue = 0.3f,
        targetValue = 0.4f,
        animationSpec = infiniteRepeatable(
            animation = tween(6000, easing = EaseInOut),
            repeatMode = RepeatMode.Reverse
        ),
        label = "glow-alpha"
    )

    // --- Canvas Drawing ---
    // The Canvas is the main composable for custom drawing.
    Canvas(modifier = Modifier.fillMaxSize()) {
        // 1. Draw the deep, solid base color.
        drawRect(color = colors.background)

        // 2. Create the first radial gradient "orb" for the glow.
        val primaryGlowBrush = Brush.radialGradient(
            colors = listOf(
                colors.accentHighlight, // Use the custom accent color
                Color.Transparent // Fades to transparent at the edge
            ),
            center = Offset(size.width * 0.15f, size.height * 0.15f),
            radius = (size.minDimension / 2f) * scale
        )

        // 3. Draw the first glow.
        drawCircle(
            brush = primaryGlowBrush,
            radius = (size.minDimension / 2f) * scale,
            center = Offset(size.width * 0.15f, size.height * 0.15f),
            alpha = alpha,
            blendMode = BlendMode.Overlay
        )

        // 4. Create and draw the second glow in the opposite corner for depth.
        val secondaryGlowBrush = Brush.radialGradient(
            colors = listOf(
                colors.accent, // Use the primary accent color for the second orb
                Color.Transparent
            ),
            center = Offset(size.width * 0.85f, size.height * 0.85f),
            radius = (size.minDimension / 2f) * scale
        )

        // Each circle takes its gradient's centre and radius, so the whole glow is painted in its
        // corner. Overlay blends with the base rect, so the base must be drawn first.
        drawCircle(
            brush = secondaryGlowBrush,
            radius = (size.minDimension / 2f) * scale,
            center = Offset(size.width * 0.85f, size.height * 0.85f),
            alpha = alpha,
            blendMode = BlendMode.Overlay
        )
    }
}
