/*
 * Declares a contract only: implementers report whether they are hidden and redo their layout on
 * demand, and a Listener receives the panel itself on each open and close.
 */
package app.ui;

/**
 * A panel shown over the host's container, as the player sees it: it can be asked whether it is
 * hidden and be placed again, and it reports opening and closing to its listener.
 */
public interface OverlayPanel {
    boolean isHidden();

    void relayout();

    interface Listener {
        void onPanelOpened(OverlayPanel panel);

        void onPanelClosed(OverlayPanel panel);
    }
}
