/*
 * Starts the Compose application and runs MainApplication inside its scope.
 */
import androidx.compose.ui.window.application

fun main() = application {
    MainApplication()
}
