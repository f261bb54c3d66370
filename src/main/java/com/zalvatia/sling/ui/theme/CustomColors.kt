package com.zalvatia.sling.ui.theme

import androidx.compose.ui.graphics.Color

// Define a data class for your custom colors
data class CustomColors(
    val background: Color,
    val accent: Color,
    val accentHighlight: Color
)
