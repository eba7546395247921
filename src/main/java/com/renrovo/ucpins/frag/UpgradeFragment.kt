/*
 * Shows the user's point value, pass count and a message from the server, and lets the user submit
 * an amount. onCreateView binds the views, loads two banners and, when online, calls fetchData;
 * setUserVisibleHint repeats that fetch whenever the page becomes visible. fetchData sends a
 * LoginRequest built from the session and store, then fills the text views from the reply. The
 * recharge button copies the typed text into amount and calls submitAmount. That method posts the
 * amount with the token, keeps the reply message in responseMessage and opens showRechargeDialog,
 * whose button closes the dialog and fetches again so the figures refresh.
 */
package com.renrovo.ucpins.frag

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.google.android.gms.ads.AdView
import com.kaopiz.kprogresshud.KProgressHUD
import com.renrovo.ucpins.activity.LoginActivity
import com.renrovo.ucpins.api.ApiService
import com.renrovo.ucpins.helper.AppHelper
import com.renrovo.ucpins.helper.SessionManager
import com.renrovo.ucpins.helper.SessionStore
import com.renrovo.ucpins.model.LoginRequest
import com.renrovo.ucpins.model.PointRequest
import com.renrovo.ucpins.model.PointResponse
import com.renrovo.ucpins.model.RechargeResponse
import com.renrovo.ucpins.network.Call
import com.renrovo.ucpins.network.Callback
import com.renrovo.ucpins.network.Response
import renrovo.spi.spinwin.R

class UpgradeFragment : BaseFragment() {
    private var progressDialog: ProgressDialog? = null
    private var sessionStore: SessionStore? = null
    private var session: SessionManager? = null
    private var balance: String? = null
    /**
     * Passes the reply message from submitAmount to showRechargeDialog, so it is always assigned
     * just before the dialog is built.
     */
    private var responseMessage: String? = null
    private var bannerAdContainer: LinearLayout? = null
    private var topAdContainer: LinearLayout? = null
    private var bannerAd: AdView? = null
    private var topAd: AdView? = null
    private var rechargeButton: Button? = null
    private var amountInput: EditText? = null
    private var instructionText: TextView? = null
    private var balanceText: TextView? = null
    private var pointRateText: TextView? = null
    private var pointText: TextView? = null
    /**
     * Holds the field's text at the last click, and submitAmount reads it from here. It must
     * therefore be set before that call.
     */
    private var amount: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.fragment_upgrade, container, false)
        // fetchData and submitAmount take the user id, phone and token from these two objects
        // through !!, so both depend on onCreateView having run first.
        session = SessionManager(requireContext())
        sessionStore = SessionStore(requireContext())
        progressDialog = ProgressDialog(activity)

        amountInput = rootView.findViewById(R.id.edt_amount) as EditText?
        instructionText = rootView.findViewById(R.id.edt_instruction) as TextView?
        rechargeButton = rootView.findViewById(R.id.btn_recahrge) as Button?

        AppHelper.applyStyle(rechargeButton!!, requireContext())

        balanceText = rootView.findViewById(R.id.txt_bal) as TextView?
        pointRateText = rootView.findViewById(R.id.txt_pointrate) as TextView?
        pointText = rootView.findViewById(R.id.txt_point) as TextView?

        AppHelper.applyStyle(balanceText!!, requireContext())
        // The same AppHelper.getPassRate() value is the divisor for the pass count in fetchData.
        pointRateText!!.text = "Royal Pass Rate  =  " + AppHelper.getPassRate()

        bannerAd = AdView(activity!!)
        topAd = AdView(activity!!)

        bannerAdContainer = rootView.findViewById(R.id.adbm) as LinearLayout?
        topAdContainer = rootView.findViewById(R.id.adtp) as LinearLayout?

        AppHelper.loadBanner(requireContext(), bannerAdContainer!!, AppHelper.getAdId())
        // Both containers get a banner with the same ad id.
        AppHelper.loadBanner(requireContext(), topAdContainer!!, AppHelper.getAdId())

        // Fetch only when online. With ads enabled the ad is marked shown as well.
        if (AppHelper.isOnline(requireContext())) {
            val adEnabled = AppHelper.isAdEnabled()
            if (adEnabled) {
                sessionStore!!.setAdShown(true)
            }
            fetchData()
        }
        // Empty input shows the "Enter Amount" toast. Non-empty input is submitted only when
        // online; offline it returns without feedback.
        rechargeButton!!.setOnClickListener(View.OnClickListener {
            // toString() on the field's text never yields null, so the check below only tests for
            // emptiness. Input made only of spaces counts as non-empty and is sent.
            amount = amountInput!!.getText().toString()
            if (amount != null && amount!!.isNotEmpty()) {
                if (AppHelper.isOnline(requireContext())) {
                    val adEnabled = AppHelper.isAdEnabled()
                    if (adEnabled) {
                        sessionStore!!.setAdShown(true)
                    }
                    submitAmount()
                }
                return@OnClickListener
            }
            Toast.makeText(activity, "Enter Amount", Toast.LENGTH_SHORT).show()
        })
        return rootView
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // The activity check skips calls that arrive while the fragment is not attached, where
        // requireContext would throw.
        if (getActivity() != null && isVisibleToUser && AppHelper.isOnline(requireContext())) {
            val adEnabled = AppHelper.isAdEnabled()
            if (adEnabled) {
                sessionStore!!.setAdShown(true)
            }
            fetchData()
        }
    }

    private fun fetchData() {
        // The loader cannot be cancelled by the user, and both callbacks dismiss it. The screen
        // stays blocked until a reply or a failure arrives.
        val loader = KProgressHUD.create(requireContext())
            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
            .setLabel("Fetching Data")
            .setCancellable(false)
            .setAnimationSpeed(2)
            .setDimAmount(0.5f)
            .show()
        val service: ApiService = apiService()
        val request = LoginRequest()
        request.setUserId(session!!.getUserId())
        request.setPhone(sessionStore!!.getPhone())
        service.login(request).enqueue(object : Callback<RechargeResponse?> {
            override fun onResponse(
                call: Call<RechargeResponse?>,
                response: Response<RechargeResponse?>
            ) {
                loader.dismiss()
                // A reply with no body, such as an error status, leaves the screen unchanged.
                val data: RechargeResponse = response.body() ?: return
                val code = data.getCode()
                // Any non-null code skips the status handling entirely. Codes other than "01"
                // change nothing on screen.
                if (code != null) {
                    // Code "01" logs the user out and returns to the login screen
                    if (code.equals("01", true)) {
                        session!!.logout()
                        val intent = Intent(activity, LoginActivity::class.java)
                        // CLEAR_TOP removes activities above an existing LoginActivity, and
                        // finishing the host below keeps Back from returning to this screen.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        startActivity(intent)
                        activity!!.finish()
                    }
                } else {
                    try {
                        // Only a 200 status updates the views; other statuses are ignored
                        // silently.
                        if (response.code() == 200) {
                            AppHelper.refresh()
                            val status = data.getStatus()
                            // The pass details are only shown when the status is "0"
                            if (!status.equals("1", true) && status.equals("0", true)) {
                                pointText!!.text = "Pass Value  =  " + data.getPoint()
                                // For example, a point of "500" with a rate of "50" gives 10.0,
                                // shown as "My Pass  =  10.0", and a rate of "0" gives Infinity. A
                                // non-numeric point throws here, and the catch below then leaves
                                // the pass, balance and message unchanged, although the point text
                                // is already written.
                                val passCount: Double = data.getPoint().toDouble() / AppHelper.getPassRate()
                                    .toDouble()
                                balanceText!!.text = "My Pass  =  $passCount"
                                balance = data.getBalance()
                                instructionText!!.text = data.getMessage()
                            }
                        }
                    } catch (exception: Exception) {
                    }
                }
            }

            override fun onFailure(call: Call<RechargeResponse?>, error: Throwable) {
                // Cancelling the failed call and dismissing the loader happen before the
                // attachment check, so the loader is cleared even if the fragment has gone.
                call.cancel()
                loader.dismiss()
                if (getActivity() == null) return
                // The Throwable's toString is its class name plus message, compared
                // case-insensitively. Only this exact unreachable-network error produces a toast;
                // every other failure is silent.
                if (error.toString().equals("java.net.SocketException: Network is unreachable", true)) {
                    Toast.makeText(requireContext(), "NetWork is Unrechable", Toast.LENGTH_LONG)
                        .show()
                }
            }
        })
    }

    private fun submitAmount() {
        val loader = KProgressHUD.create(requireContext())
            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
            .setLabel("Please wait")
            .setCancellable(false)
            .setAnimationSpeed(2)
            .setDimAmount(0.5f)
            .show()
        val service: ApiService = apiService()
        val request = PointRequest()
        request.setUserId(session!!.getUserId())
        request.setPhone(sessionStore!!.getPhone())
        request.setToken(session!!.getToken())
        // The amount is sent as the raw field text, without any numeric parsing.
        request.setAmount(amount)
        service.points(request).enqueue(object : Callback<PointResponse?> {
            override fun onResponse(
                call: Call<PointResponse?>,
                response: Response<PointResponse?>
            ) {
                loader.dismiss()
                // Replies with any status other than 200 only dismiss the loader, with no message
                // to the user.
                if (response.code() == 200) {
                    val data: PointResponse = response.body()!!
                    responseMessage = data.getMessage()
                    showRechargeDialog()
                }
            }

            override fun onFailure(call: Call<PointResponse?>, error: Throwable) {
                call.cancel()
                loader.dismiss()
                if (getActivity() == null) return
                if (error.toString().equals("java.net.SocketException: Network is unreachable", true)) {
                    Toast.makeText(requireContext(), "NetWork is unrechable", Toast.LENGTH_LONG)
                        .show()
                }
            }
        })
    }

    private fun showRechargeDialog() {
        // It is inflated with a null parent because the dialog supplies its own window.
        val dialogLayout = getLayoutInflater().inflate(R.layout.recharge_dialog, null)
        val close: Button = dialogLayout.findViewById(R.id.btnconfirm)
        val message: TextView = dialogLayout.findViewById(R.id.responcetext)
        val builder = AlertDialog.Builder(activity)
        builder.setView(dialogLayout)
        // Because the dialog is not cancelable, the close button is the only way out, and it
        // always triggers a refetch.
        builder.setCancelable(false)
        val dialog = builder.create()
        // The transparent window background lets only the inflated layout's own drawing show,
        // instead of the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.show()
        message.text = responseMessage
        close.setOnClickListener(View.OnClickListener {
            dialog.dismiss()
            // Refetching after the dialog closes lets the point and pass figures reflect the
            // amount just submitted.
            fetchData()
        })
    }
}
