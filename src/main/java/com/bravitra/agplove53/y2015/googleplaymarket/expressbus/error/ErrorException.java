/*
 * Checked exception whose message carries an error code that ErrorMessages turns into display
 * text.
 */
package com.bravitra.agplove53.y2015.googleplaymarket.expressbus.error;

public class ErrorException extends Exception {
    private static final long serialVersionUID = 1L;

    public ErrorException(String message) {
        super(message);
    }
}
