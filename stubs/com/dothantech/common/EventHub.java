// Stand-in for the printer maker's com.dothantech.common.EventHub (not on Maven Central): the event type.
package com.dothantech.common;

public final class EventHub {
    public interface Event {
    }
}
