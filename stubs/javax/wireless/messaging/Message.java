/*
 * Stand-in for the phone's messaging API (JSR 120), which no served package holds: only the
 * members the game calls. No connection for sms:// exists here, so Connector.open refuses it.
 */
package javax.wireless.messaging;

public interface Message {
}
