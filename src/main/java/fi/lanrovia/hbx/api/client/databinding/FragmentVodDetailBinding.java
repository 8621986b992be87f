/*
 * Declares the data-binding class for the VOD detail layout: forty-five view fields plus a
 * bindable VodMedia variable, with setVodMedia left abstract. The static inflate and bind methods
 * hand the layout id fragment_vod_detail and a binding component to ViewDataBinding, which returns
 * the concrete instance. The non-deprecated overloads supply DataBindingUtil's default component;
 * the deprecated ones take the component from the caller. Once an instance exists, the media is
 * set through setVodMedia and read back with getVodMedia.
 */
package fi.lanrovia.hbx.api.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;

import fi.lanrovia.hbx.api.client.R;
import fi.lanrovia.hbx.api.hal.datastructures.VodMedia;
import fi.lanrovia.view.ServerTextView;

/**
 * Abstract, so instances come from the static factories below, which obtain the concrete binding
 * for fragment_vod_detail through ViewDataBinding.
 */
public abstract class FragmentVodDetailBinding extends ViewDataBinding {
  @NonNull
  public final ServerTextView audioLanguagesTitle;

  @NonNull
  public final AppCompatImageView backdrop;

  @NonNull
  public final RelativeLayout backdropContainer;

  @NonNull
  public final LinearLayoutCompat belowPoster;

  @NonNull
  public final Guideline bottomGuideline;

  @NonNull
  public final ServerTextView buttonBuy;

  @NonNull
  public final ServerTextView buttonWatch;

  @NonNull
  public final FrameLayout buttonWatchTrailer;

  @NonNull
  public final FrameLayout detailControlsGradient1;

  @NonNull
  public final FrameLayout detailControlsGradient2;

  @NonNull
  public final FrameLayout detailGradient1;

  @NonNull
  public final FrameLayout detailGradient2;

  /**
   * An ObservableScrollView from the android-observablescrollview library, not the platform
   * ScrollView.
   */
  @NonNull
  public final ObservableScrollView detailScrollView;

  @NonNull
  public final ConstraintLayout detailsFragmentRoot;

  @NonNull
  public final ImageView imageWatchTrailer;

  @NonNull
  public final Guideline leftGuideline;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final FrameLayout logoContainer;

  @NonNull
  public final LinearLayoutCompat mediaActors;

  @NonNull
  public final TextView mediaActorsValue;

  @NonNull
  public final TextView mediaDescription;

  @NonNull
  public final LinearLayoutCompat mediaDescriptionContainer;

  @NonNull
  public final ConstraintLayout mediaDescriptionControls;

  @NonNull
  public final LinearLayoutCompat mediaDirector;

  @NonNull
  public final TextView mediaDirectorValue;

  @NonNull
  public final TextView mediaDurationValue;

  @NonNull
  public final TextView mediaGenre;

  @NonNull
  public final LinearLayoutCompat mediaHeader;

  @NonNull
  public final TextView mediaPurchaseOptions;

  @NonNull
  public final TextView mediaRating;

  @NonNull
  public final TextView mediaTitle;

  @NonNull
  public final TextView mediaYear;

  @NonNull
  public final ServerTextView movieServiceTimeLeftTitle;

  @NonNull
  public final LinearLayoutCompat providerGroup;

  @NonNull
  public final ServerTextView providerTitle;

  @NonNull
  public final Guideline rightGuideline;

  @NonNull
  public final ServerTextView serviceTimeLeftTitle;

  @NonNull
  public final ServerTextView subtitleLanguagesTitle;

  @NonNull
  public final TextView tvAudioLanguages;

  @NonNull
  public final TextView tvMovieServiceTimeLeft;

  @NonNull
  public final TextView tvProvider;

  @NonNull
  public final TextView tvServiceTimeLeft;

  @NonNull
  public final TextView tvSubtitleLanguages;

  @NonNull
  public final AppCompatImageView vodCustomImage;

  @NonNull
  public final RelativeLayout vodDetailIntro;

  @Bindable
  public VodMedia mVodMedia;

  public FragmentVodDetailBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ServerTextView audioLanguagesTitle, AppCompatImageView backdrop,
      RelativeLayout backdropContainer, LinearLayoutCompat belowPoster, Guideline bottomGuideline,
      ServerTextView buttonBuy, ServerTextView buttonWatch, FrameLayout buttonWatchTrailer,
      FrameLayout detailControlsGradient1, FrameLayout detailControlsGradient2,
      FrameLayout detailGradient1, FrameLayout detailGradient2,
      ObservableScrollView detailScrollView, ConstraintLayout detailsFragmentRoot,
      ImageView imageWatchTrailer, Guideline leftGuideline, ImageView logo,
      FrameLayout logoContainer, LinearLayoutCompat mediaActors, TextView mediaActorsValue,
      TextView mediaDescription, LinearLayoutCompat mediaDescriptionContainer,
      ConstraintLayout mediaDescriptionControls, LinearLayoutCompat mediaDirector,
      TextView mediaDirectorValue, TextView mediaDurationValue, TextView mediaGenre,
      LinearLayoutCompat mediaHeader, TextView mediaPurchaseOptions, TextView mediaRating,
      TextView mediaTitle, TextView mediaYear, ServerTextView movieServiceTimeLeftTitle,
      LinearLayoutCompat providerGroup, ServerTextView providerTitle, Guideline rightGuideline,
      ServerTextView serviceTimeLeftTitle, ServerTextView subtitleLanguagesTitle,
      TextView tvAudioLanguages, TextView tvMovieServiceTimeLeft, TextView tvProvider,
      TextView tvServiceTimeLeft, TextView tvSubtitleLanguages, AppCompatImageView vodCustomImage,
      RelativeLayout vodDetailIntro) {
    // super must run before the fields are set. The local field count sizes the base class's
    // tracking of observable fields used in the layout.
    super(_bindingComponent, _root, _localFieldCount);
    this.audioLanguagesTitle = audioLanguagesTitle;
    this.backdrop = backdrop;
    this.backdropContainer = backdropContainer;
    this.belowPoster = belowPoster;
    this.bottomGuideline = bottomGuideline;
    this.buttonBuy = buttonBuy;
    this.buttonWatch = buttonWatch;
    this.buttonWatchTrailer = buttonWatchTrailer;
    this.detailControlsGradient1 = detailControlsGradient1;
    this.detailControlsGradient2 = detailControlsGradient2;
    this.detailGradient1 = detailGradient1;
    this.detailGradient2 = detailGradient2;
    this.detailScrollView = detailScrollView;
    this.detailsFragmentRoot = detailsFragmentRoot;
    this.imageWatchTrailer = imageWatchTrailer;
    this.leftGuideline = leftGuideline;
    this.logo = logo;
    this.logoContainer = logoContainer;
    this.mediaActors = mediaActors;
    this.mediaActorsValue = mediaActorsValue;
    this.mediaDescription = mediaDescription;
    this.mediaDescriptionContainer = mediaDescriptionContainer;
    this.mediaDescriptionControls = mediaDescriptionControls;
    this.mediaDirector = mediaDirector;
    this.mediaDirectorValue = mediaDirectorValue;
    this.mediaDurationValue = mediaDurationValue;
    this.mediaGenre = mediaGenre;
    this.mediaHeader = mediaHeader;
    this.mediaPurchaseOptions = mediaPurchaseOptions;
    this.mediaRating = mediaRating;
    this.mediaTitle = mediaTitle;
    this.mediaYear = mediaYear;
    this.movieServiceTimeLeftTitle = movieServiceTimeLeftTitle;
    this.providerGroup = providerGroup;
    this.providerTitle = providerTitle;
    this.rightGuideline = rightGuideline;
    this.serviceTimeLeftTitle = serviceTimeLeftTitle;
    this.subtitleLanguagesTitle = subtitleLanguagesTitle;
    this.tvAudioLanguages = tvAudioLanguages;
    this.tvMovieServiceTimeLeft = tvMovieServiceTimeLeft;
    this.tvProvider = tvProvider;
    this.tvServiceTimeLeft = tvServiceTimeLeft;
    this.tvSubtitleLanguages = tvSubtitleLanguages;
    this.vodCustomImage = vodCustomImage;
    this.vodDetailIntro = vodDetailIntro;
  }

  /**
   * Declared here and implemented by the concrete subclass. Null is an accepted argument.
   */
  public abstract void setVodMedia(@Nullable VodMedia vodMedia);

  @Nullable
  public VodMedia getVodMedia() {
    return mVodMedia;
  }

  @NonNull
  public static FragmentVodDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and therefore no attachment, using the default component.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentVodDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Same as the four-argument overload with the default component. Attaching to root is left to
    // inflateInternal, so no manual addView appears here, unlike in the view-only bindings.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentVodDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates fragment_vod_detail and binds it in one call, handing the component
    // on to the new binding.
    return ViewDataBinding.<FragmentVodDetailBinding>inflateInternal(inflater, R.layout.fragment_vod_detail, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static FragmentVodDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Equivalent to the four-argument overload with a null root and attachToRoot false.
    return ViewDataBinding.<FragmentVodDetailBinding>inflateInternal(inflater, R.layout.fragment_vod_detail, null, false, component);
  }

  public static FragmentVodDetailBinding bind(@NonNull View view) {
    // Binds a view already inflated from this layout, using the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentVodDetailBinding bind(@NonNull View view, @Nullable Object component) {
    // ViewDataBinding's static bind resolves the binding from the view and the layout id, and the
    // cast narrows that general result to this class.
    return (FragmentVodDetailBinding)bind(component, view, R.layout.fragment_vod_detail);
  }
}
