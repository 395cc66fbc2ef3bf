/*
 * Starts the desktop application by setting Compose rendering properties, initialising core
 * services and backups, checking the ArcGIS native libraries, and then opening the main window.
 * The library check yields one result that either records a startup error or runs ArcGIS, native,
 * Koin and SSL setup. Inside the window, startupState is shared between a one-time KCEF browser
 * initialisation, which moves it to Downloading, Initialized or Error, and the view selection,
 * which shows MainView only when the state is Initialized. KCEF is skipped when startup has
 * already failed, and it is disposed when the window content leaves composition.
 */
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.window.ApplicationScope
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.rememberWindowState
import androidx.compose.ui.unit.dp
import com.esrieditorapi.Geometry
import com.esrieditorapi.SpatialReference
import com.trimble.platformInteropContainer
import com.trimble.data.DesktopGlobalState
import com.trimble.data.repository.map.DesktopMapGeometry
import com.trimble.data.repository.map.MapGeometry
import com.trimble.kmp.compose.isWindows
import com.trimble.kmp.compose.ui.MainView
import com.trimble.kmp.util.errorLog
import com.trimble.kmp.util.warn
import com.trimble.settings.UploadUtilsJvm
import com.trimble.shared.resources.SharedRes
import com.trimble.shared.resources.text
import dev.datlag.kcef.KCEF
import dev.icerock.moko.resources.compose.painterResource
import java.awt.Desktop
import javafx.application.Platform
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.io.IOException
import java.net.UnknownHostException
import javax.net.ssl.SSLHandshakeException
import kotlin.math.max

@Composable
fun MainViewSample() {
    MainView()
}

@Composable
fun ApplicationScope.MainApplication() {
    // These are set before the Window below is composed, so they are already in place when its
    // content is created.
    System.setProperty("compose.swing.render.on.graphics", "true")
    System.setProperty("compose.interop.blending", "true")

    initCoreApp()

    UploadUtilsJvm.initBackups()

    var startupState by remember { mutableStateOf<StartupState>(StartupState.Idle) }
    // Starts from the copy result. On Windows a Success is replaced by the extra environment
    // check, while a copy failure is kept: for example, FailedUserDirectoryNotWritable skips the
    // check and ends in an error state.
    var arcGISRuntimeInitializationResult = copyArcGISLibrariesToHomeDirectory()

    // Perform additional environment checks before initialising ArcGIS runtime if on Windows.
    when {
        isWindows() -> {
            arcGISRuntimeInitializationResult =
                if (arcGISRuntimeInitializationResult == ArcGISRuntimeInitializationResult.Success) {
                checkArcGISEnvironmentCanInitialise()
            } else {
                arcGISRuntimeInitializationResult
            }
        } // end of Windows specific initialisation checks
    }

    // Each listed failure becomes StartupState.Error and skips all the setup below. Only Success
    // runs authentication, native, map, Koin and SSL initialisation, in that order.
    when(arcGISRuntimeInitializationResult) {
        ArcGISRuntimeInitializationResult.VisualCRuntimeNotFound -> {
            errorLog("Visual C++ Runtime is missing, application cannot start.")
            startupState = StartupState.Error(StartupErrorType.VC_RUNTIME_MISSING)
        }
        ArcGISRuntimeInitializationResult.FailedWithUnknownError -> {
            errorLog("ArcGIS environment failed to initialize due to an unknown error, application cannot start.")
            startupState = StartupState.Error(StartupErrorType.ARCGIS_INITIALISATION_ERROR)
        }
        ArcGISRuntimeInitializationResult.FailedPackagedLibrariesNotFound -> {
            errorLog("ArcGIS environment failed to initialize as libraries were not found in Unity Field install directory.")
            // Unlike the two cases above, which give only the error type, this case also passes a
            // detail message.
            startupState = StartupState.Error(
                StartupErrorType.ARCGIS_INITIALISATION_ERROR,
                "ArcGIS libraries not found in package."
            )
        }
        ArcGISRuntimeInitializationResult.FailedUserDirectoryNotWritable -> {
            errorLog("ArcGIS environment failed to initialize as user directory was not writable when we tried to copy libraries.")
            // We do not allow ArcGIS initialisation to continue in this case.
            startupState = StartupState.Error(
                StartupErrorType.ARCGIS_INITIALISATION_ERROR,
                "User directory not writable, failed to copy ArcGIS libraries."
            )
        }
        ArcGISRuntimeInitializationResult.Success -> {
            initArcGISAuthentication()
            initNativeLibraries()

            // The factory returns null for a null geometry and otherwise wraps it with its spatial
            // reference, which may itself be null.
            MapGeometry.setFactory(object : MapGeometry.Factory {
                override fun create(geometry: Geometry?, spatialReference: SpatialReference?): MapGeometry? {
                    return geometry?.let {
                        DesktopMapGeometry(it, spatialReference)
                    }
                }

            })
            initKoin()
            setupSsl()
        }
    }

    /// This state is to keep the application running even when the window is closed.
    Platform.setImplicitExit(false)

    Window(
        icon = painterResource(SharedRes.images.ic_unity_field),
        onCloseRequest = this::exitApplication,
        state = rememberWindowState(width = 1280.dp, height = 820.dp),
        title = SharedRes.strings.app_title.text(),
    ) {
        DesktopGlobalState.mainAppWindow = window

        // Keyed on the window scope, so the same lambda is handed to setBringWindowToFront across
        // recompositions; a new one is made only if the scope changes.
        val bringToFront: () -> Unit = remember(this) {
            {
                try {
                    // On Windows the window is raised with toFront from a coroutine on the Main
                    // dispatcher. On other systems the request goes through java.awt.Desktop.
                    if (isWindows()) {
                        CoroutineScope(Dispatchers.Main).launch {
                            window.toFront()
                        }
                    } else {
                        Desktop.getDesktop().requestForeground(true)
                    }
                } catch (e: Exception) {
                    // An exception thrown while raising the window is only logged, so the caller
                    // continues.
                    warn("Failed to bring window to front", e)
                }
            }
        }

        setBringWindowToFront(bringToFront)

        var restartRequired by remember { mutableStateOf(false) } // TODO: handle it properly
        // Keyed on Unit, so KCEF initialisation starts once per entry into composition and is not
        // restarted by changes to startupState.
        LaunchedEffect(Unit) {
            // Skip KCef initialization if startup has not completed successfully
            if (startupState is StartupState.Error) {
                return@LaunchedEffect
            }

            // Runs on the IO dispatcher because the builder points KCEF at install and cache
            // directories under documentRoot and reports download progress.
            withContext(Dispatchers.IO) {
                KCEF.init(
                    builder = {
                        installDir(File(documentRoot, "kcef-bundle"))

                        progress {
                            onDownloading {
                                // Negative progress is clamped to zero, so -1f becomes 0f before
                                // it reaches the loading view.
                                startupState = StartupState.Downloading(max(it, 0f))
                            }
                            onInitialized {
                                // This is the only place that sets startupState to Initialized,
                                // which switches the window from LoadingView to MainViewSample.
                                startupState = StartupState.Initialized
                            }
                        }
                        settings {
                            cachePath = File(documentRoot, "cache").absolutePath
                        }
                    },
                    onError = { error ->
                        // Log the error and map it to an error type with its stack trace
                        val (errorType, shortLog) = when (error) {
                            is SSLHandshakeException -> {
                                // SSLHandshakeException and UnknownHostException are both
                                // IOException subclasses, so they must be matched before the
                                // IOException branch; otherwise they would be reported as IO.
                                errorLog("SSLHandshakeException while initializing KCEF", error)
                                StartupErrorType.SSL_CERTIFICATION to error.stackTraceToString()
                            }
                            is UnknownHostException -> {
                                errorLog("UnknownHostException while initializing KCEF, likely no network connection", error)
                                StartupErrorType.NETWORK to error.stackTraceToString()
                            }
                            is IOException -> {
                                errorLog("IOException while initializing KCEF, likely network or filesystem issue", error)
                                StartupErrorType.IO to error.stackTraceToString()
                            }
                            else -> {
                                errorLog("Error initializing KCEF", error)
                                // The error may be null here, in which case the detail text is
                                // null. In every branch the detail is the full stack trace.
                                StartupErrorType.GENERIC to error?.stackTraceToString()
                            }
                        }
                        startupState = StartupState.Error(errorType, shortLog)
                    },
                    onRestartRequired = {
                        restartRequired = true
                    }
                )
            }
        }

        // Idle, Downloading and Error all fall through to LoadingView. Only Initialized provides
        // the window as platformInteropContainer and shows the main view.
        if (startupState is StartupState.Initialized) {
            CompositionLocalProvider(
                platformInteropContainer provides this.window
            ) {
                MainViewSample()
            }
        } else {
            LoadingView(startupState)
        }

        DisposableEffect(Unit) {
            onDispose {
                // When the window content leaves composition, this blocks until KCEF has shut
                // down, which pairs it with the initialisation launched above.
                KCEF.disposeBlocking()
            }
        }
    }
}
