package com.trimble

import androidx.compose.runtime.staticCompositionLocalOf
import java.awt.Container

/** The AWT container (the main window) that Swing interop content is placed in. */
val platformInteropContainer = staticCompositionLocalOf<Container?> { null }
