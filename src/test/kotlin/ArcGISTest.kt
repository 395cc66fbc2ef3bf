/*
 * Points user.home and the packaged resources folder at temporary places to drive
 * copyArcGISLibrariesToHomeDirectory, and puts both properties back after each test.
 */
import java.io.File
import java.nio.file.Files
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class ArcGISTest {
    private val home = System.getProperty("user.home")
    private val resources = System.getProperty("compose.application.resources.dir")
    /**
     * A new temp folder for each test, since JUnit makes an instance per test method.
     */
    private val temp = Files.createTempDirectory("arcgis").toFile()

    @After
    fun restore() {
        System.setProperty("user.home", home)
        System.setProperty("compose.application.resources.dir", resources)
        temp.deleteRecursively()
    }

    @Test
    fun copyLandsPackagedLibrariesInTheHomeFolder() {
        System.setProperty("user.home", temp.path)
        assertEquals(ArcGISRuntimeInitializationResult.Success, copyArcGISLibrariesToHomeDirectory())
        // Expects the packaged arcgis folder to hold a README.txt.
        assertTrue(File(temp, ".arcgis/README.txt").isFile)
    }

    @Test
    fun copyReportsEachFailure() {
        System.setProperty("compose.application.resources.dir", temp.path)
        // temp has no arcgis folder inside it.
        assertEquals(ArcGISRuntimeInitializationResult.FailedPackagedLibrariesNotFound, copyArcGISLibrariesToHomeDirectory())

        System.setProperty("compose.application.resources.dir", resources)
        // home is a file, so .arcgis under it can neither exist as a folder nor be made.
        System.setProperty("user.home", File(temp, "home").apply { writeText("a file, not a folder") }.path)
        assertEquals(ArcGISRuntimeInitializationResult.FailedUserDirectoryNotWritable, copyArcGISLibrariesToHomeDirectory())
    }
}
