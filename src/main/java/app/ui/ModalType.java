/*
 * Closed set of modal kinds; None comes first, with ordinal zero.
 */
package app.ui;

public enum ModalType {
    None,
    Root,
    Cancel,
    Done
}
