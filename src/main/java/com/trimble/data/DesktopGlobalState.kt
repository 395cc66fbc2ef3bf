/*
 * Holds the main window, null until its Compose window content runs.
 */
package com.trimble.data

import androidx.compose.ui.awt.ComposeWindow

object DesktopGlobalState {
    var mainAppWindow: ComposeWindow? = null
}
