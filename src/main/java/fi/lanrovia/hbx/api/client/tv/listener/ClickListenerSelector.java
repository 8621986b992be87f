/*
 * Dispatches leanback item clicks to a listener chosen by the clicked item's runtime class, with a
 * builder that collects the class-to-listener pairs.
 */
package fi.lanrovia.hbx.api.client.tv.listener;

import android.util.Log;

import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

import java.util.HashMap;

public class ClickListenerSelector implements OnItemViewClickedListener {
  public final ImmutableMap<Class, ClickListener> listeners;

  public ClickListenerSelector(HashMap<Class, ClickListener> listeners) {
    // The map is copied, so anything added to the builder after build does not reach this
    // selector.
    this.listeners = ImmutableMap.copyOf(Preconditions.checkNotNull(listeners));
  }

  @SuppressWarnings("unchecked")
  @Override
  public void onItemClicked(
      Presenter.ViewHolder itemViewHolder,
      Object item,
      RowPresenter.ViewHolder rowViewHolder,
      Row row) {
    // Lookup is by exact class, so an item of a subclass finds no listener unless its own class
    // was registered.
    ClickListener listener = listeners.get(item.getClass());
    if (listener != null) {
      listener.onClick(item, itemViewHolder);
    } else {
      Log.w(ClickListenerSelector.class.getSimpleName(),
          "No listener registered for class " + item.getClass().getSimpleName());
    }
  }

  public static Builder builder() {
    return new Builder();
  }

  public static class Builder {
    public final HashMap<Class, ClickListener> listeners = new HashMap<>(5);

    /**
     * The type parameter ties the class to the listener's item type, so the unchecked call in
     * onItemClicked passes an item of the class it was registered for.
     */
    public <Type> Builder addListener(Class<? extends Type> type, ClickListener<Type> listener) {
      Preconditions.checkNotNull(type);
      Preconditions.checkNotNull(listener);
      // Registering the same class again replaces the earlier listener.
      listeners.put(type, listener);
      return this;
    }

    public ClickListenerSelector build() {
      return new ClickListenerSelector(listeners);
    }
  }
}
