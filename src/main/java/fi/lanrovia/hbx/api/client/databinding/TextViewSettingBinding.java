/*
 * Wraps the text_view_setting layout, whose root is itself a single TextView, so the binding
 * exposes that one view under two names.
 */
package fi.lanrovia.hbx.api.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import fi.lanrovia.hbx.api.client.R;

public final class TextViewSettingBinding implements ViewBinding {
  @NonNull
  public final TextView rootView;

  @NonNull
  public final TextView tvSettingText;

  public TextViewSettingBinding(@NonNull TextView rootView, @NonNull TextView tvSettingText) {
    this.rootView = rootView;
    this.tvSettingText = tvSettingText;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static TextViewSettingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TextViewSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated without attaching and then added afterwards if asked, so every path
    // still goes through bind. When attachToParent is true, parent must be non-null.
    View root = inflater.inflate(R.layout.text_view_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TextViewSettingBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // No child lookup is made. The root is cast to TextView, so tvSettingText and rootView are the
    // same object, and a root of any other type fails with ClassCastException.
    TextView tvSettingText = (TextView) rootView;

    return new TextViewSettingBinding((TextView) rootView, tvSettingText);
  }
}
