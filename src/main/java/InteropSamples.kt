/*
 * Wraps screens in parameterless composable samples and builds a button panel that drives Swing
 * interop. Two buttons each build a new Compose panel on the Swing event thread and put it into
 * swingContainer at index 0. The third button calls showDialog. ConfirmDialogSample calls
 * hideDialog whether the user confirms or dismisses, so this dialog path opens with showDialog and
 * closes with hideDialog.
 */
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.trimble.kmp.compose.modus.ButtonSize
import com.trimble.kmp.compose.modus.ButtonType
import com.trimble.kmp.compose.modus.ModusButton
import com.trimble.kmp.compose.ui.ConfirmDialog
import com.trimble.kmp.compose.ui.ConfirmDialogProperties
import javax.swing.SwingUtilities

@Composable
fun LeftContentSample() {
    LeftContent()
}

@Composable
fun AnotherComposeScreenSample() {
    AnotherComposeScreen()
}

@Composable
fun AnotherComposeScreenHalfSample() {
    // Passes 0.5f where AnotherComposeScreenSample passes nothing, which is the only difference
    // between the two samples.
    AnotherComposeScreen(0.5f)
}

@Composable
fun ButtonsSample() {
    Column(
        modifier = Modifier.background(Color(0xCCDDCCFF)).fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        ModusButton(
            label = "Show Opaque Composable",
            leadingIcon = null,
            size = ButtonSize.X_SMALL,
            type = ButtonType.PILL,
            onClick = {
                SwingUtilities.invokeLater {
                    // Deferred with invokeLater so the panel is built and added on the AWT event
                    // dispatch thread after the click handling returns; every click builds a new
                    // panel.
                    val another = createComposePanel { AnotherComposeScreenSample() }
                    swingContainer.putFull(another, 0)
                }
            }
        )
        ModusButton(
            label = "Show Alpha Composable",
            leadingIcon = null,
            size = ButtonSize.X_SMALL,
            type = ButtonType.PILL,
            onClick = {
                SwingUtilities.invokeLater {
                    // Same as the opaque button, except the panel hosts the 0.5f variant.
                    val another = createComposePanel { AnotherComposeScreenHalfSample() }
                    swingContainer.putFull(another, 0)
                }
            }
        )
        ModusButton(
            label = "Show Composable Dialog",
            leadingIcon = null,
            size = ButtonSize.X_SMALL,
            type = ButtonType.PILL,
            onClick = {
                showDialog()
            }
        )
    }
}

@Composable
fun ConfirmDialogSample() {
    val properties = ConfirmDialogProperties(title = "This is a Compose Dialog", message = "The message goes here")
    // Confirm and dismiss both only call hideDialog, so either choice closes the dialog the same
    // way.
    ConfirmDialog(
        properties = properties,
        onConfirm = {
            hideDialog()
        },
        onDismiss = {
            hideDialog()
        }
    )
}
