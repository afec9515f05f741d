/*
 * Single no-argument callback; SwitchClickListener calls onAction after storing a switch's new
 * value.
 */
package app.ui;

public interface ActionCallback {
    void onAction();
}
