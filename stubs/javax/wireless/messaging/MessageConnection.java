/*
 * Stand-in for the phone's messaging API (JSR 120), which no served package holds: only the
 * members the game calls. No connection for sms:// exists here, so Connector.open refuses it
 * and an order always answers unpaid.
 */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {
    Message newMessage(String type);

    void send(Message msg) throws IOException;
}
