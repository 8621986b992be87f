// Stand-in for androidx.databinding.BaseObservable (androidx.databinding:databinding-runtime),
// which Maven Central does not serve. Written from its callers: the generated *BindingImpl setters
// (notifyPropertyChanged) and ProgramMediaRVAdapter (notifyChange).
package androidx.databinding;

import java.util.concurrent.CopyOnWriteArrayList;

/** Tells the registered callbacks when one property (or, with id 0, every property) changed. */
public class BaseObservable implements Observable {
    private final CopyOnWriteArrayList<OnPropertyChangedCallback> mCallbacks = new CopyOnWriteArrayList<>();

    @Override
    public void addOnPropertyChangedCallback(OnPropertyChangedCallback callback) {
        mCallbacks.addIfAbsent(callback);
    }

    @Override
    public void removeOnPropertyChangedCallback(OnPropertyChangedCallback callback) {
        mCallbacks.remove(callback);
    }

    /** Every property changed: the callbacks get field id 0. */
    public void notifyChange() {
        notifyPropertyChanged(0);
    }

    public void notifyPropertyChanged(int fieldId) {
        for (OnPropertyChangedCallback callback : mCallbacks) {
            callback.onPropertyChanged(this, fieldId);
        }
    }
}
