/*
 * Login JSON body; Gson leaves out whichever field is still null.
 */
package com.renrovo.ucpins.model;

public class LoginRequest {
    private String userId;
    private String phone;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
