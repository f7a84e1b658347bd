/* Stand-in for the Parse Android SDK (not served): the error a query or save reports. */
package com.parse;

public class ParseException extends Exception {
    /**
     * Takes only a message; the SDK's ParseException also carries an int code.
     */
    public ParseException(String message) {
        super(message);
    }
}
