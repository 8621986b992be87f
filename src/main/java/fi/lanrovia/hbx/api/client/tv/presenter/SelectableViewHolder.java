/*
 * Keeps a selected flag and two colours, and calls updateSelectionColor whenever the colour that
 * should show changes.
 */
package fi.lanrovia.hbx.api.client.tv.presenter;

import android.view.View;

import androidx.annotation.ColorInt;
import androidx.leanback.widget.Presenter;

/**
 * A card view holder that shows whether its item is selected by switching between two colours.
 */
public abstract class SelectableViewHolder extends Presenter.ViewHolder {
    private boolean selected;
    @ColorInt
    private int color;
    @ColorInt
    private int colorSelected;

    public SelectableViewHolder(View view) {
        super(view);
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
        // Repaints even when the flag does not change; before any colour is set both colours are
        // 0, so the card gets 0.
        updateSelectionColor(selected ? colorSelected : color);
    }

    public int getColor() {
        return color;
    }

    public void setColor(@ColorInt int color) {
        this.color = color;
        // While selected, a new unselected colour is only stored; it shows at the next
        // setSelected(false).
        if (!selected) {
            updateSelectionColor(color);
        }
    }

    public int getColorSelected() {
        return colorSelected;
    }

    public void setColorSelected(@ColorInt int colorSelected) {
        this.colorSelected = colorSelected;
        // Same rule for the selected colour: it repaints only when it is the colour showing.
        if (selected) {
            updateSelectionColor(colorSelected);
        }
    }

    /**
     * Shows the given colour on the card.
     */
    protected abstract void updateSelectionColor(@ColorInt int color);
}
