package com.renrovo.ucpins.helper

import android.content.Context

/** The user's phone, and whether the ad has been shown. */
class SessionStore(context: Context) {
    private val prefs = context.getSharedPreferences("store", Context.MODE_PRIVATE)

    fun getPhone(): String? = prefs.getString("phone", null)

    fun setPhone(phone: String?) = prefs.edit().putString("phone", phone).apply()

    fun setAdShown(shown: Boolean) = prefs.edit().putBoolean("adShown", shown).apply()
}
