/*
 * Thrown when an entity breaks one or more validation rules; carries every collected message.
 */
package com.melsavia.gafferscontrol.application.validation;

import java.util.List;

public class ValidationException extends RuntimeException {

    private final List<String> validationErrors;

    public ValidationException(String message, List<String> validationErrors) {
        super(message + ": " + validationErrors);
        this.validationErrors = validationErrors;
    }

    public List<String> getValidationErrors() {
        return validationErrors;
    }
}
