/*
 * View binding for the promo VOD layout, holding the root FrameLayout and eight child views,
 * including the promo image, a poster title and description, and the recommended text and
 * triangle. inflate creates the layout and immediately binds it. bind searches under the root for
 * each required child in field order, returning the holder only if every one exists. Otherwise it
 * throws NullPointerException whose message carries the resource name of the first missing id.
 * Unlike the promo program layout, it has a description view and no channel logo.
 */
package fi.lanrovia.hbx.api.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.lanrovia.hbx.api.client.R;

public final class PromoVodBinding implements ViewBinding {
  /**
   * Returned by getRoot. bind fills it by casting the view it receives to FrameLayout.
   */
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final ImageView ivPromoImage;

  @NonNull
  public final RelativeLayout ivPromoImageContainer;

  @NonNull
  public final TextView moviePosterDescription;

  @NonNull
  public final TextView moviePosterTitle;

  @NonNull
  public final RelativeLayout promoLayoutContainer;

  @NonNull
  public final LinearLayout promoPosterInfoContainer;

  @NonNull
  public final TextView recommendedText;

  @NonNull
  public final FrameLayout recommendedTriangle;

  /**
   * Stores views that bind has already located and checked as non-null. The constructor itself
   * performs no lookups or checks.
   */
  public PromoVodBinding(@NonNull FrameLayout rootView, @NonNull ImageView ivPromoImage,
      @NonNull RelativeLayout ivPromoImageContainer, @NonNull TextView moviePosterDescription,
      @NonNull TextView moviePosterTitle, @NonNull RelativeLayout promoLayoutContainer,
      @NonNull LinearLayout promoPosterInfoContainer, @NonNull TextView recommendedText,
      @NonNull FrameLayout recommendedTriangle) {
    this.rootView = rootView;
    this.ivPromoImage = ivPromoImage;
    this.ivPromoImageContainer = ivPromoImageContainer;
    this.moviePosterDescription = moviePosterDescription;
    this.moviePosterTitle = moviePosterTitle;
    this.promoLayoutContainer = promoLayoutContainer;
    this.promoPosterInfoContainer = promoPosterInfoContainer;
    this.recommendedText = recommendedText;
    this.recommendedTriangle = recommendedTriangle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PromoVodBinding inflate(@NonNull LayoutInflater inflater) {
    // Creates a detached view: no parent and no attach.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PromoVodBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The parent is used only for layout parameters during inflation. Attaching happens through
    // addView below, and only when attachToParent is true.
    View root = inflater.inflate(R.layout.promo_vod, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PromoVodBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Each step assigns id before looking it up, so a break always leaves id pointing at the
      // child that was not found.
      id = R.id.iv_promo_image;
      ImageView ivPromoImage = ViewBindings.findChildViewById(rootView, id);
      if (ivPromoImage == null) {
        break missingId;
      }

      id = R.id.iv_promo_image_container;
      RelativeLayout ivPromoImageContainer = ViewBindings.findChildViewById(rootView, id);
      if (ivPromoImageContainer == null) {
        break missingId;
      }

      // Example: if the image and its container are present but movie_poster_description is
      // absent, the break happens here with id equal to R.id.movie_poster_description, and that
      // name appears in the exception.
      id = R.id.movie_poster_description;
      TextView moviePosterDescription = ViewBindings.findChildViewById(rootView, id);
      if (moviePosterDescription == null) {
        break missingId;
      }

      id = R.id.movie_poster_title;
      TextView moviePosterTitle = ViewBindings.findChildViewById(rootView, id);
      if (moviePosterTitle == null) {
        break missingId;
      }

      id = R.id.promo_layout_container;
      RelativeLayout promoLayoutContainer = ViewBindings.findChildViewById(rootView, id);
      if (promoLayoutContainer == null) {
        break missingId;
      }

      id = R.id.promo_poster_info_container;
      LinearLayout promoPosterInfoContainer = ViewBindings.findChildViewById(rootView, id);
      if (promoPosterInfoContainer == null) {
        break missingId;
      }

      id = R.id.recommended_text;
      TextView recommendedText = ViewBindings.findChildViewById(rootView, id);
      if (recommendedText == null) {
        break missingId;
      }

      // Final lookup. Getting past it means all eight children exist.
      id = R.id.recommended_triangle;
      FrameLayout recommendedTriangle = ViewBindings.findChildViewById(rootView, id);
      if (recommendedTriangle == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded. The root cast assumes the layout's top element
      // is a FrameLayout.
      return new PromoVodBinding((FrameLayout) rootView, ivPromoImage, ivPromoImageContainer,
          moviePosterDescription, moviePosterTitle, promoLayoutContainer, promoPosterInfoContainer,
          recommendedText, recommendedTriangle);
    }
    // Reached only after a failed lookup. The leftover id is turned into its resource name so the
    // message says which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
