// Stand-in for the printer maker's com.dothantech.common.Notifier (not on Maven Central): a listener event.
package com.dothantech.common;

public final class Notifier {
    public interface Listener extends EventHub.Event {
    }
}
