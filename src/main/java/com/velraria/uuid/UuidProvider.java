/*
 * Every constructor and method here throws a RuntimeException with the message "Stub!", so no
 * instance can be built and none of the UUID methods returns a value.
 */
package com.velraria.uuid;

import android.content.Context;
import android.os.Handler;

import com.velraria.info.DeviceDescriptor;

import java.util.UUID;

public class UuidProvider {
    public UuidProvider(Context context, Handler persistHandler) {
        throw new RuntimeException("Stub!");
    }

    public void init() { throw new RuntimeException("Stub!"); }

    public UUID getUuid() { throw new RuntimeException("Stub!"); }

    public UUID resolveUuid(UUID uuid) { throw new RuntimeException("Stub!"); }

    public UUID createUuid(DeviceDescriptor deviceDescriptor, boolean forced) {
        throw new RuntimeException("Stub!");
    }
}
