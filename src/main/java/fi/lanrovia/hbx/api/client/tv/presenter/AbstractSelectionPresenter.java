package fi.lanrovia.hbx.api.client.tv.presenter;

import androidx.annotation.NonNull;
import androidx.leanback.widget.Presenter;

/**
 * Abstract Presenter class from which selection can be triggered manually.
 */
public abstract class AbstractSelectionPresenter extends Presenter {
    /**
     * The default provider reports every item as unselected and the default receiver ignores the
     * call, so a presenter built without arguments binds with no selection effect.
     */
    public static final SelectionProvider DEFAULT_SELECTION_PROVIDER = item -> false;
    public static final SelectionReceiver DEFAULT_SELECTION_RECEIVER = (viewHolder, item, selected) -> {
    };

    public SelectionProvider selectionProvider;
    public SelectionReceiver selectionReceiver;

    /**
     * Creates a new selection presenter with default parameters.
     */
    public AbstractSelectionPresenter() {
        this(DEFAULT_SELECTION_PROVIDER, DEFAULT_SELECTION_RECEIVER);
    }

    /**
     * Creates a new selection presenter with given parameters
     *
     * @param selectionProvider Selection provider
     */
    public AbstractSelectionPresenter(@NonNull SelectionProvider selectionProvider,
            @NonNull SelectionReceiver selectionReceiver) {
        this.selectionProvider = selectionProvider;
        this.selectionReceiver = selectionReceiver;
    }

    /**
     * Gets the selection provider.
     */
    public SelectionProvider getSelectionProvider() {
        return selectionProvider;
    }

    /**
     * Gets the selection receiver.
     */
    public SelectionReceiver getSelectionReceiver() {
        return selectionReceiver;
    }

    /**
     * @see Presenter#onBindViewHolder
     */
    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        // The provider is asked on every bind, so a changed provider or receiver only reaches view
        // holders bound after the change. Subclasses that override this must call super or
        // selection is never applied.
        selectionReceiver.onSelectViewHolder(viewHolder, item, selectionProvider.isSelected(item));
    }

    /**
     * Sets the selection provider.
     */
    public void setSelectionProvider(@NonNull SelectionProvider selectionProvider) {
        this.selectionProvider = selectionProvider;
    }

    /**
     * Sets the selection receiver.
     */
    public void setSelectionReceiver(@NonNull SelectionReceiver selectionReceiver) {
        this.selectionReceiver = selectionReceiver;
    }

    public interface SelectionProvider {
        boolean isSelected(Object item);
    }

    public interface SelectionReceiver {
        void onSelectViewHolder(Presenter.ViewHolder viewHolder, Object item, boolean selected);
    }
}
