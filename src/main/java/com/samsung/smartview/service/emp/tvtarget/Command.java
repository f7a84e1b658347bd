/*
 * Operations of the TV target plugin, each tied to the api name used in requests and replies.
 */
package com.samsung.smartview.service.emp.tvtarget;

import com.samsung.smartview.service.emp.message.OperationType;

import java.util.HashMap;
import java.util.Map;

public enum Command implements OperationType {

    GET_TARGET_LOCATION("GetTargetLocation"),
    ;

    private static final Map<String, Command> byName = new HashMap<>();
    static {
        // This runs after all constants exist. fromApiName returns null for any name not in the
        // map, such as an unknown api.
        for (Command command : Command.values()) {
            byName.put(command.getName(), command);
        }
    }

    public static Command fromApiName(String name) {
        return byName.get(name);
    }

    private final String apiName;

    Command(String name) {
        this.apiName = name;
    }

    @Override
    public String getName() {
        return apiName;
    }

}
