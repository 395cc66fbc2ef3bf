/*
 * Holds startup state and its helpers: initCoreApp creates documentRoot, initKoin registers the
 * global preferences, and LoadingView shows a StartupState until the caller swaps in the main view
 * on Initialized. StartupState goes from Idle through Downloading to Initialized, or to Error at
 * any step.
 */
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.LinearProgressIndicator
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.trimble.data.PrefUtilsInterface
import com.trimble.data.PrefUtilsJvm
import com.trimble.data.PreferenceType
import java.io.File
import org.koin.core.context.startKoin
import org.koin.core.qualifier.named
import org.koin.dsl.module

sealed class StartupState {
    data object Idle : StartupState()

    /** [progress] is in percent. */
    data class Downloading(val progress: Float) : StartupState()

    data object Initialized : StartupState()

    data class Error(val type: StartupErrorType, val log: String? = null) : StartupState()
}

enum class StartupErrorType {
    VC_RUNTIME_MISSING,
    ARCGIS_INITIALISATION_ERROR,
    SSL_CERTIFICATION,
    NETWORK,
    IO,
    GENERIC,
}

/** The folder that holds the app's own files. */
val documentRoot = File(System.getProperty("user.home"), "FieldDocuments")

fun initCoreApp() {
    // The result is ignored, so a folder that already exists is fine.
    documentRoot.mkdirs()
}

fun initKoin() {
    startKoin {
        modules(module {
            // Keyed by the GLOBAL qualifier, so lookups must pass named(PreferenceType.GLOBAL);
            // single gives one shared instance.
            single<PrefUtilsInterface>(named(PreferenceType.GLOBAL)) { PrefUtilsJvm(PreferenceType.GLOBAL) }
        })
    }
}

@Composable
fun LoadingView(state: StartupState) {
    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        when (state) {
            is StartupState.Downloading -> {
                // toInt truncates, so 42.5 shows as 42%.
                Text("Downloading ${state.progress.toInt()}%")
                // The bar takes a fraction: 42.5 becomes 0.425.
                LinearProgressIndicator(progress = state.progress / 100f)
            }
            is StartupState.Error -> {
                Text("Cannot start: ${state.type}")
                // The log line appears only when one was given.
                state.log?.let { Text(it) }
            }
            else -> Text("Starting…")
        }
    }
}
