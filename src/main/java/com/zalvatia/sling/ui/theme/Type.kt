/*
 * Builds AppTypography, which FocusTVTheme passes to MaterialTheme. It replaces four Material 3
 * text roles with styles that use the platform default font, and every other role keeps the
 * library default.
 */
package com.zalvatia.sling.ui.theme

import androidx.compose.material3.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * Each style with a line height sets it above the font size. For example, 28 sp text sits on 36 sp
 * lines, leaving 8 sp of extra space per line.
 */
private val headlineStyle = TextStyle(
    fontSize = 28.sp,
    fontWeight = FontWeight.Bold,
    fontFamily = FontFamily.Default,
    lineHeight = 36.sp
)

private val titleStyle = TextStyle(
    fontSize = 22.sp,
    fontWeight = FontWeight.SemiBold,
    fontFamily = FontFamily.Default,
    lineHeight = 28.sp
)

private val bodyStyle = TextStyle(
    fontSize = 16.sp,
    fontWeight = FontWeight.Normal,
    fontFamily = FontFamily.Default,
    lineHeight = 24.sp
)

private val labelStyle = TextStyle(
    fontSize = 12.sp,
    fontWeight = FontWeight.Medium,
    fontFamily = FontFamily.Default
)

// Set of Material typography styles to start with
val AppTypography = Typography(
    headlineLarge = headlineStyle,
    titleLarge = titleStyle,
    bodyLarge = bodyStyle,
    labelMedium = labelStyle
)
