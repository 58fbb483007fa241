package jni;

import app.device.DeviceInfo;

/**
 * Loads the native streaming client before any of its natives is used. The device list names the
 * library per SDK; without an entry the default library is loaded.
 */
public class NativeBase {
    static final String DEFAULT_LIBRARY = "gcclient";

    static {
        String name = DeviceInfo.getLibName();
        System.loadLibrary(name != null ? name : DEFAULT_LIBRARY);
    }
}
