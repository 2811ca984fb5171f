/*
 * Stand-in for com.taigu.framework.eventbus.BusProvider of the app's outside framework, which
 * can't be had: the app's one event bus, greenrobot EventBus 3.2.0.
 */
package com.taigu.framework.eventbus;

import org.greenrobot.eventbus.EventBus;

public class BusProvider {

    public static EventBus getInstance() {
        return EventBus.getDefault();
    }
}
