/*
 * Drives LoginActivity through a successful sign-in, an empty phone and a saved session. It also
 * checks that a code "01" reply to MainActivity's page fetches signs the user out. Each request is
 * checked as its path plus its parsed JSON body.
 */
package com.renrovo.ucpins

import android.view.View
import android.widget.EditText
import com.renrovo.ucpins.activity.LoginActivity
import com.renrovo.ucpins.activity.MainActivity
import com.renrovo.ucpins.helper.SessionManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import renrovo.spi.spinwin.R

class LoginActivityTest : AppTest() {
    @Test
    fun signInSavesReplyAndOpensMain() {
        // The reply carries only status, id and token; the other response fields stay null.
        login = """{"status":"0","userId":"9","token":"t9"}"""
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.edt_phone).setText("555")
        activity.findViewById<View>(R.id.btn_login).performClick()
        // The body holds only the phone, because the request's user id was never set and Gson
        // omits nulls.
        assertEquals("/login" to mapOf("phone" to "555"), nextRequest())
        // The reply is handled on the main looper, so the test idles until openMain has finished
        // the activity.
        waitFor { activity.isFinishing }
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertEquals("t9", SessionManager(app).getToken())
        // Starting MainActivity fetches with the stored values, which shows that id 9 and phone
        // 555 were saved.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        assertEquals("/login" to mapOf("userId" to "9", "phone" to "555"), nextRequest())
    }

    @Test
    fun emptyPhoneSendsNothing() {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.btn_login).performClick()
        // Zero means the click never reached the network.
        assertEquals(0, server.requestCount)
        assertEquals("Enter Phone", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun savedSessionOpensMainWithoutRequest() {
        saveSession()
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
        assertEquals(0, server.requestCount)
    }

    @Test
    fun code01OnEitherPageSignsOut() {
        // Every login reply returns code 01, including the page fetches MainActivity starts.
        login = """{"code":"01"}"""
        saveSession()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Each of the two pages, on its own fetch, starts LoginActivity, so two starts are
        // expected.
        for (page in 0..1) {
            waitFor { shadowOf(activity).peekNextStartedActivity() != null }
            assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        }
        assertTrue(activity.isFinishing)
        // Signing out clears the stored user id.
        assertNull(SessionManager(app).getUserId())
    }
}
