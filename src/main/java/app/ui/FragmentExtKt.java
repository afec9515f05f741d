/*
 * Static helpers that swap or drop a fragment in a HostActivity through its support fragment
 * manager, each in a single transaction committed immediately. replaceFragmentIn takes the
 * container id from a view and delegates to replaceFragment. Replacement uses a plain commit,
 * which throws if the activity has already saved its state. Removal uses commitAllowingStateLoss,
 * so it still goes through in that case.
 */
package app.ui;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import kotlin.jvm.internal.Intrinsics;

public abstract class FragmentExtKt {
    /**
     * Replaces the existing fragment in the activity's supportFragmentManager.
     *
     * @param fragment        The fragment to show
     * @param containerViewId The view id of the container view
     */
    public static final void replaceFragment(HostActivity $this$replaceFragment, Fragment fragment, int containerViewId) {
      Intrinsics.checkNotNullParameter($this$replaceFragment, "<this>");
      Intrinsics.checkNotNullParameter(fragment, "fragment");
        MathUtilsKt.noOp($this$replaceFragment, containerViewId != 0);
        FragmentTransaction transaction = $this$replaceFragment.getSupportFragmentManager().beginTransaction();
      Intrinsics.checkNotNullExpressionValue(transaction, "supportFragmentManager.beginTransaction()");
        // Replace removes whatever fragments the container already holds and then adds this one,
        // all in one transaction.
        transaction.replace(containerViewId, fragment);
        transaction.commit();
    }

    public static final void replaceFragmentIn(HostActivity $this$replaceFragmentIn, Fragment fragment, View pv) {
      Intrinsics.checkNotNullParameter($this$replaceFragmentIn, "<this>");
      Intrinsics.checkNotNullParameter(fragment, "fragment");
      Intrinsics.checkNotNullParameter(pv, "pv");
        // Only pv's id is used; the view itself is not touched.
        replaceFragment($this$replaceFragmentIn, fragment, pv.getId());
    }

    public static final void removeFragment(HostActivity $this$removeFragment, Fragment fragment) {
      Intrinsics.checkNotNullParameter($this$removeFragment, "<this>");
      Intrinsics.checkNotNullParameter(fragment, "fragment");
        FragmentTransaction transaction = $this$removeFragment.getSupportFragmentManager().beginTransaction();
      Intrinsics.checkNotNullExpressionValue(transaction, "supportFragmentManager.beginTransaction()");
        transaction.remove(fragment);
        // The removal is applied even after state is saved, but it may be missing if that saved
        // state is later restored.
        transaction.commitAllowingStateLoss();
    }
}
