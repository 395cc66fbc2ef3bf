/*
 * Runs MainApplication on a background thread as an application that does not exit the process,
 * polls for windows on the Swing event thread, and finds controls by accessible name. Each test
 * closes the main window, waits for the app thread, and resets the global window and Koin.
 */
import androidx.compose.ui.awt.ComposeDialog
import androidx.compose.ui.awt.ComposePanel
import androidx.compose.ui.window.application
import com.esrieditorapi.Geometry
import com.esrieditorapi.SpatialReference
import com.trimble.data.DesktopGlobalState
import com.trimble.data.repository.map.DesktopMapGeometry
import com.trimble.data.repository.map.MapGeometry
import com.trimble.shared.resources.SharedRes
import java.awt.Window
import java.awt.event.WindowEvent
import java.io.File
import javax.accessibility.Accessible
import javax.accessibility.AccessibleContext
import javax.swing.SwingUtilities
import kotlin.concurrent.thread
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.koin.core.context.stopKoin

/** Starts the program as `main` does and drives its windows through their accessibility tree. */
class StartupTest {
    private lateinit var app: Thread

    @After
    fun closeApp() {
        SwingUtilities.invokeAndWait {
            val window = DesktopGlobalState.mainAppWindow!!
            // A closing event runs the window's onCloseRequest, which exits the application and
            // lets app end.
            window.dispatchEvent(WindowEvent(window, WindowEvent.WINDOW_CLOSING))
        }
        app.join(10_000)
        DesktopGlobalState.mainAppWindow = null
        stopKoin()
    }

    private fun start() {
        app = thread { application(exitProcessOnExit = false) { MainApplication() } }
    }

    private fun <T : Any> waitFor(what: () -> T?): T {
        // Up to 200 tries 100 ms apart, about 20 seconds.
        repeat(200) {
            var found: T? = null
            // what() runs on the Swing event thread, where window state is read.
            SwingUtilities.invokeAndWait { found = what() }
            found?.let { return it }
            Thread.sleep(100)
        }
        throw AssertionError("timed out")
    }

    private fun find(root: Accessible, name: String): AccessibleContext? {
        val context = root.accessibleContext ?: return null
        if (context.accessibleName == name) return context
        // Depth-first: children are searched in order and the first match wins.
        return (0 until context.accessibleChildrenCount).firstNotNullOfOrNull { find(context.getAccessibleChild(it), name) }
    }

    private fun click(root: Accessible, name: String) =
        waitFor { find(root, name)?.accessibleAction?.doAccessibleAction(0)?.takeIf { it } }

    @Test
    fun startReachesMainViewWhoseSamplesWork() {
        start()
        // The window counts only once swingContainer sits inside it, which happens when the main
        // view is shown.
        val window = waitFor { DesktopGlobalState.mainAppWindow?.takeIf { SwingUtilities.getWindowAncestor(swingContainer) == it } }
        assertEquals(SharedRes.strings.app_title.localized(), window.title)
        assertNotNull(window.iconImage)

        val geometry = Geometry()
        val spatialReference = SpatialReference(4326)
        val mapGeometry = MapGeometry.create(geometry, spatialReference) as DesktopMapGeometry
        assertSame(geometry, mapGeometry.geometry)
        assertSame(spatialReference, mapGeometry.spatialReference)
        assertNull(MapGeometry.create(null, spatialReference))

        click(window, "Show Opaque Composable")
        // Waits until the container holds exactly one ComposePanel.
        waitFor { swingContainer.components.singleOrNull() as? ComposePanel }

        click(window, "Show Composable Dialog")
        val dialog = waitFor { Window.getWindows().firstOrNull { it is ComposeDialog && it.isShowing } as ComposeDialog? }
        assertEquals("This is a Compose Dialog", dialog.title)
        click(dialog, "OK")
        waitFor { dialog.takeUnless { it.isShowing } }
        // The test expects OK to have cleared openAlertDialog.
        assertFalse(openAlertDialog.value)
    }

    @Test
    fun missingPackagedLibrariesShowTheErrorScreen() {
        // clearProperty returns the old value, put back in finally; without the property the copy
        // reports FailedPackagedLibrariesNotFound and the error screen shows.
        val resources = System.clearProperty("compose.application.resources.dir")
        try {
            start()
            val window = waitFor { DesktopGlobalState.mainAppWindow }
            waitFor { find(window, "Cannot start: ARCGIS_INITIALISATION_ERROR") }
            // The main view never appeared, so swingContainer has no window.
            assertNull(SwingUtilities.getWindowAncestor(swingContainer))
        } finally {
            System.setProperty("compose.application.resources.dir", resources)
        }
    }

    @Test
    fun browserRuntimeFailureShowsTheIoError() {
        val bundle = File(documentRoot, "kcef-bundle")
        bundle.deleteRecursively()
        bundle.parentFile.mkdirs()
        // A file where the KCEF install folder should be; the test expects this to end in the IO
        // error screen.
        bundle.writeText("not a folder")
        try {
            start()
            val window = waitFor { DesktopGlobalState.mainAppWindow }
            waitFor { find(window, "Cannot start: IO") }
        } finally {
            bundle.delete()
        }
    }
}
