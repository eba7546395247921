/*
 * Reply to points; Gson fills message from the matching JSON key.
 */
package com.renrovo.ucpins.model;

public class PointResponse {
    private String message;

    public String getMessage() {
        return message;
    }
}
