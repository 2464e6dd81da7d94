package com.melsavia.gafferscontrol.adapter.repository.upload;

/**
 * A request to the remote repository that failed or was refused.
 */
public class ClientException extends RuntimeException {

    public ClientException(String message) {
        super(message);
    }

    public ClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
