/* Stand-in for the Parse Android SDK (not served): the automatic, anonymous user of this device. */
package com.parse;

public class ParseUser extends ParseObject {
    private static ParseUser current;

    private ParseUser() {
        super("_User");
    }

    /**
     * Saves a new user row each process, unlike the SDK, which keeps its user.
     */
    public static void enableAutomaticUser() {
        if (current == null) {
            current = new ParseUser();
            current.saveInBackground();
        }
    }

    public static ParseUser getCurrentUser() {
        return current;
    }
}
