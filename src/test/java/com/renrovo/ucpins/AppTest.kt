/*
 * Base for Robolectric tests that run the real app against a local MockWebServer. Each test sets
 * the login body and status, or the points body, before it triggers requests. The dispatcher reads
 * them at request time, so a change made between requests takes effect. nextRequest reads what the
 * server recorded on its own thread. waitFor runs the app's replies by idling the main looper.
 */
package com.renrovo.ucpins

import android.app.Activity
import android.net.Uri
import android.os.Looper.getMainLooper
import android.widget.TextView
import com.google.gson.Gson
import com.renrovo.ucpins.helper.SessionManager
import com.renrovo.ucpins.helper.SessionStore
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import renrovo.spi.spinwin.R
import java.util.concurrent.TimeUnit.SECONDS

/** A MockWebServer on the port of the base_url setting, answering "login" and "points" with the replies set. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    protected val app get() = RuntimeEnvironment.getApplication()
    protected val server = MockWebServer()
    protected var login = "{}"
    protected var loginStatus = 200
    protected var points = "{}"

    @Before
    fun startServer() {
        server.setDispatcher(object : Dispatcher() {
            // Any path other than /login, such as /points, gets status 200 and the points body.
            override fun dispatch(request: RecordedRequest) =
                if (request.path == "/login") MockResponse().setResponseCode(loginStatus).setBody(login)
                else MockResponse().setBody(points)
        })
        // Binding the port that base_url names lets the app's client reach this server unchanged.
        server.start(Uri.parse(app.getString(R.string.base_url)).port)
    }

    @After
    fun stopServer() = server.shutdown()

    /**
     * Stores user id 7, token tok and phone 555, the values tests expect back in request bodies.
     */
    protected fun saveSession() {
        SessionManager(app).setUserId("7")
        SessionManager(app).setToken("tok")
        SessionStore(app).setPhone("555")
    }

    /** The next request's path and JSON body. */
    protected fun nextRequest(): Pair<String, Map<*, *>> {
        // Waits up to five seconds, then fails the test.
        val request = server.takeRequest(5, SECONDS) ?: throw AssertionError("no request")
        // The body is parsed into a Map, so fields the app left null are simply absent.
        return request.path to Gson().fromJson(request.body.readUtf8(), Map::class.java)
    }

    protected fun waitFor(condition: () -> Boolean) {
        // Up to 100 rounds of 20 ms, about two seconds. Each round first runs queued main-thread
        // work such as Retrofit callbacks.
        repeat(100) {
            shadowOf(getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(20)
        }
        fail("timed out")
    }

    /** The text of a view of the main screen's page 0 (UC) or 1 (Royal Pass). */
    protected fun Activity.text(page: Int, id: Int) =
        fragmentManager.fragments[page].view!!.findViewById<TextView>(id).text.toString()
}
