/*
 * Builds a function that turns a caller-supplied authentication call into an access token by
 * asking for credentials in the JavaFX login popup, retrying until the call succeeds. The last
 * entered username and password are kept in static fields and prefill the next popup for every use
 * of the function.
 */
package com.melsavia.gafferscontrol.tools;

import com.melsavia.gafferscontrol.adapter.repository.json.authentication.AuthenticationRequest;
import com.melsavia.gafferscontrol.adapter.repository.json.authentication.AuthenticationResponse;
import com.melsavia.gafferscontrol.adapter.repository.upload.ClientException;
import com.melsavia.gafferscontrol.adapters.gui.wizard.LoginPopup;

import java.util.Optional;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.function.Function;

import javafx.application.Platform;
import javafx.util.Pair;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoginModalHandler {
    private static final Logger logger = LoggerFactory.getLogger(LoginModalHandler.class);

    private static String username = "userName";
    private static String password = "";

    /**
     * The returned function blocks its caller while the popup runs on the JavaFX thread, so it
     * must be applied off that thread. Cancelling throws a RuntimeException, and a ClientException
     * from the authentication call is logged before the popup shows again. An interrupt or a popup
     * failure is wrapped in a RuntimeException and rethrown.
     */
    public static Function<Function<AuthenticationRequest, AuthenticationResponse>, String> authenticate() {
        return authenticate -> {
            while(true) {
                FutureTask<Optional<Pair<String, String>>> loginPopupTask = new FutureTask<>(
                        () -> LoginPopup.showLoginWizard(new Pair<>(username, password))
                );
                Platform.runLater(loginPopupTask);

                try {
                    Optional<Pair<String, String>> result = loginPopupTask.get();
                    if(!result.isPresent()) {
                        logger.error("Failed to retrieve user/password from login popup");
                        throw new RuntimeException("Cancel pressed");
                    }

                    // The fields are updated before the call is tried, so a failed attempt still
                    // prefills the retry with what was entered.
                    username = result.get().getKey();
                    password = result.get().getValue();
                    AuthenticationRequest req = new AuthenticationRequest(username, password);
                    return authenticate.apply(req).getAccessToken();
                } catch (ClientException ce) {
                    logger.error("Exception when authenticating with the repository", ce);
                    logger.debug("Retrying authentication...");
                } catch (InterruptedException | ExecutionException e) {
                    throw new RuntimeException(e);
                }
            }
        };
    }
}
