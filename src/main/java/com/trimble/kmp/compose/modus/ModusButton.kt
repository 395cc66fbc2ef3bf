/*
 * Draws a button whose height and font size come from a ButtonSize and whose shape comes from a
 * ButtonType, with an optional icon before the label.
 */
package com.trimble.kmp.compose.modus

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

enum class ButtonSize(val height: Dp, val fontSize: TextUnit) {
    X_SMALL(28.dp, 12.sp),
}

enum class ButtonType(val shape: Shape) {
    /**
     * 50 is a percent of the shorter side, so both ends round fully.
     */
    PILL(RoundedCornerShape(50)),
}

@Composable
fun ModusButton(label: String, leadingIcon: Painter?, size: ButtonSize, type: ButtonType, onClick: () -> Unit) {
    // Padding comes before height, so an X_SMALL button is 28 dp tall and takes 36 dp with its
    // margin.
    Button(
        onClick = onClick,
        modifier = Modifier.padding(4.dp).height(size.height),
        shape = type.shape,
        contentPadding = PaddingValues(horizontal = 12.dp),
    ) {
        // No content description, so screen readers get only the label.
        leadingIcon?.let { Icon(it, contentDescription = null) }
        Text(label, fontSize = size.fontSize)
    }
}
