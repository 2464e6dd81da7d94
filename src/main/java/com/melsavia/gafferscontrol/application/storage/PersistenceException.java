/*
 * Thrown when the local store cannot read or write an item.
 */
package com.melsavia.gafferscontrol.application.storage;

public class PersistenceException extends RuntimeException {

    public PersistenceException(String message) {
        super(message);
    }

    public PersistenceException(String message, Throwable cause) {
        super(message, cause);
    }
}
