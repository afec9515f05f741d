/*
 * Builds a popup whose content is a SettingsFragment inside a FragmentContainerView, shown over a
 * dim layer, with a 300 by 400 size converted through dpToPx. The page that opens it reaches the
 * fragment through settingsFragment. show refreshes the fragment's rows before the popup appears
 * at the default anchor.
 */
package com.dalvizo;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;

import app.ui.FragmentContainerView;
import app.ui.HostActivity;
import app.ui.MathUtilsKt;
import app.ui.PopupView;

/**
 * Popup holding a settings list (the options of an older page). The page sets itself as the
 * list's listener; the list is reloaded from it on every show.
 */
public final class InfoPopup extends PopupView {

    public InfoPopup(HostActivity act, ViewGroup parent) {
        super(act, parent, new FragmentContainerView(act, new SettingsFragment()));
        // Alpha 128 of 255 makes the black dim layer about half opaque.
        getDimView().setBackground(new ColorDrawable(Color.argb(128, 0, 0, 0)));
        getContentView().setBackgroundColor(Color.WHITE);
        setPopupSize(MathUtilsKt.dpToPx(300), MathUtilsKt.dpToPx(400));
        // A tap outside the list closes it; taps on the list stay there.
        getDimView().setOnClickListener(view -> hide());
        getContentView().setOnClickListener(view -> { });
    }

    public final SettingsFragment settingsFragment() {
        // Both casts hold only because the constructor wrapped a SettingsFragment in a
        // FragmentContainerView; any other content view would throw ClassCastException.
        return (SettingsFragment) ((FragmentContainerView) getContentView()).getFragment();
    }

    public final boolean isClosed() {
        return isHidden();
    }

    @Override
    public void show() {
        settingsFragment().reload();
        showFrom(getDefaultAnchor(), null, null);
    }
}
