/*
 * Inflates the loading layout as a child fragment's view. attachToRoot is false because the
 * fragment manager adds the returned view to the container itself.
 */
package com.dalvizo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.dalvizo.talkdict.R;

/** Child fragment of the older list and page fragments that shows a spinner while they load. */
public final class LoadingFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_loading, container, false);
    }
}
