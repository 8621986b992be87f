package fi.lanrovia.hbx.api.client.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import fi.lanrovia.hbx.api.hal.datastructures.VodMedia;

/**
 * Binding for vod_metadata_row, the TV table of a movie's details. Only the provider logo is set
 * from outside; the rows are filled from mVodMedia.
 */
public abstract class VodMetadataRowBinding extends ViewDataBinding {
  @NonNull
  public final ImageView providerLogo;

  @Bindable
  public VodMedia mVodMedia;

  public VodMetadataRowBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView providerLogo) {
    super(_bindingComponent, _root, _localFieldCount);
    this.providerLogo = providerLogo;
  }

  public abstract void setVodMedia(@Nullable VodMedia vodMedia);

  @Nullable
  public VodMedia getVodMedia() {
    return mVodMedia;
  }
}
