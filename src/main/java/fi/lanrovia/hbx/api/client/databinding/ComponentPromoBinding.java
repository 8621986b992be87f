/*
 * Binds the component_promo layout: a ConstraintLayout root with two FrameLayout gradients, a
 * nested divider, a LinearLayout of dots, a background ImageView, a ViewPager, a Guideline and two
 * Placeholders. inflate creates the tree and passes its root to bind. bind looks up nine children
 * by id in a fixed order, wraps the divider subtree with ComponentDividerBinding.bind, and throws
 * a NullPointerException naming the first child it cannot find. promoContentFrame is the root
 * itself, so it and rootView share one object.
 */
package fi.lanrovia.hbx.api.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.constraintlayout.widget.Placeholder;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import fi.lanrovia.hbx.api.client.R;

public final class ComponentPromoBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout actionbarGradient1;

  @NonNull
  public final FrameLayout actionbarGradient2;

  /**
   * Its root is the FrameLayout found under component_divider, so ComponentDividerBinding's cast
   * check applies to that child.
   */
  @NonNull
  public final ComponentDividerBinding componentDivider;

  @NonNull
  public final LinearLayout dots;

  @NonNull
  public final ImageView ivPromoFragmentBg;

  /**
   * Not a separate child: bind assigns the cast root, so this always equals rootView.
   */
  @NonNull
  public final ConstraintLayout promoContentFrame;

  @NonNull
  public final ViewPager promoContentViewPager;

  @NonNull
  public final Guideline promoGuideline;

  @NonNull
  public final Placeholder promoPlaceholderActionBar;

  @NonNull
  public final Placeholder promoPlaceholderViewPager;

  public ComponentPromoBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout actionbarGradient1, @NonNull FrameLayout actionbarGradient2,
      @NonNull ComponentDividerBinding componentDivider, @NonNull LinearLayout dots,
      @NonNull ImageView ivPromoFragmentBg, @NonNull ConstraintLayout promoContentFrame,
      @NonNull ViewPager promoContentViewPager, @NonNull Guideline promoGuideline,
      @NonNull Placeholder promoPlaceholderActionBar,
      @NonNull Placeholder promoPlaceholderViewPager) {
    this.rootView = rootView;
    this.actionbarGradient1 = actionbarGradient1;
    this.actionbarGradient2 = actionbarGradient2;
    this.componentDivider = componentDivider;
    this.dots = dots;
    this.ivPromoFragmentBg = ivPromoFragmentBg;
    this.promoContentFrame = promoContentFrame;
    this.promoContentViewPager = promoContentViewPager;
    this.promoGuideline = promoGuideline;
    this.promoPlaceholderActionBar = promoPlaceholderActionBar;
    this.promoPlaceholderViewPager = promoPlaceholderViewPager;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ComponentPromoBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is passed, so the root is left detached and its layout_ attributes produce no
    // LayoutParams.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ComponentPromoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only decides the root's layout params. Attaching happens below and needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.component_promo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ComponentPromoBinding bind(@NonNull View rootView) {
    // The id of each required child is kept so a missing one can be named in the exception.
    int id;
    // Lookups run top to bottom, and the first null breaks out. For example, if dots and
    // promo_guideline are both absent, id is R.id.dots when the block exits, so only dots is
    // reported.
    missingId: {
      id = R.id.actionbar_gradient1;
      FrameLayout actionbarGradient1 = ViewBindings.findChildViewById(rootView, id);
      if (actionbarGradient1 == null) {
        break missingId;
      }

      id = R.id.actionbar_gradient2;
      FrameLayout actionbarGradient2 = ViewBindings.findChildViewById(rootView, id);
      if (actionbarGradient2 == null) {
        break missingId;
      }

      id = R.id.component_divider;
      View componentDivider = ViewBindings.findChildViewById(rootView, id);
      if (componentDivider == null) {
        break missingId;
      }
      // The divider is wrapped before the later lookups. A divider child that is not a FrameLayout
      // throws ClassCastException even when later children are also missing.
      ComponentDividerBinding binding_componentDivider = ComponentDividerBinding.bind(componentDivider);

      id = R.id.dots;
      LinearLayout dots = ViewBindings.findChildViewById(rootView, id);
      if (dots == null) {
        break missingId;
      }

      id = R.id.iv_promo_fragment_bg;
      ImageView ivPromoFragmentBg = ViewBindings.findChildViewById(rootView, id);
      if (ivPromoFragmentBg == null) {
        break missingId;
      }

      // The root cast sits in the middle of the sequence. A root that is not a ConstraintLayout
      // fails here with ClassCastException, but only once the five children above were found.
      ConstraintLayout promoContentFrame = (ConstraintLayout) rootView;

      id = R.id.promo_content_view_pager;
      ViewPager promoContentViewPager = ViewBindings.findChildViewById(rootView, id);
      if (promoContentViewPager == null) {
        break missingId;
      }

      id = R.id.promo_guideline;
      Guideline promoGuideline = ViewBindings.findChildViewById(rootView, id);
      if (promoGuideline == null) {
        break missingId;
      }

      id = R.id.promo_placeholder_action_bar;
      Placeholder promoPlaceholderActionBar = ViewBindings.findChildViewById(rootView, id);
      if (promoPlaceholderActionBar == null) {
        break missingId;
      }

      id = R.id.promo_placeholder_view_pager;
      Placeholder promoPlaceholderViewPager = ViewBindings.findChildViewById(rootView, id);
      if (promoPlaceholderViewPager == null) {
        break missingId;
      }

      return new ComponentPromoBinding((ConstraintLayout) rootView, actionbarGradient1,
          actionbarGradient2, binding_componentDivider, dots, ivPromoFragmentBg,
          promoContentFrame, promoContentViewPager, promoGuideline, promoPlaceholderActionBar,
          promoPlaceholderViewPager);
    }
    // Turns the stored id into its full resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
