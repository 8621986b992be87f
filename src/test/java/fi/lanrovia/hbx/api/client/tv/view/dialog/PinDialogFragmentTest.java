/*
 * Takes the PIN dialog through two flows. First it opens the last Settings card, clicks the first
 * provider in that grid, enters the lock code in the dialog the locked grid shows, and then waits
 * for one of the provider's titles. Second it opens a rentable movie's details and presses Rent. A
 * wrong PIN is refused; then the details are reopened, the dialog is switched to voucher mode and
 * the movie is rented with a voucher, after which Play appears. dialog finds the visible
 * "pinDialog" fragment, enter types a code into it and presses OK, and action and press reach the
 * overview row's actions.
 */
package fi.lanrovia.hbx.api.client.tv.view.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentActivity;
import androidx.leanback.app.DetailsSupportFragment;
import androidx.leanback.app.VerticalGridSupportFragment;
import androidx.leanback.widget.Action;
import androidx.leanback.widget.DetailsOverviewRow;
import androidx.leanback.widget.FullWidthDetailsOverviewRowPresenter;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.SparseArrayObjectAdapter;
import fi.lanrovia.hbx.api.client.tv.TVScreenTest;
import fi.lanrovia.hbx.api.client.tv.view.details.DetailsActivity;
import fi.lanrovia.hbx.api.client.tv.view.grid.GridActivity;
import fi.lanrovia.hbx.api.client.tv.view.main.MainFragment;
import fi.lanrovia.hbx.api.client.tv.view.main.TVActivity;
import fi.lanrovia.hbx.api.hal.datastructures.VodMedia;
import fi.lanrovia.naszawizja.R;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** T16: the PIN dialog unlocks a locked provider with the lock code, and rents a movie with a voucher after a wrong PIN is refused. */
public class PinDialogFragmentTest extends TVScreenTest {

    @Test
    public void lockCodeUnlocksProviderAndVoucherRents() throws Exception {
        TVActivity tv = startTV();
        MainFragment main = (MainFragment) tv.getSupportFragmentManager().findFragmentById(R.id.main_frame);

        // Explicit providers: Yökino asks for the lock code before its grid loads.
        ListRow settings = mainRow(tv, "Settings");
        // The last card of the Settings row lists the providers, and the click returns the intent
        // that builds its GridActivity.
        GridActivity providers = Robolectric.buildActivity(GridActivity.class,
                click(tv, main.getOnItemViewClickedListener(), settings.getAdapter().get(settings.getAdapter().size() - 1), settings)).setup().get();
        VerticalGridSupportFragment providerGrid = (VerticalGridSupportFragment) providers.getSupportFragmentManager().findFragmentById(R.id.grid_fragment_container);
        // The supplier gives null until the provider grid has items, and the first item is the
        // provider whose grid is locked.
        Object yokino = await(() -> providerGrid.getAdapter() != null && providerGrid.getAdapter().size() > 0 ? providerGrid.getAdapter().get(0) : null);
        // A click inside a grid passes no row, unlike the clicks on main-screen cards.
        GridActivity locked = Robolectric.buildActivity(GridActivity.class, click(providers, providerGrid.getOnItemViewClickedListener(), yokino, null)).setup().get();
        enter(await(() -> dialog(locked)), "1234"); // demo's lock code
        VerticalGridSupportFragment grid = (VerticalGridSupportFragment) locked.getSupportFragmentManager().findFragmentById(R.id.grid_fragment_container);
        // The provider's titles load only after the lock code is accepted, so finding this one
        // shows that the unlock worked.
        assertNotNull(await(() -> contains(grid.getAdapter(), "Yön tarinat")));

        // Renting: a wrong PIN is refused; the voucher button turns the dialog to a voucher code, which rents.
        ListRow movies = mainRow(tv, "Movies");
        Object rentable = null;
        for (int i = 0; i < movies.getAdapter().size(); i++)
            if (movies.getAdapter().get(i) instanceof VodMedia && ((VodMedia) movies.getAdapter().get(i)).getTitle().equals("Kesäkomedia")) rentable = movies.getAdapter().get(i);
        DetailsActivity refused = Robolectric.buildActivity(DetailsActivity.class, click(tv, main.getOnItemViewClickedListener(), rentable, movies)).setup().get();
        DetailsSupportFragment unpaid = (DetailsSupportFragment) refused.getSupportFragmentManager().findFragmentById(R.id.details_container);
        // Rent is action id 2, and the await is needed because the details load their action row
        // after setup.
        press(unpaid, await(() -> action(unpaid, 2)));
        // A wrong PIN must leave the movie unrented: a toast reports it, and Play (id 0) stays
        // absent.
        enter(await(() -> dialog(refused)), "0000");
        assertNotNull(await(() -> "Wrong PIN code".equals(ShadowToast.getTextOfLatestToast())));
        assertNull(action(unpaid, 0));

        // Opened again (the form of the screen above keeps the wrong PIN, which goes before a voucher).
        DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class, click(tv, main.getOnItemViewClickedListener(), rentable, movies)).setup().get();
        DetailsSupportFragment movie = (DetailsSupportFragment) details.getSupportFragmentManager().findFragmentById(R.id.details_container);
        press(movie, await(() -> action(movie, 2)));
        PinDialogFragment pin = await(() -> dialog(details));
        // The voucher button swaps the PIN dialog for another instance under the same tag, so the
        // next wait compares against pin to pick up the new one.
        pin.voucherButton.performClick();
        PinDialogFragment voucher = await(() -> dialog(details) != pin ? dialog(details) : null);
        // The new dialog reports voucher-code mode, so OK submits the text as a voucher rather
        // than as a PIN.
        assertEquals(PinDialogFragment.KEY_VOUCHER_CODE, voucher.getPinMode());
        enter(voucher, "FREEMOVIE"); // the data file's voucher
        assertNotNull(await(() -> action(movie, 0))); // rented: Play
    }

    static PinDialogFragment dialog(FragmentActivity activity) {
        PinDialogFragment d = (PinDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("pinDialog");
        // Gives null unless the fragment is attached and has its view, so callers can wait on it
        // and then touch its fields without a missing view.
        return d != null && d.isAdded() && d.getView() != null ? d : null;
    }

    static void enter(PinDialogFragment dialog, String code) {
        // Sets the field directly and clicks OK, the path on which the dialog reads the code;
        // passwordEditText and okButton must be reachable from this package.
        dialog.passwordEditText.setText(code);
        dialog.okButton.performClick();
    }

    static boolean contains(ObjectAdapter items, String title) {
        // A null adapter counts as empty, so this gives false until the grid is set; items that
        // are not VodMedia are skipped.
        for (int i = 0; items != null && i < items.size(); i++)
            if (items.get(i) instanceof VodMedia && ((VodMedia) items.get(i)).getTitle().equals(title)) return true;
        return false;
    }

    /**
     * Gives null until the overview row is present, and also for an id the row does not have.
     */
    static Action action(DetailsSupportFragment details, int id) {
        if (details.getAdapter() == null || details.getAdapter().size() == 0) return null;
        return (Action) ((SparseArrayObjectAdapter) ((DetailsOverviewRow) details.getAdapter().get(0)).getActionsAdapter()).lookup(id);
    }

    static void press(DetailsSupportFragment details, Action action) {
        // Fires the action without waiting for a started activity, since here Rent opens a dialog
        // rather than an activity.
        Object row = details.getAdapter().get(0);
        ((FullWidthDetailsOverviewRowPresenter) details.getAdapter().getPresenter(row)).getOnActionClickedListener().onActionClicked(action);
    }
}
