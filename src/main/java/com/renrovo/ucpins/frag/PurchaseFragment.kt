/*
 * Shows the user's point and converted figures and lets them submit an amount to recharge.
 * onCreateView binds the views, fills two banner containers and, when online, calls fetchData,
 * which fills the point, converted value and instruction labels from the login reply. The recharge
 * button stores the typed amount in a field and calls requestRecharge. That call keeps the reply's
 * message in another field and shows it through showRechargeDialog. Confirming the dialog runs
 * fetchData again, so the labels reload after each recharge, and both calls show a non-cancellable
 * spinner that either callback dismisses.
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
import com.renrovo.ucpins.model.LoginRequest
import com.renrovo.ucpins.model.PointRequest
import com.renrovo.ucpins.model.PointResponse
import com.renrovo.ucpins.model.RechargeResponse
import com.renrovo.ucpins.network.Call
import com.renrovo.ucpins.network.Callback
import com.renrovo.ucpins.network.Response
import com.renrovo.ucpins.helper.AppHelper
import com.renrovo.ucpins.helper.SessionManager
import com.renrovo.ucpins.helper.SessionStore
import renrovo.spi.spinwin.R

/**
 * Every view and helper field is nullable and set only in onCreateView, yet the callbacks and
 * click handlers dereference them with !!, so they depend on onCreateView having run first.
 */
class PurchaseFragment : BaseFragment() {
    private var session: SessionManager? = null
    private var instructionText: TextView? = null
    /**
     * Overwritten on each recharge click just before requestRecharge reads it, so each request
     * carries the latest typed text.
     */
    private var amount: String? = null
    /**
     * Written by requestRecharge's success callback and read by showRechargeDialog, so it must be
     * set before the dialog is built.
     */
    private var message: String? = null
    private var balance: String? = null
    private var progressDialog: ProgressDialog? = null
    private var sessionStore: SessionStore? = null
    private var bannerAdContainer: LinearLayout? = null
    private var topAdContainer: LinearLayout? = null
    private var bannerAdView: AdView? = null
    private var topAdView: AdView? = null
    private var amountInput: EditText? = null
    private var balanceText: TextView? = null
    private var rateText: TextView? = null
    private var pointText: TextView? = null
    private var rechargeButton: Button? = null

    /**
     * Sends user id and phone as a LoginRequest and handles the reply on one of two paths,
     * depending on whether the body carries a code.
     */
    private fun fetchData() {
        val hud = KProgressHUD.create(requireContext())
            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
            .setLabel("Fetching Data")
            .setCancellable(false)
            .setAnimationSpeed(2)
            .setDimAmount(0.5f)
            .show()
        val api = apiService()
        val request = LoginRequest()
        request.setUserId(session!!.getUserId())
        request.setPhone(sessionStore!!.getPhone())
        api.login(request).enqueue(object : Callback<RechargeResponse> {
            override fun onResponse(call: Call<RechargeResponse>, response: Response<RechargeResponse>) {
                hud.dismiss()
                // A missing body ends the callback here, with the spinner already dismissed and no
                // label changed.
                val body = response.body() ?: return
                val code = body.getCode()
                // With a code present, only "01" (any case) acts, and any other code is ignored.
                // The status path below runs only when the code is null.
                if (code != null) {
                    // Code "01": clear the session and go back to the login screen
                    if (code.equals("01", true)) {
                        session!!.logout()
                        val intent = Intent(activity, LoginActivity::class.java)
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        startActivity(intent)
                        activity!!.finish()
                    }
                } else {
                    // Any exception in this block, including a failed number parse, is swallowed,
                    // and the updates made before the failing line stay on screen.
                    try {
                        if (response.code() == 200) {
                            AppHelper.refresh()
                            // Only status "0" updates the labels; "1" or any other status leaves
                            // them as they were.
                            if (!response.body()!!.getStatus().equals("1", true)) {
                                if (response.body()!!.getStatus().equals("0", true)) {
                                    pointText!!.setText("My Point  =  " + response.body()!!.getPoint())
                                    // For example, point "500" and rate "10" give 500 / 10 = 50.0,
                                    // shown as "My UC  =  50.0". Rate "0" yields Infinity rather
                                    // than an exception, while non-numeric text throws and is
                                    // swallowed after the point label is already set.
                                    val uc = java.lang.Double.parseDouble(response.body()!!.getPoint()) / java.lang.Double.parseDouble(AppHelper.getRate())
                                    balanceText!!.setText("My UC  =  $uc")
                                    balance = response.body()!!.getBalance()
                                    instructionText!!.setText(response.body()!!.getMessage())
                                }
                            }
                        }
                    } catch (e: Exception) {
                    }
                }
            }

            override fun onFailure(call: Call<RechargeResponse>, t: Throwable) {
                call.cancel()
                hud.dismiss()
                // The spinner is dismissed first so it never stays up. The early return avoids
                // requireContext, which throws once the fragment is detached.
                if (activity == null) return
                // Only this exact exception text, ignoring case, produces a toast; every other
                // failure ends silently.
                if (t.toString().equals("java.net.SocketException: Network is unreachable", true)) {
                    Toast.makeText(requireContext(), "NetWork is Unrechable", Toast.LENGTH_LONG).show()
                }
            }
        })
    }

    /**
     * Sends user id, phone, token and the stored amount. Only an HTTP 200 reply leads to the
     * dialog; any other status just dismisses the spinner.
     */
    private fun requestRecharge() {
        val hud = KProgressHUD.create(requireContext())
            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
            .setLabel("Please wait")
            .setCancellable(false)
            .setAnimationSpeed(2)
            .setDimAmount(0.5f)
            .show()
        val api = apiService()
        val request = PointRequest()
        request.setUserId(session!!.getUserId())
        request.setPhone(sessionStore!!.getPhone())
        request.setToken(session!!.getToken())
        request.setAmount(amount)
        api.points(request).enqueue(object : Callback<PointResponse> {
            override fun onResponse(call: Call<PointResponse>, response: Response<PointResponse>) {
                hud.dismiss()
                if (response.code() == 200) {
                    message = response.body()!!.getMessage()
                    showRechargeDialog()
                }
            }

            override fun onFailure(call: Call<PointResponse>, t: Throwable) {
                call.cancel()
                hud.dismiss()
                if (activity == null) return
                if (t.toString().equals("java.net.SocketException: Network is unreachable", true)) {
                    Toast.makeText(requireContext(), "NetWork is unrechable", Toast.LENGTH_LONG).show()
                }
            }
        })
    }

    /**
     * The dialog is not cancellable, so the confirm button is the only way to close it and trigger
     * the refresh.
     */
    private fun showRechargeDialog() {
        val view = layoutInflater.inflate(R.layout.recharge_dialog, null)
        val btnConfirm = view.findViewById<Button>(R.id.btnconfirm)
        val responseText = view.findViewById<TextView>(R.id.responcetext)
        val builder = AlertDialog.Builder(activity)
        builder.setView(view)
        builder.setCancelable(false)
        val dialog = builder.create()
        // A transparent window background leaves only the inflated layout's own drawing visible.
        dialog.window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.show()
        // The text is set after show(); it still appears because the view is already attached to
        // the dialog.
        responseText.text = message
        btnConfirm.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                dialog.dismiss()
                // Reloads the figures so the labels reflect the recharge just made.
                fetchData()
            }
        })
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?,
    ): View {
        val view = inflater.inflate(R.layout.fragment_purchase, container, false)
        // Both stores are created before any request, since fetchData and the click handler use
        // them with !!.
        session = SessionManager(requireContext())
        sessionStore = SessionStore(requireContext())
        progressDialog = ProgressDialog(activity)
        amountInput = view.findViewById(R.id.edt_amount)
        instructionText = view.findViewById(R.id.edt_instruction)
        rechargeButton = view.findViewById(R.id.btn_recahrge)
        AppHelper.applyStyle(rechargeButton!!, requireContext())
        balanceText = view.findViewById(R.id.txt_bal)
        rateText = view.findViewById(R.id.txt_pointrate)
        pointText = view.findViewById(R.id.txt_point)
        AppHelper.applyStyle(balanceText!!, requireContext())
        // This label is set only here, so later fetches do not rewrite it.
        rateText!!.text = "UC Point Rate  =  " + AppHelper.getRate()
        bannerAdView = AdView(activity!!)
        topAdView = AdView(activity!!)
        bannerAdContainer = view.findViewById(R.id.adbm)
        topAdContainer = view.findViewById(R.id.adtp)
        // Both containers receive a banner with the same ad id from AppHelper.
        AppHelper.loadBanner(requireContext(), bannerAdContainer!!, AppHelper.getAdId())
        AppHelper.loadBanner(requireContext(), topAdContainer!!, AppHelper.getAdId())
        // Runs only while online. If ads are enabled, the flag is set as well; the data is
        // fetched either way.
        if (AppHelper.isOnline(requireContext())) {
            if (AppHelper.isAdEnabled()) {
                sessionStore!!.setAdShown(true)
            }
            fetchData()
        }
        rechargeButton!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The raw text is used as is. Only emptiness is checked, so spaces or non-numeric
                // input still reach requestRecharge.
                amount = amountInput!!.text.toString()
                if (amount != null && amount!!.isNotEmpty()) {
                    // Uses the same gate as the startup fetch, so a recharge is only sent while
                    // online.
                    if (AppHelper.isOnline(requireContext())) {
                        if (AppHelper.isAdEnabled()) {
                            sessionStore!!.setAdShown(true)
                        }
                        requestRecharge()
                    }
                } else {
                    // The toast appears only for empty input; a click while offline with an amount
                    // entered does nothing visible.
                    Toast.makeText(activity, "Enter Amount", Toast.LENGTH_SHORT).show()
                }
            }
        })
        return view
    }

    /**
     * Only delegates to the superclass; all setup happens in onCreateView.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }
}
