/*
 * Click handler for a preset-value button on a slider settings row: it turns the button's label
 * into a number, reports it to the item source, then updates the row's value text, slider and
 * stored "default".
 */
package app.ui;

import android.view.View;
import android.widget.Button;

import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;

public final class ValueClickListener implements View.OnClickListener {
    final double $defaultValue;
    final RecyclerView.ViewHolder $holder;
    final String $key;
    final ArrayMap $values;
    final OptionsFragment.SettingsAdapter this$0;

    ValueClickListener(double defaultValue, OptionsFragment.SettingsAdapter settingsAdapter, String key, ArrayMap values, RecyclerView.ViewHolder holder) {
        this.$defaultValue = defaultValue;
        this.this$0 = settingsAdapter;
        this.$key = key;
        this.$values = values;
        this.$holder = holder;
    }

    @Override
    public void onClick(View it) {
        Intrinsics.checkNotNullParameter(it, "it");
        String text = ((Button) it).getText().toString();
        // The label "Orig" maps to the row's default value; any other label goes through
        // parseLeadingDouble.
        double d = Intrinsics.areEqual((Object) text, (Object) "Orig") ? this.$defaultValue : StringUtilsKt.parseLeadingDouble(text);
        OptionsFragment.ItemSource itemSource = OptionsFragment.SettingsAdapter.getItemSource(this.this$0);
        if (itemSource != null) {
            // Reported before values is updated, so the item source still sees the previous
            // "default".
            itemSource.onValueChanged(this.$key, Double.valueOf(d), this.$values);
        }
        ((OptionsFragment.SettingsAdapter.SliderHolder) this.$holder).getValueText().setText(String.format("%.02f (sec)", Arrays.copyOf(new Object[]{Double.valueOf(d)}, 1)));
        ((OptionsFragment.SettingsAdapter.SliderHolder) this.$holder).getSlider().setValue(d);
        // Stored last, after the value text shows d to two decimals, so 1.5 appears as "1.50
        // (sec)" with the default locale's decimal separator.
        this.$values.put("default", Double.valueOf(d));
    }
}
