/*
 * Stand-in for the WMA API (JSR 120), only what Messenger calls: the operator's SMS billing
 * cannot be had here, and org.microemu.cldc.sms.Connection refuses every message.
 */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {

    String TEXT_MESSAGE = "text";

    Message newMessage(String type);

    void send(Message message) throws IOException;
}
