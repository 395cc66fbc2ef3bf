/*
 * Checks LoadingView's text for a download and then an error, changing one state value so the same
 * content recomposes.
 */
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import org.junit.Rule
import org.junit.Test

class LoadingViewTest {
    @get:Rule
    val rule = createComposeRule()

    @Test
    fun showsDownloadPercentThenErrorWithItsDetail() {
        var state by mutableStateOf<StartupState>(StartupState.Downloading(42.5f))
        rule.setContent { LoadingView(state) }
        // 42.5 is truncated, not rounded.
        rule.onNodeWithText("Downloading 42%").assertExists()

        state = StartupState.Error(StartupErrorType.NETWORK, "host not found")
        rule.onNodeWithText("Cannot start: NETWORK").assertExists()
        // The log shows as its own text.
        rule.onNodeWithText("host not found").assertExists()
    }
}
