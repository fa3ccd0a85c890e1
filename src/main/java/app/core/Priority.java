/*
 * Contract for objects that expose a single integer through value().
 */
package app.core;

public interface Priority {
    public int value();

}
