package com.teldalin.astraealib.util;

import com.hwangjr.rxbus.Bus;
import com.hwangjr.rxbus.RxBus;

/**
 * The app's one event bus. Subscribers use {@code @Subscribe(thread = EventThread.MAIN_THREAD)},
 * so events may be posted from any thread.
 */
public class BusProvider {

    public static Bus getInstance() {
        return RxBus.get();
    }
}
