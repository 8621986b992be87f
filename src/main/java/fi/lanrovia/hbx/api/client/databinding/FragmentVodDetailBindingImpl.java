/*
 * Binds a VodMedia object onto the VOD detail layout. It looks up the layout's views once, keeps
 * the current object in mVodMedia, and on each pass shows or hides four detail rows and fills
 * their texts. setVodMedia and setVariable mark bit 0x1 in mDirtyFlags and request a rebind, while
 * invalidateAll marks 0x2. executeBindings takes and clears those bits under the object's lock,
 * derives visibility and strings from the VodMedia getters, and writes them to the views. The logo
 * container's bottom margin depends only on resources, so it is set only on the 0x2 pass.
 */
package fi.lanrovia.hbx.api.client.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.google.common.base.Strings;

import fi.lanrovia.hbx.api.client.R;
import fi.lanrovia.hbx.api.client.util.BindingUtilsJKt;
import fi.lanrovia.hbx.api.client.util.DateFormatHelper;
import fi.lanrovia.hbx.api.hal.datastructures.VodMedia;
import fi.lanrovia.view.ServerTextView;

import org.joda.time.DateTime;
import org.joda.time.Period;
import org.joda.time.base.AbstractInstant;

public class FragmentVodDetailBindingImpl extends FragmentVodDetailBinding  {

    /**
     * Maps view ids to slots 11 through 48 of the array that mapBindings fills. The highest slot
     * is 48, so the constructor asks for 49 slots. Slots 0 through 10 are not in this table, but
     * the private constructor reads them too.
     */
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.backdrop_container, 11);
        sViewsWithIds.put(R.id.backdrop, 12);
        sViewsWithIds.put(R.id.detail_gradient1, 13);
        sViewsWithIds.put(R.id.detail_gradient2, 14);
        sViewsWithIds.put(R.id.button_watch_trailer, 15);
        sViewsWithIds.put(R.id.image_watch_trailer, 16);
        sViewsWithIds.put(R.id.detail_scroll_view, 17);
        sViewsWithIds.put(R.id.logo, 18);
        sViewsWithIds.put(R.id.vod_detail_intro, 19);
        sViewsWithIds.put(R.id.media_header, 20);
        sViewsWithIds.put(R.id.media_title, 21);
        sViewsWithIds.put(R.id.media_year, 22);
        sViewsWithIds.put(R.id.media_duration_value, 23);
        sViewsWithIds.put(R.id.media_rating, 24);
        sViewsWithIds.put(R.id.media_genre, 25);
        sViewsWithIds.put(R.id.below_poster, 26);
        sViewsWithIds.put(R.id.media_description_container, 27);
        sViewsWithIds.put(R.id.media_description, 28);
        sViewsWithIds.put(R.id.media_director, 29);
        sViewsWithIds.put(R.id.media_director_value, 30);
        sViewsWithIds.put(R.id.media_actors, 31);
        sViewsWithIds.put(R.id.media_actors_value, 32);
        sViewsWithIds.put(R.id.audio_languages_title, 33);
        sViewsWithIds.put(R.id.subtitle_languages_title, 34);
        sViewsWithIds.put(R.id.movie_service_time_left_title, 35);
        sViewsWithIds.put(R.id.service_time_left_title, 36);
        sViewsWithIds.put(R.id.provider_group, 37);
        sViewsWithIds.put(R.id.provider_title, 38);
        sViewsWithIds.put(R.id.media_purchase_options, 39);
        sViewsWithIds.put(R.id.vod_custom_image, 40);
        sViewsWithIds.put(R.id.detail_controls_gradient1, 41);
        sViewsWithIds.put(R.id.detail_controls_gradient2, 42);
        sViewsWithIds.put(R.id.media_description_controls, 43);
        sViewsWithIds.put(R.id.button_buy, 44);
        sViewsWithIds.put(R.id.button_watch, 45);
        sViewsWithIds.put(R.id.bottom_guideline, 46);
        sViewsWithIds.put(R.id.left_guideline, 47);
        sViewsWithIds.put(R.id.right_guideline, 48);
    }
    // views
    @NonNull
    public final LinearLayoutCompat mboundView2;
    /**
     * Row hidden when subtitleLanguages is null or empty; mboundView2 does the same for audio
     * languages.
     */
    @NonNull
    public final LinearLayoutCompat mboundView4;
    /**
     * Row shown only while accessEnd is non-null.
     */
    @NonNull
    public final LinearLayoutCompat mboundView6;
    /**
     * Row shown only while availableUntil is non-null.
     */
    @NonNull
    public final LinearLayoutCompat mboundView8;

    /**
     * mapBindings walks the view tree under root and fills a 49-slot array with the views it
     * finds. It uses sViewsWithIds for the slots that table names.
     */
    public FragmentVodDetailBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 49, null, sViewsWithIds));
    }
    private FragmentVodDetailBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each slot is cast to the type the superclass constructor expects at that position, so a
        // change to a slot number must be matched here. The 0 after root is the count of observed
        // local fields, which agrees with onFieldChange never reacting.
        super(bindingComponent, root, 0
            , (ServerTextView) bindings[33]
            , (AppCompatImageView) bindings[12]
            , (RelativeLayout) bindings[11]
            , (LinearLayoutCompat) bindings[26]
            , (Guideline) bindings[46]
            , (ServerTextView) bindings[44]
            , (ServerTextView) bindings[45]
            , (FrameLayout) bindings[15]
            , (FrameLayout) bindings[41]
            , (FrameLayout) bindings[42]
            , (FrameLayout) bindings[13]
            , (FrameLayout) bindings[14]
            , (ObservableScrollView) bindings[17]
            , (ConstraintLayout) bindings[0]
            , (ImageView) bindings[16]
            , (Guideline) bindings[47]
            , (ImageView) bindings[18]
            , (FrameLayout) bindings[1]
            , (LinearLayoutCompat) bindings[31]
            , (TextView) bindings[32]
            , (TextView) bindings[28]
            , (LinearLayoutCompat) bindings[27]
            , (ConstraintLayout) bindings[43]
            , (LinearLayoutCompat) bindings[29]
            , (TextView) bindings[30]
            , (TextView) bindings[23]
            , (TextView) bindings[25]
            , (LinearLayoutCompat) bindings[20]
            , (TextView) bindings[39]
            , (TextView) bindings[24]
            , (TextView) bindings[21]
            , (TextView) bindings[22]
            , (ServerTextView) bindings[35]
            , (LinearLayoutCompat) bindings[37]
            , (ServerTextView) bindings[38]
            , (Guideline) bindings[48]
            , (ServerTextView) bindings[36]
            , (ServerTextView) bindings[34]
            , (TextView) bindings[3]
            , (TextView) bindings[7]
            , (TextView) bindings[10]
            , (TextView) bindings[9]
            , (TextView) bindings[5]
            , (AppCompatImageView) bindings[40]
            , (RelativeLayout) bindings[19]
            );
        // Resets the tag of each view this binding writes to, leaving those tags null after
        // mapping.
        this.detailsFragmentRoot.setTag(null);
        this.logoContainer.setTag(null);
        this.mboundView2 = (LinearLayoutCompat) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView4 = (LinearLayoutCompat) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView6 = (LinearLayoutCompat) bindings[6];
        this.mboundView6.setTag(null);
        this.mboundView8 = (LinearLayoutCompat) bindings[8];
        this.mboundView8.setTag(null);
        this.tvAudioLanguages.setTag(null);
        this.tvMovieServiceTimeLeft.setTag(null);
        this.tvProvider.setTag(null);
        this.tvServiceTimeLeft.setTag(null);
        this.tvSubtitleLanguages.setTag(null);
        // Stores this binding on the root view so it can be found again from the view.
        // invalidateAll then schedules the first pass.
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Replaces any pending bits with 0x2 alone. No work is lost, because every VodMedia step tests
     * the mask 0x3, which covers 0x2. Bit 0x2 also enables the margin step.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    /**
     * Reads the flags under the same lock the writers use. Any nonzero value means a pass is still
     * owed.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * No observable fields are registered (the superclass got 0), so this always returns false.
     */
    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * Only variable id 12 is accepted, and any other id returns false. A non-VodMedia object
     * passed under id 12 fails the cast with ClassCastException.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 12 is the binding id of the vodMedia variable
        if (12 == variableId) {
            setVodMedia((fi.lanrovia.hbx.api.hal.datastructures.VodMedia) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * null is accepted, and executeBindings then hides all four rows. The field is written before
     * the bit is set under the lock, so the pass that sees 0x1 also sees the new object.
     */
    @Override
    public void setVodMedia(@Nullable fi.lanrovia.hbx.api.hal.datastructures.VodMedia VodMedia) {
        this.mVodMedia = VodMedia;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Several calls made before the pass runs collapse into one pass with the last object.
        notifyPropertyChanged(12);
        super.requestRebind();
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        // The flags are copied and zeroed in one locked step. A setVodMedia that arrives during
        // this pass therefore sets a fresh bit and triggers another pass instead of being wiped.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Read once so every expression below sees the same object.
        VodMedia vodMedia = mVodMedia;
        String vodMediaAudioLanguages = null;
        String vodMediaProviderString = null;
        AbstractInstant vodMediaAvailableUntil = null;
        DateTime vodMediaAccessEnd = null;
        String vodMediaSubtitleLanguages = null;
        boolean vodMediaProviderStringNotNull = false;
        boolean vodMediaAudioLanguagesEmpty = false;
        boolean vodMediaAvailableUntilNotNull = false;
        boolean vodMediaAccessEndNotNull = false;
        boolean vodMediaSubtitleLanguagesEmpty = false;
        int vodMediaAudioLanguagesEmptyViewGONEViewVISIBLE = 0;
        int vodMediaSubtitleLanguagesEmptyViewGONEViewVISIBLE = 0;
        int vodMediaAvailableUntilNotNullViewVISIBLEViewGONE = 0;
        int vodMediaAccessEndNotNullViewVISIBLEViewGONE = 0;
        String vodMediaAvailableUntilFormatted = null;
        Period vodMediaAccessEndPeriod = null;
        String vodMediaAccessEndPeriodString = null;
        String providerText = null;
        String serviceTimeLeftText = null;
        String movieServiceTimeLeftText = null;

        // Mask 0x3 is true after either setVodMedia (0x1) or invalidateAll (0x2).
        if ((dirtyFlags & 0x3L) != 0) {

                // With a null vodMedia all five values stay null, so each test below takes its
                // empty side. Every row becomes GONE, the provider and both time texts become "",
                // and the two language texts are set to null.
                if (vodMedia != null) {
                    // read vodMedia.providerString
                    vodMediaProviderString = vodMedia.getProviderString();
                    // read vodMedia.audioLanguages
                    vodMediaAudioLanguages = vodMedia.getAudioLanguages();
                    // read vodMedia.availableUntil
                    vodMediaAvailableUntil = vodMedia.getAvailableUntil();
                    // read vodMedia.accessEnd
                    vodMediaAccessEnd = vodMedia.getAccessEnd();
                    // read vodMedia.subtitleLanguages
                    vodMediaSubtitleLanguages = vodMedia.getSubtitleLanguages();
                }


                // read vodMedia.providerString != null
                vodMediaProviderStringNotNull = (vodMediaProviderString) != (null);
                // read Strings.isNullOrEmpty(vodMedia.audioLanguages)
                vodMediaAudioLanguagesEmpty = Strings.isNullOrEmpty(vodMediaAudioLanguages);
                // read vodMedia.availableUntil != null
                vodMediaAvailableUntilNotNull = (vodMediaAvailableUntil) != (null);
                // read vodMedia.accessEnd != null
                vodMediaAccessEndNotNull = (vodMediaAccessEnd) != (null);
                // read Strings.isNullOrEmpty(vodMedia.subtitleLanguages)
                vodMediaSubtitleLanguagesEmpty = Strings.isNullOrEmpty(vodMediaSubtitleLanguages);
            // The branch bits record which side of each test was taken. Of these, only 0x8000 and
            // 0x80 are tested later, to decide whether the date and period strings get built. For
            // the provider, 0x2000 means present and 0x1000 means absent.
            if((dirtyFlags & 0x3L) != 0) {
                if(vodMediaProviderStringNotNull) {
                        dirtyFlags |= 0x2000L;
                } else {
                        dirtyFlags |= 0x1000L;
                }
            }
            if((dirtyFlags & 0x3L) != 0) {
                if(vodMediaAudioLanguagesEmpty) {
                        dirtyFlags |= 0x800L;
                } else {
                        dirtyFlags |= 0x400L;
                }
            }
            // A non-null availableUntil adds 0x200 and 0x8000, and a null one adds 0x100 and
            // 0x4000. For example, after setVodMedia on an item with availableUntil set,
            // dirtyFlags is 0x1|0x200|0x8000 = 0x8201, so the formatting step runs.
            if((dirtyFlags & 0x3L) != 0) {
                if(vodMediaAvailableUntilNotNull) {
                        dirtyFlags |= 0x200L;
                        dirtyFlags |= 0x8000L;
                } else {
                        dirtyFlags |= 0x100L;
                        dirtyFlags |= 0x4000L;
                }
            }
            // A non-null accessEnd adds 0x20 and 0x80, which enables the period lookup. A null one
            // adds 0x10 and 0x40, and the period is never fetched.
            if((dirtyFlags & 0x3L) != 0) {
                if(vodMediaAccessEndNotNull) {
                        dirtyFlags |= 0x20L;
                        dirtyFlags |= 0x80L;
                } else {
                        dirtyFlags |= 0x10L;
                        dirtyFlags |= 0x40L;
                }
            }
            if((dirtyFlags & 0x3L) != 0) {
                if(vodMediaSubtitleLanguagesEmpty) {
                        dirtyFlags |= 0x8L;
                } else {
                        dirtyFlags |= 0x4L;
                }
            }
                // read Strings.isNullOrEmpty(vodMedia.audioLanguages) ? View.GONE : View.VISIBLE
                vodMediaAudioLanguagesEmptyViewGONEViewVISIBLE = ((vodMediaAudioLanguagesEmpty) ? (View.GONE) : (View.VISIBLE));
                // read vodMedia.availableUntil != null ? View.VISIBLE : View.GONE
                vodMediaAvailableUntilNotNullViewVISIBLEViewGONE = ((vodMediaAvailableUntilNotNull) ? (View.VISIBLE) : (View.GONE));
                // read vodMedia.accessEnd != null ? View.VISIBLE : View.GONE
                vodMediaAccessEndNotNullViewVISIBLEViewGONE = ((vodMediaAccessEndNotNull) ? (View.VISIBLE) : (View.GONE));
                // read Strings.isNullOrEmpty(vodMedia.subtitleLanguages) ? View.GONE : View.VISIBLE
                vodMediaSubtitleLanguagesEmptyViewGONEViewVISIBLE = ((vodMediaSubtitleLanguagesEmpty) ? (View.GONE) : (View.VISIBLE));
        }

        // Formats availableUntil with the formatter DateFormatHelper returns for the root view's
        // context. When availableUntil is null this is skipped and the service text below becomes
        // "".
        if ((dirtyFlags & 0x8000L) != 0) {

                if (vodMediaAvailableUntil != null) {
                    // read vodMedia.availableUntil.toString(DateFormatHelper.getDateTimeFormatter(context))
                    vodMediaAvailableUntilFormatted = vodMediaAvailableUntil.toString(DateFormatHelper.getDateTimeFormatter(getRoot().getContext()));
                }
        }

        // The period comes from its own getter, getAccessEndPeriod, not from the accessEnd value
        // read above. It is fetched and turned into text only when accessEnd is non-null.
        if ((dirtyFlags & 0x80L) != 0) {

                if (vodMedia != null) {
                    // read vodMedia.accessEndPeriod
                    vodMediaAccessEndPeriod = vodMedia.getAccessEndPeriod();
                }

                // read DateFormatHelper.getPeriodString(context, vodMedia.accessEndPeriod)
                vodMediaAccessEndPeriodString = DateFormatHelper.getPeriodString(getRoot().getContext(), vodMediaAccessEndPeriod);
        }

        // Each text falls back to "" when its source is missing, so the views are cleared rather
        // than keeping a previous item's values.
        if ((dirtyFlags & 0x3L) != 0) {

                // read (vodMedia.providerString != null) ? vodMedia.providerString : ""
                providerText = ((vodMediaProviderStringNotNull) ? (vodMediaProviderString) : (""));
                // read (vodMedia.accessEnd != null) ? periodString : ""
                movieServiceTimeLeftText = ((vodMediaAccessEndNotNull) ? (vodMediaAccessEndPeriodString) : (""));
                // read (vodMedia.availableUntil != null) ? formatted availableUntil : ""
                serviceTimeLeftText = ((vodMediaAvailableUntilNotNull) ? (vodMediaAvailableUntilFormatted) : (""));
        }
        // mboundView2 follows audio languages, mboundView4 subtitles, mboundView6 accessEnd and
        // mboundView8 availableUntil. The language texts are passed unchanged, possibly null or
        // empty, while their rows are hidden in those cases.
        if ((dirtyFlags & 0x3L) != 0) {

            this.mboundView2.setVisibility(vodMediaAudioLanguagesEmptyViewGONEViewVISIBLE);
            this.mboundView4.setVisibility(vodMediaSubtitleLanguagesEmptyViewGONEViewVISIBLE);
            this.mboundView6.setVisibility(vodMediaAccessEndNotNullViewVISIBLEViewGONE);
            this.mboundView8.setVisibility(vodMediaAvailableUntilNotNullViewVISIBLEViewGONE);
            TextViewBindingAdapter.setText(this.tvAudioLanguages, vodMediaAudioLanguages);
            TextViewBindingAdapter.setText(this.tvMovieServiceTimeLeft, movieServiceTimeLeftText);
            TextViewBindingAdapter.setText(this.tvProvider, providerText);
            TextViewBindingAdapter.setText(this.tvServiceTimeLeft, serviceTimeLeftText);
            TextViewBindingAdapter.setText(this.tvSubtitleLanguages, vodMediaSubtitleLanguages);
        }
        // Runs only on the 0x2 pass, since the value depends on resources and not on vodMedia.
        if ((dirtyFlags & 0x2L) != 0) {

            // The margin is the backdrop height minus half the thumbnail height, both in pixels
            // from getDimension. With 300 and 120 it is 300 - 60 = 240.
            BindingUtilsJKt.setBottomMargin(this.logoContainer, this.logoContainer.getResources().getDimension(R.dimen.height_movie_item_backdrop) - this.logoContainer.getResources().getDimension(R.dimen.image_thumbnail_height) / 2.0f);
        }
    }
    // dirty flag: 0x1 vodMedia changed, 0x2 full rebind
    public  long mDirtyFlags = 0xffffffffffffffffL;
}
