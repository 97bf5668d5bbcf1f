/*
 * Stand-in for the phone's messaging API (JSR 120), which no served package holds: only the
 * members the game calls.
 */
package javax.wireless.messaging;

public interface TextMessage extends Message {
    void setPayloadText(String data);
}
