package com.calnotix.astraea.common.event;

/**
 * Posted on the bus when the account was signed in elsewhere; open screens close on it.
 */
public class UserKickOffEvent {
}
