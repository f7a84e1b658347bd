/* Stand-in for the Parse Android SDK (not served): this install, with an id kept in the local backend. */
package com.parse;

import java.util.UUID;

public class ParseInstallation extends ParseObject {
    private static ParseInstallation current;

    private ParseInstallation() {
        super("_Installation");
    }

    public static synchronized ParseInstallation getCurrentInstallation() {
        if (current == null) {
            current = new ParseInstallation();
            synchronized (all) {
                for (ParseObject o : all) {
                    if (o.className.equals("_Installation")) {
                        current.put("installationId", o.getString("installationId"));
                    }
                }
            }
            if (current.getString("installationId") == null) {
                current.put("installationId", UUID.randomUUID().toString());
            }
        }
        return current;
    }

    public String getInstallationId() {
        return getString("installationId");
    }
}
