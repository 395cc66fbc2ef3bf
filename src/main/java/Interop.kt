/*
 * Hosts Swing and Compose side by side: ComposeContent puts the left column beside a SwingPanel
 * that shows the one shared swingContainer, whose components each fill it. createComposePanel
 * wraps Compose content so it can be put into that container. openAlertDialog is snapshot state
 * that showDialog and hideDialog flip, so ComposeContentSample recomposes with or without its
 * dialog.
 */
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.awt.ComposePanel
import androidx.compose.ui.awt.SwingPanel
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import java.awt.Component
import javax.swing.JPanel

/** A Swing container whose components each fill it. */
class FullContainer : JPanel(null) {
    /** Puts [component] at [index], in place of what that index held. */
    fun putFull(component: Component, index: Int) {
        // The index must be at most componentCount; an index equal to it appends and removes
        // nothing.
        if (index < componentCount) remove(index)
        add(component, index)
        revalidate()
        repaint()
    }

    /**
     * With the null layout manager this is the only sizing: each child is stretched to the panel's
     * full bounds.
     */
    override fun doLayout() = components.forEach { it.setBounds(0, 0, width, height) }
}

val swingContainer = FullContainer()

fun createComposePanel(content: @Composable () -> Unit) = ComposePanel().apply { setContent(content) }

val openAlertDialog = mutableStateOf(false)

fun showDialog() {
    openAlertDialog.value = true
}

fun hideDialog() {
    openAlertDialog.value = false
}

@Composable
fun ComposeContent() {
    Row(Modifier.fillMaxSize()) {
        LeftContentSample()
        // The factory returns the one global container, so the same instance is used each time
        // this is composed.
        SwingPanel(modifier = Modifier.fillMaxSize(), factory = { swingContainer })
    }
}

@Composable
fun LeftContent() {
    Column(Modifier.width(240.dp).fillMaxHeight()) {
        ButtonsSample()
    }
}

@Composable
fun AnotherComposeScreen(alpha: Float = 1f) {
    Box(Modifier.fillMaxSize().alpha(alpha).background(Color(0xFF1565C0)), contentAlignment = Alignment.Center) {
        Text("Another Compose screen", color = Color.White)
    }
}
