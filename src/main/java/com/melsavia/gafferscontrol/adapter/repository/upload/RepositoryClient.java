/*
 * Posts JSON items to the repository over HTTP and returns the hash found in the answer's data.
 * post fetches a token lazily through the authenticator, which is given the private login method
 * so that it can pass credentials in and get the token back. send builds each request, and
 * readData checks the status and unwraps "data". The token is kept between calls and replaced
 * after a 401, after which the request is sent once more. Transport failures, interruption and any
 * status other than 200 or 201 become a ClientException.
 */
package com.melsavia.gafferscontrol.adapter.repository.upload;

import com.melsavia.gafferscontrol.adapter.repository.json.authentication.AuthenticationRequest;
import com.melsavia.gafferscontrol.adapter.repository.json.authentication.AuthenticationResponse;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.function.Function;

import org.json.JSONObject;

/**
 * Sends items to the remote repository as JSON, wrapped in a "data" object. It signs in through
 * the authenticator when it has no token yet, and again when the repository answers 401.
 */
public class RepositoryClient {

    private final HttpClient httpClient = HttpClient.newHttpClient();
    private final String baseUrl;
    /**
     * Given the login function, returns the bearer token to keep; the caller decides where the
     * credentials come from.
     */
    private final Function<Function<AuthenticationRequest, AuthenticationResponse>, String> authenticator;
    private String token;

    RepositoryClient(String baseUrl, Function<Function<AuthenticationRequest, AuthenticationResponse>, String> authenticator) {
        this.baseUrl = baseUrl;
        this.authenticator = authenticator;
    }

    /**
     * @return the hash the repository gives the stored item
     */
    public String post(String path, JSONObject item) {
        if (token == null) {
            token = authenticator.apply(this::login);
        }
        HttpResponse<String> response = send(path, item, token);
        // The retry after a 401 happens once. If the second answer is refused too, readData throws
        // with that status.
        if (response.statusCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
            token = authenticator.apply(this::login);
            response = send(path, item, token);
        }
        return readData(path, response).getString("hash");
    }

    private AuthenticationResponse login(AuthenticationRequest request) {
        // Login posts with a null bearer token, so no Authorization header is sent, and reads
        // data.access_token from the answer. A refused login throws before any token is stored.
        return new AuthenticationResponse(readData("v1/auth/login", send("v1/auth/login", request.toJson(), null)).getString("access_token"));
    }

    private JSONObject readData(String path, HttpResponse<String> response) {
        if (response.statusCode() != HttpURLConnection.HTTP_OK && response.statusCode() != HttpURLConnection.HTTP_CREATED) {
            throw new ClientException("The repository answered " + response.statusCode() + " to " + path + ": " + response.body());
        }
        // A 200 or 201 answer without a "data" object makes getJSONObject throw the JSON library's
        // exception, not a ClientException.
        return new JSONObject(response.body()).getJSONObject("data");
    }

    private HttpResponse<String> send(String path, JSONObject item, String bearerToken) {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(baseUrl + path))
                .header("Accept", "application/json")
                .header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(new JSONObject().put("data", item).toString()));
        if (bearerToken != null) {
            request.header("Authorization", "Bearer " + bearerToken);
        }
        try {
            return httpClient.send(request.build(), HttpResponse.BodyHandlers.ofString());
        } catch (IOException e) {
            throw new ClientException("Could not reach the repository at " + baseUrl, e);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that catching the exception cleared, so code further up
            // can still see it.
            Thread.currentThread().interrupt();
            throw new ClientException("Interrupted while sending to the repository", e);
        }
    }
}
