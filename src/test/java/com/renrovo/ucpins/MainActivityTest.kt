/*
 * Covers MainActivity's two pages against the mock server. It checks what a successful fetch shows
 * and the extra fetch on switching to the Royal Pass tab. It also checks the points request with
 * its reply dialog, empty amounts and the ad slots. Finally it checks how failed or rejected
 * fetches leave the views. Each test starts signed in, and start consumes the two fetches the
 * pages send on creation. Later nextRequest calls therefore see only requests the test itself
 * caused.
 */
package com.renrovo.ucpins

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.google.android.gms.ads.AdView
import com.renrovo.ucpins.activity.MainActivity
import com.renrovo.ucpins.helper.SessionStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import renrovo.spi.spinwin.R

class MainActivityTest : AppTest() {
    /**
     * The expected 25.0 UC and 2.0 passes equal these 100 points divided by the displayed rates of
     * 4 and 50.
     */
    private val ok = """{"status":"0","point":"100","balance":"3","message":"Type an amount"}"""
    /**
     * The body sent with each login fetch, built from saveSession's values; it does not contain
     * the token.
     */
    private val session = mapOf("userId" to "7", "phone" to "555")

    /** Starts the main screen; both pages fetch at once. */
    private fun start(): Activity {
        saveSession()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        repeat(2) { assertEquals("/login" to session, nextRequest()) }
        return activity
    }

    @Test
    fun purchasePageShowsPointsAndUc() {
        login = ok
        val activity = start()
        // The points line is polled because it is filled only after the reply runs on the main
        // looper.
        waitFor { activity.text(0, R.id.txt_point) == "My Point  =  100" }
        assertEquals("My UC  =  25.0", activity.text(0, R.id.txt_bal))
        assertEquals("Type an amount", activity.text(0, R.id.edt_instruction))
        assertEquals("UC Point Rate  =  4", activity.text(0, R.id.txt_pointrate))
    }

    @Test
    fun royalPassTabFetchesAgainAndShowsPasses() {
        login = ok
        val activity = start()
        // Showing the tab sets the page's visible hint, and one more login fetch follows.
        activity.findViewById<View>(R.id.tab_upgrade).performClick()
        assertEquals("/login" to session, nextRequest())
        waitFor { activity.text(1, R.id.txt_point) == "Pass Value  =  100" }
        assertEquals("My Pass  =  2.0", activity.text(1, R.id.txt_bal))
        assertEquals("Type an amount", activity.text(1, R.id.edt_instruction))
        assertEquals("Royal Pass Rate  =  50", activity.text(1, R.id.txt_pointrate))
    }

    private fun requestShowsReplyAndFetchesAgain(page: Int) {
        // Reply to the points request; its message is expected word for word in the dialog.
        points = """{"message":"Requested 40"}"""
        SessionStore(app).setAdShown(true) // as after an earlier run with ads on
        // The page index picks which fragment's form is used, in the order MainActivity added
        // them.
        val view = start().fragmentManager.fragments[page].view!!
        view.findViewById<EditText>(R.id.edt_amount).setText("40")
        view.findViewById<View>(R.id.btn_recahrge).performClick()
        // The points body adds the token and the amount to the user id and phone of the fetch
        // body.
        assertEquals("/points" to session + mapOf("token" to "tok", "amount" to "40"), nextRequest())
        waitFor { ShadowAlertDialog.getLatestAlertDialog() != null }
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        waitFor { dialog.findViewById<TextView>(R.id.responcetext).text == "Requested 40" }
        // Confirming closes the dialog and starts a fresh fetch for the page.
        dialog.findViewById<View>(R.id.btnconfirm).performClick()
        assertFalse(dialog.isShowing)
        assertEquals("/login" to session, nextRequest())
    }

    @Test
    fun rechargeShowsReplyAndFetchesAgain() = requestShowsReplyAndFetchesAgain(0)

    @Test
    fun royalPassRequestShowsReplyAndFetchesAgain() = requestShowsReplyAndFetchesAgain(1)

    @Test
    fun emptyAmountSendsNothing() {
        val activity = start()
        for (page in 0..1) {
            activity.fragmentManager.fragments[page].view!!.findViewById<View>(R.id.btn_recahrge).performClick()
            assertEquals("Enter Amount", ShadowToast.getTextOfLatestToast())
        }
        // The two requests are the startup fetches; neither click added one.
        assertEquals(2, server.requestCount)
    }

    @Test
    fun adSlotsHoldAdViewWithUnitId() {
        val activity = start()
        // Each page has a top and a bottom slot, adtp and adbm, and each must hold an AdView as
        // its first child.
        for (page in 0..1) for (slot in listOf(R.id.adtp, R.id.adbm)) {
            val ad = activity.fragmentManager.fragments[page].view!!.findViewById<ViewGroup>(slot).getChildAt(0) as AdView
            assertEquals(activity.getString(R.string.ad_unit_id), ad.adUnitId)
        }
    }

    @Test
    fun failedRequestClosesHud() {
        // Shutting the server down first makes both startup fetches fail to connect.
        server.shutdown()
        saveSession()
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val huds = ShadowDialog.getShownDialogs()
        // One progress dialog per page.
        assertEquals(2, huds.size)
        waitFor { huds.none(Dialog::isShowing) }
        // A failed fetch dismisses its dialog without showing a toast.
        assertEquals(null, ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun replyWithOtherCodeStatusOrErrorLeavesViews() {
        // Three rejected replies: code 02 with status 0, status 1, and HTTP 500 with an empty
        // body.
        val replies = listOf(200 to """{"code":"02","status":"0","point":"100"}""", 200 to """{"status":"1","point":"100"}""", 500 to "")
        for ((status, reply) in replies) {
            loginStatus = status
            login = reply
            // Clears the previous round's dialogs so only this round's are checked.
            ShadowDialog.reset()
            val activity = start()
            // Once every dialog has closed, both fetches have been handled.
            waitFor { ShadowDialog.getShownDialogs().none(Dialog::isShowing) }
            // Neither page may have filled its points line.
            assertEquals("", activity.text(0, R.id.txt_point) + activity.text(1, R.id.txt_point))
        }
    }
}
