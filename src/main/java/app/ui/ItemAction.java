/*
 * Three item actions, declared in the order Normal, Delete, Cancel.
 */
package app.ui;

public enum ItemAction {
    Normal,
    Delete,
    Cancel;
}
