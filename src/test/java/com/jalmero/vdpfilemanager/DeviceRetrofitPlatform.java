package com.jalmero.vdpfilemanager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Constructor;

/**
 * Retrofit tells the device from a JVM by java.vm.name: on the device ("Dalvik") it hands
 * enqueue's callbacks to the main looper, on a JVM it runs them on OkHttp's thread. Here it
 * runs as on the device.
 */
@Implements(className = "retrofit2.Platform", isInAndroidSdk = false)
public class DeviceRetrofitPlatform {
    @Implementation
    protected static Object get() throws ReflectiveOperationException {
        Constructor<?> android = Class.forName("retrofit2.Platform$Android").getDeclaredConstructor();
        android.setAccessible(true);
        return android.newInstance();
    }
}
