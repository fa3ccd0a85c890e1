// Stand-in for the printer maker's com.dothantech.common.MessageOwner (not on Maven Central): whoever
// receives a thread's messages.
package com.dothantech.common;

public interface MessageOwner {
}
