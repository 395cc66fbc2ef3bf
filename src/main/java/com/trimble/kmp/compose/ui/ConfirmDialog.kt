package com.trimble.kmp.compose.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Button
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogWindow
import androidx.compose.ui.window.rememberDialogState

data class ConfirmDialogProperties(val title: String, val message: String)

/**
 * A dialog window of its own: an in-canvas Compose dialog would be drawn under a `SwingPanel`,
 * where it could not be seen or clicked. Closing the window counts as [onDismiss].
 */
@Composable
fun ConfirmDialog(properties: ConfirmDialogProperties, onConfirm: () -> Unit, onDismiss: () -> Unit) {
    DialogWindow(
        onCloseRequest = onDismiss,
        state = rememberDialogState(width = 400.dp, height = 180.dp),
        title = properties.title,
    ) {
        Column(Modifier.fillMaxSize().padding(16.dp)) {
            Text(properties.message)
            Spacer(Modifier.weight(1f))
            Row(Modifier.align(Alignment.End), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Button(onClick = onDismiss) { Text("Cancel") }
                Button(onClick = onConfirm) { Text("OK") }
            }
        }
    }
}
