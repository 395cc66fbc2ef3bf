/*
 * Chooses which trust store the JVM's TLS stack uses and remembers that choice in global
 * preferences. setupSsl either reapplies a saved store and type to the system properties or runs
 * auto-detection. In auto-detection, testAndSetSSLStores sets a candidate store, probes it through
 * testSsl by handshaking with fixed hosts, and on a certificate failure switches to a fallback
 * store and probes again. Only a store whose handshakes all succeed is saved, so a network error
 * or two handshake failures make detection run again on the next launch.
 */
import com.trimble.data.PrefUtilsInterface
import com.trimble.data.PreferenceType
import com.trimble.kmp.compose.isWindows
import com.trimble.kmp.util.errorLog
import com.trimble.kmp.util.info
import javax.net.SocketFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLHandshakeException
import javax.net.ssl.SSLSocket
import org.koin.core.qualifier.named
import org.koin.mp.KoinPlatform

/**
 * Default returned by the preference reads when nothing is saved, which lets setupSsl tell an
 * absent entry apart from a saved empty string.
 */
private const val TRUST_STORE_NOT_SET = "TRUST_STORE_NOT_SET"

/**
 * Resolves the global preference store from Koin on each call, so Koin must be started before
 * setupSsl runs.
 */
private fun getGlobalPreferences(): PrefUtilsInterface =
    KoinPlatform.getKoin().get(named(PreferenceType.GLOBAL))

private fun testSsl(): SSLTestResult {
    val sslcontext = SSLContext.getInstance("SSL")
    sslcontext.init(null, null, null)
    // The context is initialised with null arguments, so it uses the default trust managers and
    // picks up the trust-store properties set just before this call. The result is Success only
    // when both hosts handshake; otherwise it is the result of the first host that does not.
    val factory = sslcontext.socketFactory
    // Stops at the first host that does not succeed
    return listOf("directory.service.example", "cache-redirector.jetbrains.com")
        .asSequence()
        .map { testSsl(factory, it) }
        .find { it != SSLTestResult.Success } ?: SSLTestResult.Success
}

/**
 * Connects to port 443 and forces a TLS handshake. A handshake exception maps to SSLError, while
 * any other exception, such as an unknown host or a refused connection, maps to OtherError, so
 * callers can tell trust problems from network problems.
 */
private fun testSsl(socketFactory: SocketFactory, hostname: String): SSLTestResult {
    return try {
        info("Creating server socket: $hostname")
        (socketFactory.createSocket(hostname, 443) as SSLSocket).use {
            info("Socket created")
            it.startHandshake()
            info("Handshake done")
        }
        SSLTestResult.Success
    } catch (e: SSLHandshakeException) {
        info("Handshake failed ${e.message} ${e.stackTraceToString()}")
        SSLTestResult.SSLError
    } catch (e: Exception) {
        info("Non SSL Failure failed ${e.message} ${e.stackTraceToString()}")
        SSLTestResult.OtherError
    }
}

/**
 * Null, empty or whitespace-only values remove the property instead of storing a blank path, so
 * the JVM falls back to its default store lookup.
 */
private fun setProperty(name: String, value: String?) {
    if (value.isNullOrBlank()) {
        System.clearProperty(name)
    } else {
        System.setProperty(name, value)
    }
}

private fun testAndSetSSLStores(
    initialStore: String?,
    initialStoreType: String?,
    fallbackStore: String,
    fallbackStoreType: String
) {
    setProperty("javax.net.ssl.trustStore", initialStore)
    setProperty("javax.net.ssl.trustStoreType", initialStoreType)
    // On OtherError nothing is saved and the candidate properties stay set for this run.
    when (testSsl()) {
        SSLTestResult.Success -> {
            info("SSL: Successfully established connection using store '${initialStore}' type '$initialStoreType'.")
            // A null value is saved as an empty string. For example, no launch store saves "",
            // which on the next launch no longer equals TRUST_STORE_NOT_SET and is cleared again
            // by setProperty.
            getGlobalPreferences().setPref(
                "javax.net.ssl.trustStore",
                initialStore ?: ""
            )
            getGlobalPreferences().setPref(
                "javax.net.ssl.trustStoreType",
                initialStoreType ?: ""
            )
        }

        SSLTestResult.SSLError -> {
            info("SSL: Error establishing connection using store '${initialStore}' type '$initialStoreType'.")
            info("SSL: Will try with trust store '$fallbackStore' and trust store type '$fallbackStoreType'.")
            setProperty("javax.net.ssl.trustStore", fallbackStore)
            setProperty("javax.net.ssl.trustStoreType", fallbackStoreType)
            when (testSsl()) {
                SSLTestResult.Success -> {
                    info("SSL: Successfully established connection using store '${fallbackStore}' type '$fallbackStoreType', saving as default.")
                    getGlobalPreferences().setPref(
                        "javax.net.ssl.trustStore",
                        fallbackStore
                    )
                    getGlobalPreferences().setPref(
                        "javax.net.ssl.trustStoreType",
                        fallbackStoreType
                    )
                }

                // Nothing is saved on either failure, and the fallback properties stay set for the
                // rest of this run.
                SSLTestResult.SSLError -> errorLog(
                    "SSL: Failed to establish SSL connection, looks like we don't trust the certificate. " +
                            "Have tried both internal store and OS  store but both failed, giving up."
                )

                else -> info("Unable to test for working SSL connection, maybe no network.")
            }
        }

        else -> {}
    }
}

/**
 * Sets up trust-store & its type in the System properties whenever required.
 *
 * If a trust store configuration was saved earlier, it is applied. Otherwise the launch time trust store is tested:
 * - If the handshake fails, the fallback store (the OS trust store when none was set at launch) is tried instead.
 * - The configuration that works is saved and used as default.
 */
fun setupSsl() {
    val savedTrustStore = getGlobalPreferences().getStringPref("javax.net.ssl.trustStore", TRUST_STORE_NOT_SET)
    val savedTrustStoreType =
        getGlobalPreferences().getStringPref("javax.net.ssl.trustStoreType", TRUST_STORE_NOT_SET)
    val currentTrustStore = System.getProperty("javax.net.ssl.trustStore")
    val currentTrustStoreType = System.getProperty("javax.net.ssl.trustStoreType")
    info("SSL: Launch time trust store: '$currentTrustStore' type: '$currentTrustStoreType'.")
    info("SSL: Saved trust store: '$savedTrustStore' type: '$savedTrustStoreType'.")
    if (savedTrustStore == TRUST_STORE_NOT_SET && savedTrustStoreType == TRUST_STORE_NOT_SET) {
        info("SSL: No saved trust store configuration, begin auto-detection.")
        // With no launch-time store, the fallback is the operating system's store. With one set,
        // the fallback is two empty strings, which clears both properties and retries with the JVM
        // default.
        if (currentTrustStore.isNullOrEmpty() && currentTrustStoreType.isNullOrEmpty()) {
            val osTrustStore = if (isWindows()) "NUL" else ""
            val osTrustStoreType = if (isWindows()) "Windows-ROOT" else "KeychainStore"
            testAndSetSSLStores(
                currentTrustStore,
                currentTrustStoreType,
                osTrustStore,
                osTrustStoreType
            )
        } else {
            testAndSetSSLStores(
                currentTrustStore,
                currentTrustStoreType,
                "",
                ""
            )
        }
    } else {
        info("SSL: Using saved trust store configuration. Store: '$savedTrustStore' Type: '$savedTrustStoreType'.")
        setProperty("javax.net.ssl.trustStore", savedTrustStore)
        setProperty("javax.net.ssl.trustStoreType", savedTrustStoreType)
    }
}
