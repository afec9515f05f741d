/*
 * Declares one callback, onDismiss, that takes no arguments and returns nothing.
 */
package app.ui;

public abstract interface Dismissable {
  void onDismiss();

}
