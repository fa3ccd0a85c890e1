/*
 * An EventListener whose onEvent ignores every status and extra.
 */
package printer;

public final class EmptyStateListener implements Printer.EventListener {
    @Override
    public final void onEvent(Printer.CallbackStatus status, Object extra){}
}
