/*
 * Sends JSON requests over HTTP to a REST API with a bearer token. It recovers from a 401 by first
 * posting to a refresh endpoint, and if that gets a 401 or 502, by asking the user for credentials
 * in a login popup on the JavaFX thread and posting them to a login endpoint. The state field
 * carries over between requestData calls and decides which of the three requests is built next.
 * Each new token is kept in the field and also saved to preferences, and bodies are written and
 * read as single JSON objects.
 */
package com.melsavia.gafferscontrol.tools;

import com.melsavia.gafferscontrol.GaffersPreferences;
import com.melsavia.gafferscontrol.adapters.gui.wizard.LoginPopup;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Optional;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import javafx.application.Platform;
import javafx.util.Pair;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ApiConnection {
    private static final Logger logger = LoggerFactory.getLogger(ApiConnection.class);
    /**
     * Persists across requestData calls, so a call that ends in REFRESH or LOGIN makes the next
     * call start there rather than at the caller's request.
     */
    private NextRequest state = NextRequest.TARGET;

    private String baseUrl;
    private String bearerToken;
    private String username;
    /**
     * Starts empty until the popup supplies a value; the popup is prefilled with this and the
     * username.
     */
    private String password = "";

    private enum NextRequest {
        LOGIN,
        REFRESH,
        TARGET
    }

    /**
     * Pairs a parsed body with its HTTP status; as an inner class, each instance holds a reference
     * to its ApiConnection.
     */
    public class ApiResult {
        public final JSONObject responseData;
        public final int responseCode;

        public ApiResult(JSONObject responseData, int responseCode) {
            this.responseData = responseData;
            this.responseCode = responseCode;
        }
    }

    public ApiConnection(String token, String baseUrl, String login) {
        bearerToken = token;
        this.baseUrl = baseUrl;
        this.username = login;
    }

    public String getBearerToken() {
        return bearerToken;
    }
    /**
     * Later constructRequest calls use the new token, and it is written to the RepoToken
     * preference and synced right away; the assert is checked only when assertions are enabled.
     */
    public void setBearerToken(String value) {
        assert value != null;
        this.bearerToken = value;

        GaffersPreferences.preferences.put("RepoToken", value);
        GaffersPreferences.sync();
    }

    /**
     * Joins baseUrl and subUrl by plain concatenation, so baseUrl must end with a slash for paths
     * such as v1/auth/login; a base ending in api/ gives api/v1/auth/login.
     */
    public HttpURLConnection constructRequest(String method, String subUrl) throws IOException {
        URL url = new URL(baseUrl + subUrl);
        logger.debug("Constructing {} request to {}", method, url);
        HttpURLConnection request = (HttpURLConnection) url.openConnection();
        request.setDoInput(true);
        request.setRequestMethod(method);
        // With redirects not followed, a 3xx reaches requestData as an unexpected code.
        request.setInstanceFollowRedirects(false);

        request.setRequestProperty("Accept", "application/json");

        request.setRequestProperty("Content-Type", "application/json");
        // The token is read when the request is built, so a request built before setBearerToken
        // carries the old token.
        request.setRequestProperty("Authorization", "Bearer " + bearerToken);

        return request;
    }

    /**
     * Loops until the TARGET request gets 200 or 201 and returns its parsed body. A successful
     * refresh or login stores the token and goes back to TARGET, a 502 to a refresh goes on to
     * LOGIN, and other codes return null. For example, TARGET 401, REFRESH 401, LOGIN 200,
     * TARGET 200 takes four round trips and returns the fourth body.
     */
    public JSONObject requestData(String method, String subUrl, JSONObject jsonData) {
        HttpURLConnection request = null;
        try {
            while(true) {
                logger.debug("while true loop");
                // Use api login if token is empty
                if (bearerToken.isEmpty()) {
                    state = NextRequest.LOGIN;
                }

                switch(state) {
                    case LOGIN:
                        logger.debug("[API] CONSTRUCT API LOGIN REQUEST");
                        request = createAuthTokenRequest();
                        // Null means the user cancelled the popup or it failed, and state stays
                        // LOGIN for the next call.
                        if(request == null) { return null; }
                        break;
                    case REFRESH:
                        logger.debug("[API] CONSTRUCT TOKEN REFRESH REQUEST");
                        request = constructRequest("POST", "v1/auth/refresh");
                        break;
                    case TARGET:
                        logger.debug("[API] CONSTRUCT USER REQUEST");
                        request = constructRequest(method, subUrl);
                        if (jsonData != null) {
                            logger.debug("Writing json: {}", jsonData);
                            // The body has to be written before getResponseCode below sends the
                            // request, because the output stream cannot be opened after the
                            // connection is made.
                            writeJson(request, jsonData);
                        }
                        break;
                    default:
                        throw new RuntimeException("INVALID STATE");
                }

                logger.debug("[API] > " + request.getRequestMethod() + " : " + request.getURL());
                int responseCode = request.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    logger.debug("[API] > response code 401: Unauthorized");
                    // A 401 while in LOGIN leaves state unchanged, so the next pass shows the
                    // popup again.
                    if (state == NextRequest.TARGET) {
                        state = NextRequest.REFRESH;
                    } else if (state == NextRequest.REFRESH) {
                        state = NextRequest.LOGIN;
                    }
                } else if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_CREATED) {
                    logger.debug("[API] > response code 200/201: OK/Created");
                    logger.debug("Response: {}", request.getResponseMessage());
                    switch(state) {
                        case LOGIN: // intentional fallthrough
                        case REFRESH:
                            JSONObject responseJson = readJson(request);
                            // Both login and refresh responses must carry the token at
                            // data.access_token; a missing key throws JSONException, which is not
                            // an IOException and so escapes this method.
                            setBearerToken(responseJson
                                    .getJSONObject("data")
                                    .getString("access_token"));
                            logger.debug("[API] > api login successful");
                            logger.debug("[API] > new token received");
                            state = NextRequest.TARGET;
                            break;
                        case TARGET:
                            logger.debug("[API] > api request successful");
                            return readJson(request);
                        default:
                            throw new RuntimeException("INVALID STATE");
                    }
                } else if (responseCode == 422) { // validation error
                    logger.debug("[API] > response code 422: Validation error");
                    logger.debug("[API] > {}", readJsonError(request).toString());
                    if (jsonData != null) {
                        logger.debug("[API] > Json request was: \n {}", jsonData.toString(4));
                    }
                    return null;
                } else if (responseCode == HttpURLConnection.HTTP_BAD_GATEWAY && state == NextRequest.REFRESH) { // token invalid -> try with username/pw instead
                    logger.debug("[API] > response code 502: Bad Gateway (Token Invalid)");
                    state = NextRequest.LOGIN;
                } else {
                    logger.debug("[API] > Unexpected HTTP response code: {}", responseCode);
                    logger.debug("[API] > {}", readJsonError(request).toString());
                    return null;
                }
            }

        } catch (IOException e) {
            // Only I/O failures are caught here; the connection is dropped and null is returned.
            logger.error("Failure in sending the request", e);
            if (request != null) {
                logger.error("Disconnecting from url {}", request.getURL());
                request.disconnect();
            }
        }

        return null;
    }

    /**
     * Blocks the calling thread until the popup queued on the JavaFX thread returns, so it must
     * not be called from that thread, where get would wait on a task queued behind itself.
     */
    public HttpURLConnection createAuthTokenRequest() throws IOException {
        // ask user for user/password
        do {
            try {
                FutureTask<Optional<Pair<String, String>>> loginPopupTask = new FutureTask<>(
                        () -> LoginPopup.showLoginWizard(new Pair<>(username, password))
                );
                Platform.runLater(loginPopupTask);

                Optional<Pair<String, String>> result = loginPopupTask.get();
                // An empty result means cancel, and the null return makes requestData return null
                // too.
                if(!result.isPresent()) {
                    return null;
                }

                username = result.get().getKey();
                password = result.get().getValue();
                // Only the login name is saved to preferences, without a sync; the password stays
                // in the field.
                GaffersPreferences.preferences.put("RepoLogin", username);
            } catch (InterruptedException | ExecutionException e) {
                // An interrupt or a popup failure ends the sign-in as a cancel does, and the
                // interrupt stays set for the caller.
                logger.error("Exception in creating the auth token request", e);
                if (e instanceof InterruptedException) {
                    Thread.currentThread().interrupt();
                }
                return null;
            }
        } while(username.equals("") || password.equals(""));

        // generate json
        JSONObject loginJson = new JSONObject();
        loginJson.put("email", username);
        loginJson.put("password", password);

        // construct request object
        HttpURLConnection request = constructRequest("POST", "v1/auth/login");

        JSONObject wrapperJson = new JSONObject();
        // The login body has the form {"data":{"email":...,"password":...}}.
        wrapperJson.put("data", loginJson);
        writeJson(request, wrapperJson);

        return request;
    }

    public void writeJson(HttpURLConnection request, JSONObject jsonContent) throws IOException {
        // Must run before the connection is made; the JSON text goes out as UTF-8.
        request.setDoOutput(true);
        DataOutputStream out = new DataOutputStream(request.getOutputStream());
        out.write(jsonContent.toString().getBytes(StandardCharsets.UTF_8));
        out.flush();
        out.close();
    }

    public JSONObject readJson(HttpURLConnection request) throws IOException {
        return readJsonStream(request.getInputStream());
    }

    /**
     * Read only to be logged: an error without a body, or with one that is not JSON, gives an
     * empty object.
     */
    public JSONObject readJsonError(HttpURLConnection request) throws IOException {
        InputStream errorStream = request.getErrorStream();
        if (errorStream == null) {
            return new JSONObject();
        }
        try {
            return readJsonStream(errorStream);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /**
     * Joins lines with no separator, which leaves JSON meaning unchanged since newlines there are
     * only whitespace; bytes are decoded as UTF-8.
     */
    private JSONObject readJsonStream(InputStream inputStream) throws IOException {
        BufferedReader in = new BufferedReader(
                new InputStreamReader(inputStream, StandardCharsets.UTF_8));
        String inputLine;
        StringBuilder response = new StringBuilder();

        while ((inputLine = in.readLine()) != null) {
            response.append(inputLine);
        }
        in.close();

        JSONTokener tokener = new JSONTokener(response.toString());

        try {
            return new JSONObject(tokener);
        } catch(JSONException e) {
            logger.debug(response.toString());
            e.printStackTrace();
            throw e;
        }
    }


}
