/*
 * Runs the installed sign-in handler against a local HTTP server and checks the code handed to its
 * completion callback and that the window is brought to front.
 */
import com.esrieditorapi.ArcGISEnvironment
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class SignInTest {
    /**
     * Port 0 picks a free port. Any path other than /done is redirected to /done with the path as
     * its query, e.g. /code=abc&state=xyz goes to /done?code=abc&state=xyz; neither reply has a
     * body.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            val path = exchange.requestURI.path
            if (path != "/done") exchange.responseHeaders.add("Location", "/done?" + path.removePrefix("/"))
            exchange.sendResponseHeaders(if (path == "/done") 200 else 302, -1)
            exchange.close()
        }
        start()
    }

    @After
    fun stopServer() = server.stop(0)

    private fun signIn(path: String): String {
        val codes = LinkedBlockingQueue<String>()
        ArcGISEnvironment.signInHandler!!("http://127.0.0.1:${server.address.port}/$path") { codes.put(it) }
        // Waits up to 30 seconds for the code.
        return codes.poll(30, TimeUnit.SECONDS)!!
    }

    @Test
    fun signInHandsBackTheCodeAndBringsTheWindowToFront() {
        val broughtToFront = CountDownLatch(1)
        setBringWindowToFront { broughtToFront.countDown() }
        initArcGISAuthentication()
        assertEquals("abc", signIn("code=abc&state=xyz"))
        assertTrue(broughtToFront.await(10, TimeUnit.SECONDS))
        assertEquals("error", signIn("error=access_denied"))
    }
}
