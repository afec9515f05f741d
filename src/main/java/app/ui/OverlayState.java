/*
 * Overlay state: Unknown until the first show or hide, then Show or Hide.
 */
package app.ui;

public enum OverlayState {
    Unknown,
    Show,
    Hide;
}
