/*
 * Forwards to NavigationUI.navigateUp with the drawer layout and controller swapped into that
 * call's order, returning its result.
 */
package androidx.navigation.ui;

import androidx.drawerlayout.widget.DrawerLayout;

import androidx.navigation.NavController;

public final class DrawerLayoutKt {
    public static final boolean navigateUp(DrawerLayout layout, NavController navController) {
        return NavigationUI.navigateUp(navController, layout);
    }
}
