/*
 * Gson fills each field from the JSON key of the same name, and a key that is absent leaves its
 * field null. All fields are strings, so status "0" or code "01" are compared as text.
 */
package com.renrovo.ucpins.model;

/** The reply to "login": a sign-in, or the fetch of an account's points. */
public class RechargeResponse {
    private String code;
    /**
     * LoginActivity accepts a sign-in only when this equals "0".
     */
    private String status;
    private String userId;
    private String token;
    private String point;
    private String balance;
    private String message;

    public String getCode() {
        return code;
    }

    public String getStatus() {
        return status;
    }

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    public String getPoint() {
        return point;
    }

    public String getBalance() {
        return balance;
    }

    public String getMessage() {
        return message;
    }
}
