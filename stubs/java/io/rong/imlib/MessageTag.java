// Stand-in for RongCloud's IM SDK 2.x (io.rong.imlib.MessageTag): names a message type on the wire.
package io.rong.imlib;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * value is the type name both sides register. flag bits: 1 = the message is stored in its
 * conversation, 2 = a received one raises the unread count (so 0 = command, 3 = chat message).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface MessageTag {
    String value();

    int flag();
}
