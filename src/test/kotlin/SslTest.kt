/*
 * Checks setupSsl against trust store properties set as at launch, using preferences fetched from
 * Koin: saved values replace them, a saved empty value clears its property, and with nothing saved
 * they stay.
 */
import com.trimble.data.PrefUtilsInterface
import com.trimble.data.PrefUtilsJvm
import com.trimble.data.PreferenceType
import java.util.prefs.Preferences
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.koin.core.context.stopKoin
import org.koin.core.qualifier.named
import org.koin.mp.KoinPlatform

class SslTest {
    private val store = "javax.net.ssl.trustStore"
    private val type = "javax.net.ssl.trustStoreType"
    private lateinit var preferences: PrefUtilsInterface

    @Before
    fun startKoin() {
        // Clears the stored GLOBAL node first, as those preferences persist between runs and would
        // leak into the next test.
        Preferences.userNodeForPackage(PrefUtilsJvm::class.java).node(PreferenceType.GLOBAL.name).clear()
        // Koin is stopped after each test, so starting it again here does not clash.
        initKoin()
        preferences = KoinPlatform.getKoin().get(named(PreferenceType.GLOBAL))
        System.setProperty(store, "/launch/cacerts")
        System.setProperty(type, "JKS")
    }

    @After
    fun stop() {
        stopKoin()
        System.clearProperty(store)
        System.clearProperty(type)
    }

    @Test
    fun savedStoreAndTypeAreApplied() {
        preferences.setPref(store, "/saved/cacerts")
        preferences.setPref(type, "PKCS12")
        setupSsl()
        assertEquals("/saved/cacerts", System.getProperty(store))
        assertEquals("PKCS12", System.getProperty(type))
    }

    @Test
    fun savedEmptyValueClearsItsProperty() {
        preferences.setPref(store, "")
        preferences.setPref(type, "PKCS12")
        setupSsl()
        // The test expects an empty saved store to remove the property while the saved type is
        // still applied.
        assertNull(System.getProperty(store))
        assertEquals("PKCS12", System.getProperty(type))
    }

    @Test
    fun unreachableTestHostsSaveNothingAndKeepLaunchProperties() {
        setupSsl()
        // "none" comes back only as the default when no value was saved.
        assertEquals("none", preferences.getStringPref(store, "none"))
        assertEquals("none", preferences.getStringPref(type, "none"))
        assertEquals("/launch/cacerts", System.getProperty(store))
        assertEquals("JKS", System.getProperty(type))
    }
}
