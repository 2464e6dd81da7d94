/*
 * Holds a sign-in name and password and turns them into the JSON body of a login request, sending
 * the name under the "email" key.
 */
package com.melsavia.gafferscontrol.adapter.repository.json.authentication;

import org.json.JSONObject;

public class AuthenticationRequest {

    private final String user;
    private final String password;

    public AuthenticationRequest(String user, String password) {
        this.user = user;
        this.password = password;
    }

    public JSONObject toJson() {
        return new JSONObject().put("email", user).put("password", password);
    }
}
