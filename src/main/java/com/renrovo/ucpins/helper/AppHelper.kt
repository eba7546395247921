/*
 * Process-wide holder of the UC and Royal Pass rates, ad unit id and ad switch, read from
 * resources. It also has helpers for connectivity, text colour and ad banners. init must run
 * before refresh, because appContext is lateinit and throws until set. The getters never touch
 * appContext, so before init they return the empty or false defaults.
 */
package com.renrovo.ucpins.helper

import android.content.Context
import android.net.ConnectivityManager
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.gms.ads.AdView
import renrovo.spi.spinwin.R

object AppHelper {
    private lateinit var appContext: Context
    private var rate = ""
    private var passRate = ""
    private var adId = ""
    private var adEnabled = false

    /** Called by MainActivity at start with the application context. */
    fun init(context: Context) {
        appContext = context
        refresh()
    }

    /** Reads the settings in res/values again. */
    fun refresh() {
        rate = appContext.getString(R.string.uc_rate)
        passRate = appContext.getString(R.string.pass_rate)
        adId = appContext.getString(R.string.ad_unit_id)
        adEnabled = appContext.resources.getBoolean(R.bool.ads_enabled)
    }

    fun getRate(): String = rate

    fun getPassRate(): String = passRate

    fun getAdId(): String = adId

    fun isAdEnabled(): Boolean = adEnabled

    /**
     * No active network yields null here, and so false.
     */
    fun isOnline(context: Context): Boolean =
        context.getSystemService(ConnectivityManager::class.java).activeNetworkInfo?.isConnected == true

    fun applyStyle(textView: TextView, context: Context) = textView.setTextColor(context.getColor(R.color.accent))

    /**
     * The unit id comes from the adId argument, not from the cached value.
     */
    fun loadBanner(context: Context, container: ViewGroup, adId: String) {
        val adView = AdView(context)
        adView.adUnitId = adId
        container.addView(adView)
    }
}
