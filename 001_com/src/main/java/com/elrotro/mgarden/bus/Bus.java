/*
 * Forwards each posted event to EventBus's default instance and its subscribers.
 */
package com.elrotro.mgarden.bus;

import org.greenrobot.eventbus.EventBus;

/**
 * 应用内事件总线
 */
public class Bus {

    public static void post(Object event) {
        EventBus.getDefault().post(event);
    }
}
