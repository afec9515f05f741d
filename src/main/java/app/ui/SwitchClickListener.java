/*
 * Click handler for a settings switch row: it retints the switch for its new state, reports the
 * value to the adapter's item source, records it as the row's "default" and then fires the
 * adapter's action callback.
 */
package app.ui;

import android.view.View;

import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;

public final class SwitchClickListener implements View.OnClickListener {
    final RecyclerView.ViewHolder $holder;
    final String $key;
    final ArrayMap $values;
    final OptionsFragment.SettingsAdapter this$0;

    SwitchClickListener(RecyclerView.ViewHolder holder, OptionsFragment.SettingsAdapter settingsAdapter, String key, ArrayMap values) {
        this.$holder = holder;
        this.this$0 = settingsAdapter;
        this.$key = key;
        this.$values = values;
    }

    @Override
    public void onClick(View v) {
        Intrinsics.checkNotNullParameter(v, "v");
        // A Switch toggles itself before its click listener runs, so isChecked here already
        // reflects the new state and the tint matches it.
        SwitchTintKt.tintSwitch(((OptionsFragment.SettingsAdapter.SwitchHolder) this.$holder).get_switch());
        boolean checked = ((OptionsFragment.SettingsAdapter.SwitchHolder) this.$holder).get_switch().isChecked();
        OptionsFragment.ItemSource itemSource = OptionsFragment.SettingsAdapter.getItemSource(this.this$0);
        if (itemSource != null) {
            // The item source is called before "default" is updated, so it still sees the previous
            // value in values.
            itemSource.onValueChanged(this.$key, Boolean.valueOf(checked), this.$values);
        }
        this.$values.put("default", Boolean.valueOf(checked));
        ActionCallback actionCallback = OptionsFragment.SettingsAdapter.getActionCallback(this.this$0);
        if (actionCallback != null) {
            actionCallback.onAction();
        }
    }
}
