/*
 * Builds repository clients for callers outside the package, because the client's constructor is
 * package-private. The base URL and the authenticator are passed through unchanged.
 */
package com.melsavia.gafferscontrol.adapter.repository.upload;

import com.melsavia.gafferscontrol.adapter.repository.json.authentication.AuthenticationRequest;
import com.melsavia.gafferscontrol.adapter.repository.json.authentication.AuthenticationResponse;

import java.util.function.Function;

public class RepositoryClientFactory {

    private RepositoryClientFactory() {
    }

    public static RepositoryClient create(String baseUrl, Function<Function<AuthenticationRequest, AuthenticationResponse>, String> authenticator) {
        return new RepositoryClient(baseUrl, authenticator);
    }
}
