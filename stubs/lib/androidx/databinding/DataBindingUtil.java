// Stand-in for androidx.databinding.DataBindingUtil (androidx.databinding:databinding-runtime),
// which Maven Central does not serve. Written from its callers: the app's adapters, fragments and
// presenters, and the generated *Binding classes. Bindings are found through the app's
// androidx.databinding.DataBinderMapperImpl.
package androidx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class DataBindingUtil {
    private static final DataBinderMapper sMapper = new DataBinderMapperImpl();

    private DataBindingUtil() {
    }

    /** The app sets no default binding component. */
    public static DataBindingComponent getDefaultComponent() {
        return null;
    }

    /** Inflates a data-bound layout and returns its binding. */
    public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId, ViewGroup parent,
            boolean attachToParent) {
        return inflate(inflater, layoutId, parent, attachToParent, getDefaultComponent());
    }

    static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId, ViewGroup parent,
            boolean attachToParent, DataBindingComponent component) {
        View root = inflater.inflate(layoutId, parent, false);
        T binding = bind(component, root, layoutId);
        if (attachToParent) {
            parent.addView(root);
        }
        return binding;
    }

    /**
     * The binding of an inflated data-bound root: the one it already has, else a new one chosen by
     * its "layout/..." tag. Throws IllegalArgumentException for a view of a layout without data
     * binding.
     */
    public static <T extends ViewDataBinding> T bind(View root) {
        ViewDataBinding binding = ViewDataBinding.getBinding(root);
        if (binding == null) {
            Object tag = root.getTag();
            int layoutId = tag instanceof String ? sMapper.getLayoutId((String) tag) : 0;
            if (layoutId == 0) {
                throw new IllegalArgumentException("View is not a binding layout. Tag: " + tag);
            }
            binding = sMapper.getDataBinder(getDefaultComponent(), root, layoutId);
        }
        @SuppressWarnings("unchecked")
        T result = (T) binding;
        return result;
    }

    @SuppressWarnings("unchecked")
    static <T extends ViewDataBinding> T bind(DataBindingComponent component, View root, int layoutId) {
        return (T) sMapper.getDataBinder(component, root, layoutId);
    }

    /** The binding of the bound layout that view is part of (view or its nearest bound parent), or null. */
    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T findBinding(View view) {
        while (view != null) {
            ViewDataBinding binding = ViewDataBinding.getBinding(view);
            if (binding != null) {
                return (T) binding;
            }
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        return null;
    }
}
