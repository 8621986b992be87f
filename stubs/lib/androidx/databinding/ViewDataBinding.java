// Stand-in for androidx.databinding.ViewDataBinding (androidx.databinding:databinding-runtime),
// which Maven Central does not serve. Written from the generated *Binding / *BindingImpl classes in
// fi.lanrovia.hbx.api.client.databinding, which extend it and call these members.
package androidx.databinding;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewbinding.ViewBinding;

/**
 * Base of every data-bound layout. A subclass marks what changed in its dirty flags and calls
 * requestRebind; the pending executeBindings then runs on the main thread, or at once through
 * executePendingBindings.
 */
public abstract class ViewDataBinding extends BaseObservable implements ViewBinding {
    /**
     * Tag key under which a root keeps its binding, so the plain tag stays free for the app (its
     * adapters put view holders there). Package byte 0x7e: no resource table here uses it, so the
     * key meets no other tag key.
     */
    private static final int BINDING_TAG = 0x7e000001;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final View mRoot;
    private boolean mRebindPending;
    private final Runnable mRebindRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized (ViewDataBinding.this) {
                mRebindPending = false;
            }
            executePendingBindings();
        }
    };

    /** localFieldCount is the number of observed fields; the layouts here observe none. */
    protected ViewDataBinding(Object bindingComponent, View root, int localFieldCount) {
        mRoot = root;
    }

    /** Marks every expression dirty and requests a rebind. */
    public abstract void invalidateAll();

    public abstract boolean hasPendingBindings();

    /** Sets the variable with the given BR id; false when the layout has no such variable. */
    public abstract boolean setVariable(int variableId, Object value);

    protected abstract void executeBindings();

    protected abstract boolean onFieldChange(int localFieldId, Object object, int fieldId);

    @Override
    public View getRoot() {
        return mRoot;
    }

    /** Brings the views up to date now instead of on the next main-thread turn. */
    public void executePendingBindings() {
        if (hasPendingBindings()) {
            executeBindings();
        }
    }

    /** Schedules executePendingBindings once on the main thread, however often it is called. */
    protected void requestRebind() {
        synchronized (this) {
            if (mRebindPending) {
                return;
            }
            mRebindPending = true;
        }
        MAIN.post(mRebindRunnable);
    }

    /** Records this binding on its root, where DataBindingUtil.bind and findBinding look. */
    protected void setRootTag(View view) {
        view.setTag(BINDING_TAG, this);
    }

    static ViewDataBinding getBinding(View view) {
        Object binding = view.getTag(BINDING_TAG);
        return binding instanceof ViewDataBinding ? (ViewDataBinding) binding : null;
    }

    protected static boolean safeUnbox(Boolean boxed) {
        return boxed != null && boxed;
    }

    protected static ViewDataBinding bind(Object bindingComponent, View view, int layoutId) {
        return DataBindingUtil.bind((DataBindingComponent) bindingComponent, view, layoutId);
    }

    protected static <T extends ViewDataBinding> T inflateInternal(LayoutInflater inflater, int layoutId,
            ViewGroup parent, boolean attachToParent, Object bindingComponent) {
        return DataBindingUtil.inflate(inflater, layoutId, parent, attachToParent,
                (DataBindingComponent) bindingComponent);
    }

    /**
     * Collects the views of a layout into slots: the root by its "layout/NAME_N" tag, bound views
     * by their "binding_N" tags, others by id through viewsWithIds. Slots nothing fills stay null.
     */
    protected static Object[] mapBindings(DataBindingComponent bindingComponent, View root, int numBindings,
            IncludedLayouts includes, SparseIntArray viewsWithIds) {
        Object[] bindings = new Object[numBindings];
        mapBindings(root, root, bindings, viewsWithIds);
        return bindings;
    }

    private static void mapBindings(View root, View view, Object[] bindings, SparseIntArray viewsWithIds) {
        int index = -1;
        Object tag = view.getTag();
        if (tag instanceof String) {
            String text = (String) tag;
            boolean layoutTag = text.startsWith("layout");
            if (layoutTag && view != root) {
                // The root of another bound layout: its views belong to its own binding.
                return;
            }
            if (layoutTag || text.startsWith("binding_")) {
                index = Integer.parseInt(text.substring(text.lastIndexOf('_') + 1));
            }
        }
        if (index < 0 && viewsWithIds != null && view.getId() != View.NO_ID) {
            index = viewsWithIds.get(view.getId(), -1);
        }
        if (index >= 0 && bindings[index] == null) {
            bindings[index] = view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                mapBindings(root, group.getChildAt(i), bindings, viewsWithIds);
            }
        }
    }

    /** Bound layouts pulled in with include; no layout here has any, so callers pass null. */
    public static class IncludedLayouts {
    }
}
