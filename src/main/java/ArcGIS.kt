import com.esrieditorapi.ArcGISEnvironment
import com.trimble.data.DesktopGlobalState
import com.trimble.kmp.util.errorLog
import java.io.File
import javax.swing.JDialog
import javax.swing.SwingUtilities

enum class ArcGISRuntimeInitializationResult {
    Success,
    VisualCRuntimeNotFound,
    FailedWithUnknownError,
    FailedPackagedLibrariesNotFound,
    FailedUserDirectoryNotWritable,
}

private var bringWindowToFront: () -> Unit = {}

fun setBringWindowToFront(action: () -> Unit) {
    bringWindowToFront = action
}

/** The copy of the ArcGIS runtime libraries under the user's home. */
private fun arcGISHomeFolder() = File(System.getProperty("user.home"), ".arcgis")

/**
 * Copies the ArcGIS runtime folder packaged with the app (`arcgis` in the folder that Compose's
 * packaging names in `compose.application.resources.dir`) to the user's home.
 */
fun copyArcGISLibrariesToHomeDirectory(): ArcGISRuntimeInitializationResult = try {
    val packaged = System.getProperty("compose.application.resources.dir")?.let { File(it, "arcgis") }
    val home = arcGISHomeFolder()
    when {
        packaged?.isDirectory != true -> ArcGISRuntimeInitializationResult.FailedPackagedLibrariesNotFound
        !home.isDirectory && !home.mkdirs() || !home.canWrite() ->
            ArcGISRuntimeInitializationResult.FailedUserDirectoryNotWritable
        else -> {
            packaged.copyRecursively(home, overwrite = true)
            ArcGISRuntimeInitializationResult.Success
        }
    }
} catch (e: Exception) {
    errorLog("Failed to copy the ArcGIS libraries", e)
    ArcGISRuntimeInitializationResult.FailedWithUnknownError
}

/** Windows only: the ArcGIS runtime needs the Visual C++ runtime. */
fun checkArcGISEnvironmentCanInitialise(): ArcGISRuntimeInitializationResult =
    if (File(System.getenv("SystemRoot") ?: "C:\\Windows", "System32\\vcruntime140.dll").isFile) {
        ArcGISRuntimeInitializationResult.Success
    } else {
        ArcGISRuntimeInitializationResult.VisualCRuntimeNotFound
    }

fun initNativeLibraries() {
    ArcGISEnvironment.librariesFolder = arcGISHomeFolder()
}

/**
 * Signs in through a web view in a dialog over the main window; once the page yields a code, the
 * dialog closes and the main window is brought to front.
 */
fun initArcGISAuthentication() {
    ArcGISEnvironment.signInHandler = { authorizationUrl, complete ->
        SwingUtilities.invokeLater {
            val dialog = JDialog(DesktopGlobalState.mainAppWindow, "Sign in")
            dialog.add(displayWebView(authorizationUrl) { code ->
                complete(code)
                SwingUtilities.invokeLater {
                    dialog.dispose()
                    bringWindowToFront()
                }
            })
            dialog.setSize(800, 600)
            dialog.setLocationRelativeTo(dialog.owner)
            dialog.isVisible = true
        }
    }
}
