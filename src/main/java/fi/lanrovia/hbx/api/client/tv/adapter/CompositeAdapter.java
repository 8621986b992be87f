/*
 * Presents several leanback ObjectAdapters as one flat list, concatenated in the order given.
 * Positions are mapped by walking the sub adapters and subtracting their sizes. Each sub adapter
 * gets its own observer, which shifts that adapter's change events by its current offset and
 * raises them again on the composite, so observers of the composite see positions in the combined
 * list.
 */
package fi.lanrovia.hbx.api.client.tv.adapter;

import androidx.leanback.widget.ObjectAdapter;

import com.google.common.collect.ImmutableList;

import java.util.Collection;

public class CompositeAdapter extends ObjectAdapter {
  public final ImmutableList<ObjectAdapter> adapters;

  /** Returns the position of the first item of the given sub adapter, or -1 if it is not part of this adapter. */
  public static int getAdapterOffset(CompositeAdapter compositeAdapter, ObjectAdapter adapter) {
    int offset = 0;
    for (ObjectAdapter a : compositeAdapter.adapters) {
      // Identity comparison: if the same adapter was passed twice, the offset of its first
      // occurrence is returned.
      if (a == adapter) {
        return offset;
      }
      offset += a.size();
    }
    return -1;
  }

  public CompositeAdapter(ObjectAdapter... adapters) {
    // The adapters are copied into an immutable list, so later changes to the caller's array do
    // not alter which adapters are combined.
    this.adapters = ImmutableList.copyOf(adapters);
    for (ObjectAdapter adapter : this.adapters) {
      adapter.registerObserver(new SubAdapterObserver(adapter));
    }
  }

  public CompositeAdapter(Collection<ObjectAdapter> adapters) {
    this.adapters = ImmutableList.copyOf(adapters);
    for (ObjectAdapter adapter : this.adapters) {
      adapter.registerObserver(new SubAdapterObserver(adapter));
    }
  }

  @Override
  public Object get(int position) {
    // Example: with sub adapters of sizes 3 and 2, position 4 fails 4 < 3, becomes 1, and returns
    // item 1 of the second adapter; positions at or beyond the total size fall through to null.
    for (ObjectAdapter adapter : adapters) {
      if (position < adapter.size()) {
        return adapter.get(position);
      }
      position -= adapter.size();
    }
    return null;
  }

  @Override
  public int size() {
    int size = 0;
    for (ObjectAdapter adapter : adapters) {
      size += adapter.size();
    }
    return size;
  }

  /**
   * The offset is looked up when each event arrives, so it reflects the sizes of the preceding
   * adapters at the moment the change is reported.
   */
  public final class SubAdapterObserver extends DataObserver {
    public final ObjectAdapter adapter;

    public SubAdapterObserver(ObjectAdapter adapter) {
      this.adapter = adapter;
    }

    @Override
    public final void onChanged() {
      notifyChanged();
    }

    @Override
    public final void onItemRangeChanged(int positionStart, int itemCount) {
      notifyItemRangeChanged(getAdapterOffset(CompositeAdapter.this, adapter) + positionStart, itemCount);
    }

    @Override
    public final void onItemRangeInserted(int positionStart, int itemCount) {
      notifyItemRangeInserted(getAdapterOffset(CompositeAdapter.this, adapter) + positionStart, itemCount);
    }

    @Override
    public final void onItemRangeRemoved(int positionStart, int itemCount) {
      notifyItemRangeRemoved(getAdapterOffset(CompositeAdapter.this, adapter) + positionStart, itemCount);
    }
  }
}
