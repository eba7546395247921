/*
 * Launch screen that routes to MainActivity either at once or after sign-in. The typed phone goes
 * into a LoginRequest and is posted to login. A reply with status "0" puts the user id and token
 * into SessionManager and the phone into SessionStore. Only then is MainActivity opened, and this
 * screen is finished.
 */
package com.renrovo.ucpins.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.Toast
import com.renrovo.ucpins.api.ApiService
import com.renrovo.ucpins.helper.SessionManager
import com.renrovo.ucpins.helper.SessionStore
import com.renrovo.ucpins.model.LoginRequest
import com.renrovo.ucpins.model.RechargeResponse
import com.renrovo.ucpins.network.Call
import com.renrovo.ucpins.network.Callback
import com.renrovo.ucpins.network.Response
import renrovo.spi.spinwin.R

/** The launcher: signs in with a phone, or opens MainActivity at once when a session is saved. */
class LoginActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val session = SessionManager(this)
        // Only the user id decides here; a saved token is not checked.
        if (session.getUserId() != null) {
            openMain()
            return
        }
        // The layout is set only after the check, so a saved session never shows the login form.
        setContentView(R.layout.activity_login)
        val phoneInput = findViewById<EditText>(R.id.edt_phone)
        findViewById<View>(R.id.btn_login).setOnClickListener {
            val phone = phoneInput.text.toString()
            // Only a zero-length phone is refused; a phone of spaces is sent as typed.
            if (phone.isEmpty()) {
                Toast.makeText(this, R.string.enter_phone, Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            val request = LoginRequest()
            request.setPhone(phone)
            ApiService.create(this).login(request).enqueue(object : Callback<RechargeResponse> {
                override fun onResponse(call: Call<RechargeResponse>, response: Response<RechargeResponse>) {
                    val body = response.body()
                    // A null body, which Retrofit gives for a non-2xx reply, or any status other
                    // than "0", leaves the screen unchanged with no message.
                    if (body != null && body.getStatus() == "0") {
                        session.setUserId(body.getUserId())
                        session.setToken(body.getToken())
                        SessionStore(this@LoginActivity).setPhone(phone)
                        openMain()
                    }
                }

                override fun onFailure(call: Call<RechargeResponse>, t: Throwable) {}
            })
        }
    }

    private fun openMain() {
        startActivity(Intent(this, MainActivity::class.java))
        // Finishing drops this screen, so Back from MainActivity does not return to it.
        finish()
    }
}
