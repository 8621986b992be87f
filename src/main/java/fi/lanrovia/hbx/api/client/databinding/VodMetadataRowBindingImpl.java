/*
 * Fills a metadata table for one VodMedia item: each of nine table rows shows one field as text
 * and is hidden (GONE) when that field is null, and the year row is also hidden when the year
 * string is empty. setVodMedia and invalidateAll set bits in mDirtyFlags and request a rebind.
 * executeBindings later takes and clears those bits under the lock, reads the item's fields once,
 * decides each row's visibility, formats the two date values only when they are present, and then
 * writes every view in one pass. The views are looked up once in the constructor and kept in final
 * fields.
 */
package fi.lanrovia.hbx.api.client.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.adapters.TextViewBindingAdapter;

import fi.lanrovia.hbx.api.client.R;
import fi.lanrovia.hbx.api.client.util.DateFormatHelper;
import fi.lanrovia.hbx.api.hal.datastructures.VodMedia;

import org.joda.time.DateTime;
import org.joda.time.Period;
import org.joda.time.base.AbstractInstant;

/**
 * Binds one VodMedia, held in mVodMedia and set through setVodMedia, to a layout of nine TableRow
 * and TextView pairs plus a logo ImageView that the base class keeps.
 */
public class VodMetadataRowBindingImpl extends VodMetadataRowBinding  {

    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        // Maps the provider_logo view id to slot 19, the last of the 20 slots that mapBindings
        // fills; the private constructor hands that slot to the base class as an ImageView.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.provider_logo, 19);
    }
    // dirty flags
    public long mDirtyFlags = 0xffffffffffffffffL;
    // views
    @NonNull
    public final TableRow mboundView1;
    @NonNull
    public final TextView mboundView10;
    @NonNull
    public final TableRow mboundView11;
    @NonNull
    public final TextView mboundView12;
    @NonNull
    public final TableRow mboundView13;
    @NonNull
    public final TextView mboundView14;
    @NonNull
    public final TableRow mboundView15;
    @NonNull
    public final TextView mboundView16;
    @NonNull
    public final TableRow mboundView17;
    @NonNull
    public final TextView mboundView18;
    @NonNull
    public final TextView mboundView2;
    @NonNull
    public final TableRow mboundView3;
    @NonNull
    public final TextView mboundView4;
    @NonNull
    public final TableRow mboundView5;
    @NonNull
    public final TextView mboundView6;
    @NonNull
    public final TableRow mboundView7;
    @NonNull
    public final TextView mboundView8;
    @NonNull
    public final TableRow mboundView9;

    public VodMetadataRowBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Builds a 20-slot array: slots 0 to 18 hold the root LinearLayout and the bound rows and
        // texts, and slot 19 holds the logo found through sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 20, null, sViewsWithIds));
    }
    private VodMetadataRowBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 is the count of observed fields, which is why onFieldChange has nothing to react
        // to.
        super(bindingComponent, root, 0
            , (ImageView) bindings[19]
            );
        ((LinearLayout) bindings[0]).setTag(null);
        // Each view is cast to the type the layout gives it and then has its tag cleared; a view
        // of a different type at that slot fails here with a ClassCastException.
        this.mboundView1 = (TableRow) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView10 = (TextView) bindings[10];
        this.mboundView10.setTag(null);
        this.mboundView11 = (TableRow) bindings[11];
        this.mboundView11.setTag(null);
        this.mboundView12 = (TextView) bindings[12];
        this.mboundView12.setTag(null);
        this.mboundView13 = (TableRow) bindings[13];
        this.mboundView13.setTag(null);
        this.mboundView14 = (TextView) bindings[14];
        this.mboundView14.setTag(null);
        this.mboundView15 = (TableRow) bindings[15];
        this.mboundView15.setTag(null);
        this.mboundView16 = (TextView) bindings[16];
        this.mboundView16.setTag(null);
        this.mboundView17 = (TableRow) bindings[17];
        this.mboundView17.setTag(null);
        this.mboundView18 = (TextView) bindings[18];
        this.mboundView18.setTag(null);
        this.mboundView2 = (TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (TableRow) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (TextView) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView5 = (TableRow) bindings[5];
        this.mboundView5.setTag(null);
        this.mboundView6 = (TextView) bindings[6];
        this.mboundView6.setTag(null);
        this.mboundView7 = (TableRow) bindings[7];
        this.mboundView7.setTag(null);
        this.mboundView8 = (TextView) bindings[8];
        this.mboundView8.setTag(null);
        this.mboundView9 = (TableRow) bindings[9];
        this.mboundView9.setTag(null);
        // setRootTag links the root view to this binding, and invalidateAll then schedules the
        // first full bind.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns bit 0x2 rather than ORing it, so the constructor's call replaces the
                // initial all-ones value with 0x2 alone. Bit 0x1 belongs to setVodMedia, and
                // executeBindings treats either bit (mask 0x3) as a reason to refresh every view.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts as pending work, including the all-ones start value before
            // invalidateAll has run.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Id 12 is the same id that setVodMedia reports through notifyPropertyChanged. Any other
        // id returns false and its value is ignored, and a non-null value of another type throws
        // ClassCastException at the cast.
        if (12 == variableId) {
            setVodMedia((VodMedia) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setVodMedia(@Nullable VodMedia VodMedia) {
        // The item is stored before bit 0x1 is set, so the next executeBindings reads the new
        // value. A null item is accepted and hides every row, because all its fields then read as
        // null and the year length reads as 0.
        this.mVodMedia = VodMedia;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // notifyPropertyChanged informs listeners of property 12, and requestRebind schedules
        // executeBindings instead of running it at once.
        notifyPropertyChanged(12);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No fields are observed, so a field change never marks this binding dirty.
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        // The flags are copied and cleared under the lock, so a setVodMedia that arrives during
        // this pass sets fresh bits for a later rebind instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        String vodMediaAgeRating = null;
        String vodMediaAudioLanguages = null;
        String vodMediaDirector = null;
        AbstractInstant vodMediaAvailableUntil = null;
        DateTime vodMediaAccessEnd = null;
        String vodMediaGenre = null;
        String vodMediaYearString = null;
        String vodMediaActors = null;
        String vodMediaSubtitleLanguages = null;
        boolean vodMediaAgeRatingJavaLangObjectNull = false;
        boolean vodMediaAudioLanguagesJavaLangObjectNull = false;
        boolean vodMediaDirectorJavaLangObjectNull = false;
        boolean vodMediaAvailableUntilJavaLangObjectNull = false;
        boolean vodMediaAccessEndJavaLangObjectNull = false;
        boolean vodMediaGenreJavaLangObjectNull = false;
        boolean vodMediaActorsJavaLangObjectNull = false;
        boolean vodMediaSubtitleLanguagesJavaLangObjectNull = false;
        int vodMediaYearStringLength = 0;
        boolean vodMediaYearStringLengthInt0 = false;
        int vodMediaAgeRatingJavaLangObjectNullViewGONEViewVISIBLE = 0;
        int vodMediaAudioLanguagesJavaLangObjectNullViewGONEViewVISIBLE = 0;
        int vodMediaDirectorJavaLangObjectNullViewGONEViewVISIBLE = 0;
        int vodMediaAvailableUntilJavaLangObjectNullViewGONEViewVISIBLE = 0;
        int vodMediaAccessEndJavaLangObjectNullViewGONEViewVISIBLE = 0;
        int vodMediaGenreJavaLangObjectNullViewGONEViewVISIBLE = 0;
        int vodMediaActorsJavaLangObjectNullViewGONEViewVISIBLE = 0;
        int vodMediaSubtitleLanguagesJavaLangObjectNullViewGONEViewVISIBLE = 0;
        int vodMediaYearStringLengthInt0ViewGONEViewVISIBLE = 0;
        Period vodMediaAccessEndPeriod = null;
        String vodMediaAccessEndPeriodString = null;
        String vodMediaAvailableUntilString = null;
        String vodMediaAccessEndText = null;
        String vodMediaAvailableUntilText = null;
        // mVodMedia is read once into a local so that every view in this pass reflects the same
        // item.
        VodMedia vodMedia = mVodMedia;

        // Nothing below runs unless bit 0x1 or 0x2 was set, and every derived bit is set inside
        // this block, so a pass with neither bit touches no view.
        if ((dirtyFlags & 0x3L) != 0) {


                // With a null item every local stays null, so each null test below is true.
                if (vodMedia != null) {
                    // read vodMedia.ageRating
                    vodMediaAgeRating = vodMedia.getAgeRating();
                    // read vodMedia.audioLanguages
                    vodMediaAudioLanguages = vodMedia.getAudioLanguages();
                    // read vodMedia.director
                    vodMediaDirector = vodMedia.getDirector();
                    // read vodMedia.availableUntil
                    vodMediaAvailableUntil = vodMedia.getAvailableUntil();
                    // read vodMedia.accessEnd
                    vodMediaAccessEnd = vodMedia.getAccessEnd();
                    // read vodMedia.genre
                    vodMediaGenre = vodMedia.getGenre();
                    // read vodMedia.yearString
                    vodMediaYearString = vodMedia.getYearString();
                    // read vodMedia.actors
                    vodMediaActors = vodMedia.getActors();
                    // read vodMedia.subtitleLanguages
                    vodMediaSubtitleLanguages = vodMedia.getSubtitleLanguages();
                }


                vodMediaAgeRatingJavaLangObjectNull = (vodMediaAgeRating) == (null);
                vodMediaAudioLanguagesJavaLangObjectNull = (vodMediaAudioLanguages) == (null);
                vodMediaDirectorJavaLangObjectNull = (vodMediaDirector) == (null);
                vodMediaAvailableUntilJavaLangObjectNull = (vodMediaAvailableUntil) == (null);
                vodMediaAccessEndJavaLangObjectNull = (vodMediaAccessEnd) == (null);
                vodMediaGenreJavaLangObjectNull = (vodMediaGenre) == (null);
                vodMediaActorsJavaLangObjectNull = (vodMediaActors) == (null);
                vodMediaSubtitleLanguagesJavaLangObjectNull = (vodMediaSubtitleLanguages) == (null);
            // Each null test records its outcome in the local copy as one of a pair of bits, one
            // for null and one for present; for example, a null ageRating sets 0x80000 and a
            // present one sets 0x40000.
            if((dirtyFlags & 0x3L) != 0) {
                    if(vodMediaAgeRatingJavaLangObjectNull) {
                            dirtyFlags |= 0x80000L;
                    }
                    else {
                            dirtyFlags |= 0x40000L;
                    }
            }
            if((dirtyFlags & 0x3L) != 0) {
                    if(vodMediaAudioLanguagesJavaLangObjectNull) {
                            dirtyFlags |= 0x2000L;
                    }
                    else {
                            dirtyFlags |= 0x1000L;
                    }
            }
            if((dirtyFlags & 0x3L) != 0) {
                    if(vodMediaDirectorJavaLangObjectNull) {
                            dirtyFlags |= 0x800L;
                    }
                    else {
                            dirtyFlags |= 0x400L;
                    }
            }
            // availableUntil sets two bits per outcome. Bit 0x4000, set only when the value is
            // present, gates the date formatting further down.
            if((dirtyFlags & 0x3L) != 0) {
                    if(vodMediaAvailableUntilJavaLangObjectNull) {
                            dirtyFlags |= 0x8L;
                            dirtyFlags |= 0x8000L;
                    }
                    else {
                            dirtyFlags |= 0x4L;
                            dirtyFlags |= 0x4000L;
                    }
            }
            // For accessEnd, bit 0x10 is set only when the value is present, and it gates reading
            // and formatting the access period further down. With accessEnd null, 0x20 and
            // 0x200000 are set instead and getAccessEndPeriod is never called.
            if((dirtyFlags & 0x3L) != 0) {
                    if(vodMediaAccessEndJavaLangObjectNull) {
                            dirtyFlags |= 0x20L;
                            dirtyFlags |= 0x200000L;
                    }
                    else {
                            dirtyFlags |= 0x10L;
                            dirtyFlags |= 0x100000L;
                    }
            }
            if((dirtyFlags & 0x3L) != 0) {
                    if(vodMediaGenreJavaLangObjectNull) {
                            dirtyFlags |= 0x80L;
                    }
                    else {
                            dirtyFlags |= 0x40L;
                    }
            }
            if((dirtyFlags & 0x3L) != 0) {
                    if(vodMediaActorsJavaLangObjectNull) {
                            dirtyFlags |= 0x200L;
                    }
                    else {
                            dirtyFlags |= 0x100L;
                    }
            }
            if((dirtyFlags & 0x3L) != 0) {
                    if(vodMediaSubtitleLanguagesJavaLangObjectNull) {
                            dirtyFlags |= 0x800000L;
                    }
                    else {
                            dirtyFlags |= 0x400000L;
                    }
            }


                // a missing year string counts as length 0
                vodMediaYearStringLength = vodMediaYearString != null ? vodMediaYearString.length() : 0;
                // read vodMedia.ageRating == null ? View.GONE : View.VISIBLE
                vodMediaAgeRatingJavaLangObjectNullViewGONEViewVISIBLE = ((vodMediaAgeRatingJavaLangObjectNull) ? (View.GONE) : (View.VISIBLE));
                // read vodMedia.audioLanguages == null ? View.GONE : View.VISIBLE
                vodMediaAudioLanguagesJavaLangObjectNullViewGONEViewVISIBLE = ((vodMediaAudioLanguagesJavaLangObjectNull) ? (View.GONE) : (View.VISIBLE));
                // read vodMedia.director == null ? View.GONE : View.VISIBLE
                vodMediaDirectorJavaLangObjectNullViewGONEViewVISIBLE = ((vodMediaDirectorJavaLangObjectNull) ? (View.GONE) : (View.VISIBLE));
                // read vodMedia.availableUntil == null ? View.GONE : View.VISIBLE
                vodMediaAvailableUntilJavaLangObjectNullViewGONEViewVISIBLE = ((vodMediaAvailableUntilJavaLangObjectNull) ? (View.GONE) : (View.VISIBLE));
                // read vodMedia.accessEnd == null ? View.GONE : View.VISIBLE
                vodMediaAccessEndJavaLangObjectNullViewGONEViewVISIBLE = ((vodMediaAccessEndJavaLangObjectNull) ? (View.GONE) : (View.VISIBLE));
                // read vodMedia.genre == null ? View.GONE : View.VISIBLE
                vodMediaGenreJavaLangObjectNullViewGONEViewVISIBLE = ((vodMediaGenreJavaLangObjectNull) ? (View.GONE) : (View.VISIBLE));
                // read vodMedia.actors == null ? View.GONE : View.VISIBLE
                vodMediaActorsJavaLangObjectNullViewGONEViewVISIBLE = ((vodMediaActorsJavaLangObjectNull) ? (View.GONE) : (View.VISIBLE));
                // read vodMedia.subtitleLanguages == null ? View.GONE : View.VISIBLE
                vodMediaSubtitleLanguagesJavaLangObjectNullViewGONEViewVISIBLE = ((vodMediaSubtitleLanguagesJavaLangObjectNull) ? (View.GONE) : (View.VISIBLE));


                // read vodMedia.yearString.length() == 0
                vodMediaYearStringLengthInt0 = (vodMediaYearStringLength) == (0);
            // A missing year string and an empty one both give length 0, so the year row hides in
            // either case; for example, "" gives length 0 and GONE, while "1999" gives length 4
            // and VISIBLE.
            if((dirtyFlags & 0x3L) != 0) {
                    if(vodMediaYearStringLengthInt0) {
                            dirtyFlags |= 0x20000L;
                    }
                    else {
                            dirtyFlags |= 0x10000L;
                    }
            }


                // read vodMedia.yearString.length() == 0 ? View.GONE : View.VISIBLE
                vodMediaYearStringLengthInt0ViewGONEViewVISIBLE = ((vodMediaYearStringLengthInt0) ? (View.GONE) : (View.VISIBLE));
        }
        // the period is only formatted while accessEnd is set
        if ((dirtyFlags & 0x10L) != 0) {

                // The period from getAccessEndPeriod goes to DateFormatHelper.getPeriodString,
                // which also receives the root view's context.
                if (vodMedia != null) {
                    // read vodMedia.accessEndPeriod
                    vodMediaAccessEndPeriod = vodMedia.getAccessEndPeriod();
                }

                vodMediaAccessEndPeriodString = DateFormatHelper.getPeriodString(getRoot().getContext(), vodMediaAccessEndPeriod);
        }
        // the date is only formatted while availableUntil is set
        if ((dirtyFlags & 0x4000L) != 0) {

                // Formats the instant with Joda-Time's toString(DateTimeFormatter), using a
                // formatter that DateFormatHelper builds from the root view's context.
                if (vodMediaAvailableUntil != null) {
                    vodMediaAvailableUntilString = vodMediaAvailableUntil.toString(DateFormatHelper.getDateTimeFormatter(getRoot().getContext()));
                }
        }

        if ((dirtyFlags & 0x3L) != 0) {

                // A missing date yields an empty string. A present date yields the string filled
                // in by the gated blocks above, because its present-bit was set earlier in this
                // same pass; for example, a null accessEnd gives "" here and GONE for its row.
                vodMediaAccessEndText = ((vodMediaAccessEndJavaLangObjectNull) ? ("") : (vodMediaAccessEndPeriodString));
                vodMediaAvailableUntilText = ((vodMediaAvailableUntilJavaLangObjectNull) ? ("") : (vodMediaAvailableUntilString));
        }
        // batch finished
        if ((dirtyFlags & 0x3L) != 0) {

            // Each TableRow takes the visibility of the field shown in the TextView that follows
            // it: rows 1, 3, 5, 7, 9, 11, 13, 15 and 17 pair with texts 2, 4, 6, 8, 10, 12, 14, 16
            // and 18 for director, year, genre, actors, age rating, audio languages, subtitle
            // languages, access end and available until.
            this.mboundView1.setVisibility(vodMediaDirectorJavaLangObjectNullViewGONEViewVISIBLE);
            TextViewBindingAdapter.setText(this.mboundView10, vodMediaAgeRating);
            this.mboundView11.setVisibility(vodMediaAudioLanguagesJavaLangObjectNullViewGONEViewVISIBLE);
            TextViewBindingAdapter.setText(this.mboundView12, vodMediaAudioLanguages);
            this.mboundView13.setVisibility(vodMediaSubtitleLanguagesJavaLangObjectNullViewGONEViewVISIBLE);
            TextViewBindingAdapter.setText(this.mboundView14, vodMediaSubtitleLanguages);
            this.mboundView15.setVisibility(vodMediaAccessEndJavaLangObjectNullViewGONEViewVISIBLE);
            TextViewBindingAdapter.setText(this.mboundView16, vodMediaAccessEndText);
            this.mboundView17.setVisibility(vodMediaAvailableUntilJavaLangObjectNullViewGONEViewVISIBLE);
            TextViewBindingAdapter.setText(this.mboundView18, vodMediaAvailableUntilText);
            TextViewBindingAdapter.setText(this.mboundView2, vodMediaDirector);
            this.mboundView3.setVisibility(vodMediaYearStringLengthInt0ViewGONEViewVISIBLE);
            TextViewBindingAdapter.setText(this.mboundView4, vodMediaYearString);
            this.mboundView5.setVisibility(vodMediaGenreJavaLangObjectNullViewGONEViewVISIBLE);
            TextViewBindingAdapter.setText(this.mboundView6, vodMediaGenre);
            this.mboundView7.setVisibility(vodMediaActorsJavaLangObjectNullViewGONEViewVISIBLE);
            TextViewBindingAdapter.setText(this.mboundView8, vodMediaActors);
            this.mboundView9.setVisibility(vodMediaAgeRatingJavaLangObjectNullViewGONEViewVISIBLE);
        }
    }
}
