/*
 * Acts as the single SDK receive listener: it hands each message and its int argument unchanged to
 * ImManager.handleReceivedMessage and returns that method's result.
 */
package com.calnotix.astraea.im;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

final class MessageReceiveListener implements RongIMClient.OnReceiveMessageListener {

    public static RongIMClient.OnReceiveMessageListener getInstance() {
        return INSTANCE;
    }

    private static final MessageReceiveListener INSTANCE = new MessageReceiveListener();

    private MessageReceiveListener() {
    }

    @Override
    public boolean onReceived(Message message, int i) {
        return ImManager.handleReceivedMessage(message, i);
    }
}
