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

/**
 * Typed references to the views of the fragment_home layout. Here thirdCard is a child CardView
 * found by id, not the root. getRoot() returns the ConstraintLayout.
 */
public final class FragmentHomeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CardView firstCard;

  @NonNull
  public final CardView secondCard;

  @NonNull
  public final CardView thirdCard;

  @NonNull
  public final CardView fourthCard;

  @NonNull
  public final CardView fifthCard;

  @NonNull
  public final CardView sixthCard;

  @NonNull
  public final CardView seventhCard;

  @NonNull
  public final ImageView firstImage;

  @NonNull
  public final CardView eighthCard;

  @NonNull
  public final CardView ninthCard;

  @NonNull
  public final ImageView secondImage;

  @NonNull
  public final CardView tenthCard;

  @NonNull
  public final CardView eleventhCard;

  @NonNull
  public final MediaRouteButton mediaRouteButton;

  @NonNull
  public final ImageView thirdImage;

  @NonNull
  public final ImageView fourthImage;

  @NonNull
  public final ImageView fifthImage;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  /**
   * Argument order in bind must follow this parameter order. Eleven CardViews and five ImageViews
   * share types, so a swapped pair compiles silently and binds the wrong views.
   */
  private FragmentHomeBinding(@NonNull ConstraintLayout rootView, @NonNull CardView firstCard,
      @NonNull CardView secondCard, @NonNull CardView thirdCard, @NonNull CardView fourthCard,
      @NonNull CardView fifthCard, @NonNull CardView sixthCard, @NonNull CardView seventhCard,
      @NonNull ImageView firstImage, @NonNull CardView eighthCard, @NonNull CardView ninthCard,
      @NonNull ImageView secondImage, @NonNull CardView tenthCard, @NonNull CardView eleventhCard,
      @NonNull MediaRouteButton mediaRouteButton, @NonNull ImageView thirdImage,
      @NonNull ImageView fourthImage, @NonNull ImageView fifthImage,
      @NonNull NestedScrollView scrollView, @NonNull SwipeRefreshLayout swipeRefreshLayout) {
    this.rootView = rootView;
    this.firstCard = firstCard;
    this.secondCard = secondCard;
    this.thirdCard = thirdCard;
    this.fourthCard = fourthCard;
    this.fifthCard = fifthCard;
    this.sixthCard = sixthCard;
    this.seventhCard = seventhCard;
    this.firstImage = firstImage;
    this.eighthCard = eighthCard;
    this.ninthCard = ninthCard;
    this.secondImage = secondImage;
    this.tenthCard = tenthCard;
    this.eleventhCard = eleventhCard;
    this.mediaRouteButton = mediaRouteButton;
    this.thirdImage = thirdImage;
    this.fourthImage = fourthImage;
    this.fifthImage = fifthImage;
    this.scrollView = scrollView;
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
    // Passing false returns the layout root itself for bind. With attachToParent true, parent must
    // be non-null because addView is called on it.
    View root = inflater.inflate(R.layout.fragment_home, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHomeBinding bind(@NonNull View rootView) {
    int id;
    // id always holds the id of the current lookup, so the exception below names the first missing
    // view in this order.
    missingId: {
      id = R.id.azanCard;
      CardView firstCard = ViewBindings.findChildViewById(rootView, id);
      if (firstCard == null) {
        break missingId;
      }

      id = R.id.duasCard;
      CardView secondCard = ViewBindings.findChildViewById(rootView, id);
      if (secondCard == null) {
        break missingId;
      }

      // Searched among the root's children like every other view. The root's own id cannot satisfy
      // this lookup.
      id = R.id.homeFragment;
      CardView thirdCard = ViewBindings.findChildViewById(rootView, id);
      if (thirdCard == null) {
        break missingId;
      }

      id = R.id.newsCard;
      CardView fourthCard = ViewBindings.findChildViewById(rootView, id);
      if (fourthCard == null) {
        break missingId;
      }

      id = R.id.ratingCard;
      CardView fifthCard = ViewBindings.findChildViewById(rootView, id);
      if (fifthCard == null) {
        break missingId;
      }

      id = R.id.rukuCard;
      CardView sixthCard = ViewBindings.findChildViewById(rootView, id);
      if (sixthCard == null) {
        break missingId;
      }

      id = R.id.salahCard;
      CardView seventhCard = ViewBindings.findChildViewById(rootView, id);
      if (seventhCard == null) {
        break missingId;
      }

      id = R.id.starImage;
      ImageView firstImage = ViewBindings.findChildViewById(rootView, id);
      if (firstImage == null) {
        break missingId;
      }

      id = R.id.surahCard;
      CardView eighthCard = ViewBindings.findChildViewById(rootView, id);
      if (eighthCard == null) {
        break missingId;
      }

      id = R.id.surahCard2;
      CardView ninthCard = ViewBindings.findChildViewById(rootView, id);
      if (ninthCard == null) {
        break missingId;
      }

      id = R.id.surahImage;
      ImageView secondImage = ViewBindings.findChildViewById(rootView, id);
      if (secondImage == null) {
        break missingId;
      }

      id = R.id.themesCard;
      CardView tenthCard = ViewBindings.findChildViewById(rootView, id);
      if (tenthCard == null) {
        break missingId;
      }

      id = R.id.ttsCard;
      CardView eleventhCard = ViewBindings.findChildViewById(rootView, id);
      if (eleventhCard == null) {
        break missingId;
      }

      id = R.id.mra;
      MediaRouteButton mediaRouteButton = ViewBindings.findChildViewById(rootView, id);
      if (mediaRouteButton == null) {
        break missingId;
      }

      id = R.id.notificationImage;
      ImageView thirdImage = ViewBindings.findChildViewById(rootView, id);
      if (thirdImage == null) {
        break missingId;
      }

      id = R.id.profileImage;
      ImageView fourthImage = ViewBindings.findChildViewById(rootView, id);
      if (fourthImage == null) {
        break missingId;
      }

      id = R.id.settingsImage;
      ImageView fifthImage = ViewBindings.findChildViewById(rootView, id);
      if (fifthImage == null) {
        break missingId;
      }

      id = R.id.nsv;
      NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      // Required like every other view here. A layout variant without it makes bind throw instead
      // of returning a binding.
      id = R.id.swipe_refresh_layout;
      SwipeRefreshLayout swipeRefreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefreshLayout == null) {
        break missingId;
      }

      // The cast happens only after all nineteen lookups succeed. It throws ClassCastException if
      // the root is not a ConstraintLayout.
      return new FragmentHomeBinding((ConstraintLayout) rootView, firstCard, secondCard, thirdCard,
          fourthCard, fifthCard, sixthCard, seventhCard, firstImage, eighthCard, ninthCard, secondImage,
          tenthCard, eleventhCard, mediaRouteButton, thirdImage, fourthImage, fifthImage, scrollView,
          swipeRefreshLayout);
    }
    // Reached only through a break, so id is the first view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
