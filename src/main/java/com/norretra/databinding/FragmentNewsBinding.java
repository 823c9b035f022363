/*
 * Binds the fragment_news layout resource to typed view references. bind finds a card, a media
 * route button, an image, a tab layout and a ViewPager2 by id, then wraps them with the
 * CoordinatorLayout root, which is also exposed as the coordinator field. Lookups stop at the
 * first missing view, and bind reports that view by its resource name in a NullPointerException.
 */
package com.norretra.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.mediarouter.app.MediaRouteButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.norretra.R;

public final class FragmentNewsBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final CardView card;

  /**
   * The same object as the private root, so coordinator and getRoot always return one view.
   */
  @NonNull
  public final CoordinatorLayout coordinator;

  @NonNull
  public final MediaRouteButton mra;

  @NonNull
  public final ImageView image;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final ViewPager2 viewPager;

  private FragmentNewsBinding(@NonNull CoordinatorLayout rootView, @NonNull CardView card,
      @NonNull CoordinatorLayout coordinator, @NonNull MediaRouteButton mra,
      @NonNull ImageView image, @NonNull TabLayout tabLayout,
      @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.card = card;
    this.coordinator = coordinator;
    this.mra = mra;
    this.image = image;
    this.tabLayout = tabLayout;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNewsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes the inflater return the layout's root rather than parent; parent only
    // supplies layout parameters.
    View root = inflater.inflate(R.layout.fragment_news, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNewsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.card;
      CardView card = ViewBindings.findChildViewById(rootView, id);
      if (card == null) {
        break missingId;
      }

      // The cast sits after the card lookup. A missing card gives a NullPointerException first;
      // with the card present, a root that is not a CoordinatorLayout throws ClassCastException.
      CoordinatorLayout coordinator = (CoordinatorLayout) rootView;

      id = R.id.mra;
      MediaRouteButton mra = ViewBindings.findChildViewById(rootView, id);
      if (mra == null) {
        break missingId;
      }

      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.tabLayout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.viewPager;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // coordinator is passed twice, filling both the private root and the public coordinator
      // field.
      return new FragmentNewsBinding(coordinator, card, coordinator, mra, image, tabLayout,
          viewPager);
    }
    // For example, if the tab layout is missing, id is R.id.tabLayout and the message ends with a
    // name ending in id/tabLayout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
