package com.jalmero.vdpfilemanager.model;

import de.greenrobot.event.EventBus;

/**
 * Posts events to the default event bus. Subscribers get them by method name, for example
 * onEventMainThread(SomeEvent) on the main thread.
 */
public class Bus {

    public static void post(Object event) {
        EventBus.getDefault().post(event);
    }
}
