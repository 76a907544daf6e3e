// Stand-in for React Native's DeviceEventManagerModule: only the emitter type that MainActivity
// declares. Nothing calls it.
package com.facebook.react.modules.core;

public class DeviceEventManagerModule {

    /**
     * Lacks emit(String, Object), which React Native declares.
     */
    public interface RCTDeviceEventEmitter {
    }
}
