/*
 * Shows the sample content as the app's main view.
 */
package com.trimble.kmp.compose.ui

import ComposeContentSample
import androidx.compose.runtime.Composable

@Composable
fun MainView() {
    ComposeContentSample()
}
