/*
 * Binds the fragment_home layout resource to typed view references. inflate produces the view tree
 * and bind looks up 19 views by id, stopping at the first missing one. Only when all 19 are found
 * does bind cast the root to ConstraintLayout and wrap everything in one object. Most public
 * fields are named differently from the ids they are filled from, because the constructor assigns
 * each id-named parameter to a field by position. The comment on each field therefore gives the id
 * it comes from.
 */
package com.norretra.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.mediarouter.app.MediaRouteButton;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norretra.R;

public final class FragmentHomeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Holds the card found under R.id.azanCard.
   */
  @NonNull
  public final CardView contactCard;

  /**
   * Holds the card found under R.id.duasCard.
   */
  @NonNull
  public final CardView socialCard;

  /**
   * Holds the card found under R.id.homeFragment.
   */
  @NonNull
  public final CardView shareCard;

  /**
   * Holds the card found under R.id.newsCard.
   */
  @NonNull
  public final CardView websiteCard;

  /**
   * Holds the card found under R.id.ratingCard.
   */
  @NonNull
  public final CardView liveCard;

  /**
   * Holds the card found under R.id.rukuCard.
   */
  @NonNull
  public final CardView radioCard;

  /**
   * Holds the card found under R.id.salahCard.
   */
  @NonNull
  public final CardView rateCard;

  /**
   * Holds the image found under R.id.starImage.
   */
  @NonNull
  public final ImageView rateCloseImage;

  /**
   * Holds the card found under R.id.surahCard.
   */
  @NonNull
  public final CardView satelliteCard;

  /**
   * Holds the card found under R.id.surahCard2.
   */
  @NonNull
  public final CardView updateCard;

  /**
   * Holds the image found under R.id.surahImage.
   */
  @NonNull
  public final ImageView updateCloseImage;

  /**
   * Holds the card found under R.id.themesCard.
   */
  @NonNull
  public final CardView wearCard;

  /**
   * Holds the card found under R.id.ttsCard.
   */
  @NonNull
  public final CardView scheduleCard;

  /**
   * Holds the button found under R.id.mra.
   */
  @NonNull
  public final MediaRouteButton mediaRouteButton;

  /**
   * Holds the image found under R.id.notificationImage.
   */
  @NonNull
  public final ImageView liveImage;

  /**
   * Holds the image found under R.id.profileImage.
   */
  @NonNull
  public final ImageView radioImage;

  /**
   * Holds the image found under R.id.settingsImage.
   */
  @NonNull
  public final ImageView scheduleImage;

  /**
   * Holds the scroll view found under R.id.nsv.
   */
  @NonNull
  public final NestedScrollView scrollView;

  /**
   * Holds the layout found under R.id.swipe_refresh_layout.
   */
  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  /**
   * Parameters carry the id names and fields carry other names, matched only by position.
   * Reordering one list without the other silently binds a card to the wrong field, since most
   * arguments are CardView.
   */
  private FragmentHomeBinding(@NonNull ConstraintLayout rootView, @NonNull CardView azanCard,
      @NonNull CardView duasCard, @NonNull CardView homeFragment, @NonNull CardView newsCard,
      @NonNull CardView ratingCard, @NonNull CardView rukuCard, @NonNull CardView salahCard,
      @NonNull ImageView starImage, @NonNull CardView surahCard, @NonNull CardView surahCard2,
      @NonNull ImageView surahImage, @NonNull CardView themesCard, @NonNull CardView ttsCard,
      @NonNull MediaRouteButton mra, @NonNull ImageView notificationImage,
      @NonNull ImageView profileImage, @NonNull ImageView settingsImage,
      @NonNull NestedScrollView nsv, @NonNull SwipeRefreshLayout swipeRefreshLayout) {
    this.rootView = rootView;
    this.contactCard = azanCard;
    this.socialCard = duasCard;
    this.shareCard = homeFragment;
    this.websiteCard = newsCard;
    this.liveCard = ratingCard;
    this.radioCard = rukuCard;
    this.rateCard = salahCard;
    this.rateCloseImage = starImage;
    this.satelliteCard = surahCard;
    this.updateCard = surahCard2;
    this.updateCloseImage = surahImage;
    this.wearCard = themesCard;
    this.scheduleCard = ttsCard;
    this.mediaRouteButton = mra;
    this.liveImage = notificationImage;
    this.radioImage = profileImage;
    this.scheduleImage = settingsImage;
    this.scrollView = nsv;
    this.swipeRefreshLayout = swipeRefreshLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false returns the layout's own root rather than parent, which bind needs; parent
    // only supplies layout parameters.
    View root = inflater.inflate(R.layout.fragment_home, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHomeBinding bind(@NonNull View rootView) {
    // Tracks the id being looked up, so the message after the block names the view that was
    // missing.
    int id;
    missingId: {
      id = R.id.azanCard;
      CardView azanCard = ViewBindings.findChildViewById(rootView, id);
      if (azanCard == null) {
        break missingId;
      }

      id = R.id.duasCard;
      CardView duasCard = ViewBindings.findChildViewById(rootView, id);
      if (duasCard == null) {
        break missingId;
      }

      id = R.id.homeFragment;
      CardView homeFragment = ViewBindings.findChildViewById(rootView, id);
      if (homeFragment == null) {
        break missingId;
      }

      id = R.id.newsCard;
      CardView newsCard = ViewBindings.findChildViewById(rootView, id);
      if (newsCard == null) {
        break missingId;
      }

      id = R.id.ratingCard;
      CardView ratingCard = ViewBindings.findChildViewById(rootView, id);
      if (ratingCard == null) {
        break missingId;
      }

      id = R.id.rukuCard;
      CardView rukuCard = ViewBindings.findChildViewById(rootView, id);
      if (rukuCard == null) {
        break missingId;
      }

      id = R.id.salahCard;
      CardView salahCard = ViewBindings.findChildViewById(rootView, id);
      if (salahCard == null) {
        break missingId;
      }

      id = R.id.starImage;
      ImageView starImage = ViewBindings.findChildViewById(rootView, id);
      if (starImage == null) {
        break missingId;
      }

      id = R.id.surahCard;
      CardView surahCard = ViewBindings.findChildViewById(rootView, id);
      if (surahCard == null) {
        break missingId;
      }

      id = R.id.surahCard2;
      CardView surahCard2 = ViewBindings.findChildViewById(rootView, id);
      if (surahCard2 == null) {
        break missingId;
      }

      id = R.id.surahImage;
      ImageView surahImage = ViewBindings.findChildViewById(rootView, id);
      if (surahImage == null) {
        break missingId;
      }

      id = R.id.themesCard;
      CardView themesCard = ViewBindings.findChildViewById(rootView, id);
      if (themesCard == null) {
        break missingId;
      }

      id = R.id.ttsCard;
      CardView ttsCard = ViewBindings.findChildViewById(rootView, id);
      if (ttsCard == null) {
        break missingId;
      }

      id = R.id.mra;
      MediaRouteButton mra = ViewBindings.findChildViewById(rootView, id);
      if (mra == null) {
        break missingId;
      }

      id = R.id.notificationImage;
      ImageView notificationImage = ViewBindings.findChildViewById(rootView, id);
      if (notificationImage == null) {
        break missingId;
      }

      id = R.id.profileImage;
      ImageView profileImage = ViewBindings.findChildViewById(rootView, id);
      if (profileImage == null) {
        break missingId;
      }

      id = R.id.settingsImage;
      ImageView settingsImage = ViewBindings.findChildViewById(rootView, id);
      if (settingsImage == null) {
        break missingId;
      }

      id = R.id.nsv;
      NestedScrollView nsv = ViewBindings.findChildViewById(rootView, id);
      if (nsv == null) {
        break missingId;
      }

      id = R.id.swipe_refresh_layout;
      SwipeRefreshLayout swipeRefreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefreshLayout == null) {
        break missingId;
      }

      // The cast comes after all 19 lookups, so a missing view is always reported before a root of
      // the wrong type raises ClassCastException.
      return new FragmentHomeBinding((ConstraintLayout) rootView, azanCard, duasCard, homeFragment,
          newsCard, ratingCard, rukuCard, salahCard, starImage, surahCard, surahCard2, surahImage,
          themesCard, ttsCard, mra, notificationImage, profileImage, settingsImage, nsv,
          swipeRefreshLayout);
    }
    // For example, a missing refresh layout leaves id at R.id.swipe_refresh_layout, and the
    // message ends with a name ending in id/swipe_refresh_layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
