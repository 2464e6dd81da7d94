/*
 * Carries the access token read from a login answer; the repository client builds it and hands it
 * to the authenticator.
 */
package com.melsavia.gafferscontrol.adapter.repository.json.authentication;

public class AuthenticationResponse {

    private final String accessToken;

    public AuthenticationResponse(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
