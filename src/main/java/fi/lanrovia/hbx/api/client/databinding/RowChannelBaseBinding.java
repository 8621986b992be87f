/*
 * Declares the binding contract for a channel row: two text views, one image view and two bindable
 * variables, a ChannelMedia and a Context. RowChannelBaseBindingImpl implements the setters and
 * decides how changes reach the views; the getters here only read the fields. The static inflate
 * and bind overloads all end in ViewDataBinding.inflateInternal or bind with the row_channel_base
 * layout. The overloads without a component fill in DataBindingUtil's default component.
 */
package fi.lanrovia.hbx.api.client.databinding;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import fi.lanrovia.hbx.api.client.R;
import fi.lanrovia.hbx.api.hal.datastructures.ChannelMedia;

public abstract class RowChannelBaseBinding extends ViewDataBinding {

    @Bindable
    public ChannelMedia mChannel;

    @Bindable
    public Context mContext;

    @NonNull
    public final TextView channelName;

    @NonNull
    public final TextView channelNumber;

    @NonNull
    public final ImageView logo;

    /**
     * _localFieldCount goes straight to ViewDataBinding; the three views arrive already looked up
     * by the caller.
     */
    public RowChannelBaseBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView channelName, TextView channelNumber, ImageView logo) {
        super(_bindingComponent, _root, _localFieldCount);

        this.channelName = channelName;
        this.channelNumber = channelNumber;
        this.logo = logo;
    }

    /**
     * In RowChannelBaseBindingImpl this stores the channel, marks it dirty and requests a rebind
     * of the two texts.
     */
    public abstract void setChannel(@Nullable ChannelMedia channel);

    @Nullable
    public ChannelMedia getChannel() {
        return mChannel;
    }

    public abstract void setContext(@Nullable Context context);

    @Nullable
    public Context getContext() {
        return mContext;
    }

    @NonNull
    public static RowChannelBaseBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates with the default component to the overload that inflates without a parent and
        // unattached.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static RowChannelBaseBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static RowChannelBaseBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // The cast holds only if row_channel_base is mapped to a subclass of this type.
        return (RowChannelBaseBinding) ViewDataBinding.inflateInternal(inflater, R.layout.row_channel_base, root, attachToRoot, component);
    }

    public static RowChannelBaseBinding bind(@NonNull View view) {
        return RowChannelBaseBinding.bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static RowChannelBaseBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return (RowChannelBaseBinding) ViewDataBinding.inflateInternal(inflater, R.layout.row_channel_base, null, false, component);
    }

    @Deprecated
    public static RowChannelBaseBinding bind(@NonNull View view, @Nullable Object component) {
        // Binds an already inflated view to row_channel_base through ViewDataBinding's static
        // bind.
        return (RowChannelBaseBinding)bind(component, view, R.layout.row_channel_base);
    }
}
