/*
 * Shows the main content, plus the sample dialog while openAlertDialog is true.
 */
import androidx.compose.runtime.Composable

@Composable
fun ComposeContentSample() {
    ComposeContent()

    if (openAlertDialog.value) {
        ConfirmDialogSample()
    }
}
