// Stand-in for androidx.databinding.adapters.CompoundButtonBindingAdapter
// (androidx.databinding:databinding-adapters), which Maven Central does not serve. Written from
// RecordingOptionListItemBindingImpl, which calls setChecked.
package androidx.databinding.adapters;

import android.widget.CompoundButton;

public class CompoundButtonBindingAdapter {
    /** Changes the state only when it differs, so no change listener fires for nothing. */
    public static void setChecked(CompoundButton view, boolean checked) {
        if (view.isChecked() != checked) {
            view.setChecked(checked);
        }
    }
}
