/*
 * Stand-in for the WMA API (JSR 120), only what Messenger calls: the operator's SMS billing
 * cannot be had here, and org.microemu.cldc.sms.Connection refuses every message.
 */
package javax.wireless.messaging;

public interface TextMessage extends Message {

    void setPayloadText(String data);
}
