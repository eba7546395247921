/*
 * Keeps the user id and token in the private "session" preferences. apply writes in the
 * background; putting null removes a key, and logout clears both.
 */
package com.renrovo.ucpins.helper

import android.content.Context

/** The signed-in user's id and token. */
class SessionManager(context: Context) {
    private val prefs = context.getSharedPreferences("session", Context.MODE_PRIVATE)

    fun getUserId(): String? = prefs.getString("userId", null)

    fun setUserId(userId: String?) = prefs.edit().putString("userId", userId).apply()

    fun getToken(): String? = prefs.getString("token", null)

    fun setToken(token: String?) = prefs.edit().putString("token", token).apply()

    fun logout() = prefs.edit().clear().apply()
}
