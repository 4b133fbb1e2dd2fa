package com.calnotix.astraea.common.event;

/**
 * Posted when the server has started a random-match chat: the price per unit and both sides'
 * balances.
 */
public class ChatStartEvent {
    public long unitPrice;
    public long callerBalance;
    public long calleeBalance;
}
