/*
 * Builds a Swing component that embeds a JavaFX browser, loads an authorization URL and watches
 * the page address for the redirect, passing the extracted code, or the text "error", to
 * completion.
 */
import com.sun.webkit.network.CookieManager
import java.net.CookieHandler
import javafx.application.Platform
import javafx.embed.swing.JFXPanel
import javafx.scene.Scene
import javafx.scene.layout.StackPane
import javafx.scene.web.WebView
import javax.swing.JComponent

fun displayWebView(
    authorizationUrl: String,
    completion: (String) -> Unit
): JComponent {
    val authorizationCode = StringBuilder()
    // Keeps the JavaFX runtime alive after its last window closes, so later panels can still be
    // shown.
    Platform.setImplicitExit(false)
    val jfxPanel = JFXPanel()
    Platform.runLater {
        val jfxStackPane = StackPane()
        val jfxScene = Scene(jfxStackPane)
        val webView = WebView()
        val webEngine = webView.engine
        CookieHandler.setDefault(CookieManager())
        webEngine.load(authorizationUrl)
        // Runs on the JavaFX thread for every address change, so completion may fire more than
        // once. For example, "cb?code=ab12&state=x" yields "ab12".
        webEngine.locationProperty().addListener { _, _, newValue ->
            when {
                newValue.contains("code=") -> {
                    // Takes the value after the first "code=", up to the next parameter.
                    authorizationCode.clear()
                    authorizationCode.append(newValue.split("code=")[1].substringBefore('&'))
                    completion(authorizationCode.toString())
                }
                newValue.contains("error=") -> {
                    completion("error")
                }
            }

        }
        jfxStackPane.children.add(webView)
        jfxPanel.scene = jfxScene
    }
    return jfxPanel
}
