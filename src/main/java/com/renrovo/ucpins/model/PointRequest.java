/*
 * JSON body for points: the session's user id, phone and token plus the amount, each under its
 * field name; Gson omits any field left null.
 */
package com.renrovo.ucpins.model;

public class PointRequest {
    private String userId;
    private String phone;
    private String token;
    private String amount;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }
}
