// Stand-in for the printer maker's com.dothantech.common.Messenger (not on Maven Central): a message event.
package com.dothantech.common;

public final class Messenger {
    public interface Message extends EventHub.Event {
    }
}
