/*
 * Tests HalReader against a local HttpServer on the loopback address and a free port. Each request
 * is recorded in seen as its method plus Authorization header, and answers picks the status code
 * from that pair. The response body is a small HAL document echoing the request path. setUp starts
 * the server, registers developerMode and serverPreference in Koin, and sets the token scheme.
 * tearDown clears stored tokens before stopping Koin and the server, so each test starts with no
 * tokens and the default answer of 200.
 */
package fi.lanrovia.hbx.api.hal

import android.app.Application
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.Collections
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.core.qualifier.named
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * C2: the token per host with the realm header, a 403 dropping an elevated token, 429 retries.
 * A small local server answers by a script and records the Authorization header of each request.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HalReaderTest {
    private lateinit var server: HttpServer
    /**
     * The list is synchronized because the server records requests from its own threads while the
     * test reads them.
     */
    private val seen: MutableList<String> = Collections.synchronizedList(ArrayList())
    /**
     * Each test may replace this. The default answers 200 to every request.
     */
    private var answers: (String, String) -> Int = { _, _ -> 200 }
    private lateinit var base: String

    @Before
    fun setUp() {
        // Port 0 asks the system for a free port, and a backlog of 0 leaves the system default.
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/") { x: HttpExchange ->
            val auth = x.requestHeaders.getFirst("Authorization") ?: "none"
            // A missing header is recorded as none, so unauthenticated requests show up plainly in
            // the assertions.
            seen += "${x.requestMethod} $auth"
            val code = answers(x.requestMethod, auth)
            // A Retry-After of 0 means the retries need no delay.
            if (code == 429) x.responseHeaders.set("Retry-After", "0")
            // Every status, errors included, gets the same HAL body with a self link and the code.
            val body = """{"_links":{"self":{"href":"${x.requestURI}"}},"code":$code}""".toByteArray()
            x.responseHeaders.set("Content-Type", "application/hal+json")
            x.sendResponseHeaders(code, body.size.toLong())
            x.responseBody.use { it.write(body) }
        }
        server.start()
        base = "http://127.0.0.1:${server.address.port}"
        val app = RuntimeEnvironment.getApplication()
        startKoin {
            androidContext(app)
            modules(module {
                single(named("developerMode")) { false }
                single(named("serverPreference")) { base }
            })
        }
        // HBX-TOKEN is the scheme prefix seen in recorded headers, for example HBX-TOKEN
        // apikey="T1", realm="xrtv".
        HalReader.initHal("HBX-TOKEN")
    }

    @After
    fun tearDown() {
        try {
            // The try block clears shared token state. The finally block still stops Koin and the
            // server if that throws, so the next test's startKoin and server setup begin clean.
            HalReader(RuntimeEnvironment.getApplication(), "xrtv").removeContextToken()
            HalReader.clearElevatedAuthTokens()
        } finally {
            stopKoin()
            server.stop(0)
        }
    }

    @Test
    fun tokenIsSentOnlyToItsHostWithTheRealm() {
        val reader = HalReader(RuntimeEnvironment.getApplication(), "xrtv")
        reader.storeContextToken("127.0.0.1", "T1", false)

        assertNotNull(reader.getHal("$base/hbx/api"))
        // This hits the same server by the name localhost. That host differs from the stored one,
        // so no Authorization header is expected.
        reader.getHal("http://localhost:${server.address.port}/hbx/api")

        // The realm comes from the constructor's second argument, xrtv.
        assertEquals(listOf("GET HBX-TOKEN apikey=\"T1\", realm=\"xrtv\"", "GET none"), seen)
    }

    @Test
    fun forbiddenElevatedTokenIsDroppedAndTheRequestRepeated() {
        // Any request carrying E1 is refused, so only an elevated request fails.
        answers = { _, auth -> if (auth.contains("E1")) 403 else 200 }
        val reader = HalReader(RuntimeEnvironment.getApplication(), "xrtv")
        reader.storeContextToken("127.0.0.1", "T1", false)
        reader.storeContextToken("127.0.0.1", "E1", true)

        assertNotNull(reader.getHal("$base/hbx/api/media/1"))
        reader.getHal("$base/hbx/api/media/2")

        // The three requests are: media/1 with E1 gets 403, then media/1 is repeated with T1 and
        // succeeds, then media/2 goes out with T1 alone because E1 was dropped.
        assertEquals(3, seen.size)
        assertEquals(listOf(true, false, false), seen.map { it.contains("E1") })
    }

    @Test
    fun tooManyRequestsIsRetriedWithTheSameMethod() {
        var left = 2
        // left is post-decremented: values 2 and 1 pass the check and give 429, and 0 fails it and
        // gives 200 on the third request.
        answers = { _, _ -> if (left-- > 0) 429 else 200 }
        val reader = HalReader(RuntimeEnvironment.getApplication(), "xrtv")

        assertNotNull(reader.getHal(HalReader.RequestMethod.DELETE, "$base/hbx/api/subscriptions/fs-1"))
        // Each retry keeps DELETE and carries no token, since none was stored in this test.
        assertEquals(listOf("DELETE none", "DELETE none", "DELETE none"), seen)
        // responseCode reflects the final response, the 200 after the retries.
        assertEquals(200, reader.responseCode)
    }

    @Test
    fun unauthorizedGivesNoBodyAndItsCode() {
        answers = { _, _ -> 401 }
        val reader = HalReader(RuntimeEnvironment.getApplication(), "xrtv")

        // A 401 makes getHal return null even though the server sent a body.
        assertNull(reader.getHal("$base/hbx/api/me"))
        assertEquals(401, reader.responseCode)
    }
}
