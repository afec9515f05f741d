/*
 * Declares an empty abstract type with no members and no behaviour.
 */
package app.ui;

public abstract class PopupBase {}
