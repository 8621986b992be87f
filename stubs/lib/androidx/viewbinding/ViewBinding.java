// Stand-in for androidx.viewbinding.ViewBinding (androidx.databinding:viewbinding), which Maven
// Central does not serve. Written from the generated *Binding classes that implement it.
package androidx.viewbinding;

import android.view.View;

/** A class that holds the views of one inflated layout. */
public interface ViewBinding {
    /** The outermost view of the layout. */
    View getRoot();
}
