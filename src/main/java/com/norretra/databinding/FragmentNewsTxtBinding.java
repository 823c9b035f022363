/*
 * Holds typed references to the views of a layout whose LinearLayout root contains two groups of
 * card, image, button and text, plus a MediaRouteButton and a NestedScrollView. inflate builds the
 * tree from R.layout.q and passes it to bind, which finds all ten children by ID and passes them
 * to the private constructor. bind can also be applied to a tree inflated elsewhere. The fields
 * are final and set once, so the object only mirrors the views and keeps no other state.
 */
package com.norretra.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.mediarouter.app.MediaRouteButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.norretra.R;

public final class FragmentNewsTxtBinding implements ViewBinding {
  /**
   * Returned by getRoot. bind casts the given root to LinearLayout only after every lookup
   * succeeds, so a root of another type fails there with ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * The fields form two parallel groups, first and second, each made of a card, an image, a button
   * and a text.
   */
  @NonNull
  public final CardView firstCard;

  @NonNull
  public final ImageView firstImage;

  @NonNull
  public final MaterialButton firstButton;

  @NonNull
  public final TextView firstText;

  @NonNull
  public final CardView secondCard;

  @NonNull
  public final ImageView secondImage;

  @NonNull
  public final MaterialButton secondButton;

  @NonNull
  public final TextView secondText;

  @NonNull
  public final MediaRouteButton routeButton;

  @NonNull
  public final NestedScrollView scrollView;

  private FragmentNewsTxtBinding(@NonNull LinearLayout rootView, @NonNull CardView firstCard,
      @NonNull ImageView firstImage, @NonNull MaterialButton firstButton,
      @NonNull TextView firstText, @NonNull CardView secondCard, @NonNull ImageView secondImage,
      @NonNull MaterialButton secondButton, @NonNull TextView secondText,
      @NonNull MediaRouteButton routeButton, @NonNull NestedScrollView scrollView) {
    this.rootView = rootView;
    this.firstCard = firstCard;
    this.firstImage = firstImage;
    this.firstButton = firstButton;
    this.firstText = firstText;
    this.secondCard = secondCard;
    this.secondImage = secondImage;
    this.secondButton = secondButton;
    this.secondText = secondText;
    this.routeButton = routeButton;
    this.scrollView = scrollView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNewsTxtBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false so that parent only supplies layout params. When attachToParent is true,
    // parent must be non-null because addView is then called on it.
    View root = inflater.inflate(R.layout.q, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNewsTxtBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first one missing is reported by its resource name.
    int id;
    // The lookups run buttons first, then cards and images, then the route button, the scroll view
    // and the texts, which is not the field order. The first null in this sequence decides the
    // reported ID, so if both buttons are absent only R.id.w is named.
    missingId: {
      id = R.id.w;
      MaterialButton firstButton = ViewBindings.findChildViewById(rootView, id);
      if (firstButton == null) {
        break missingId;
      }

      id = R.id.J;
      MaterialButton secondButton = ViewBindings.findChildViewById(rootView, id);
      if (secondButton == null) {
        break missingId;
      }

      id = R.id.s0;
      CardView firstCard = ViewBindings.findChildViewById(rootView, id);
      if (firstCard == null) {
        break missingId;
      }

      id = R.id.T0;
      ImageView firstImage = ViewBindings.findChildViewById(rootView, id);
      if (firstImage == null) {
        break missingId;
      }

      id = R.id.Y0;
      CardView secondCard = ViewBindings.findChildViewById(rootView, id);
      if (secondCard == null) {
        break missingId;
      }

      id = R.id.Z0;
      ImageView secondImage = ViewBindings.findChildViewById(rootView, id);
      if (secondImage == null) {
        break missingId;
      }

      id = R.id.c1;
      MediaRouteButton routeButton = ViewBindings.findChildViewById(rootView, id);
      if (routeButton == null) {
        break missingId;
      }

      id = R.id.z1;
      NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.N1;
      TextView firstText = ViewBindings.findChildViewById(rootView, id);
      if (firstText == null) {
        break missingId;
      }

      id = R.id.a2;
      TextView secondText = ViewBindings.findChildViewById(rootView, id);
      if (secondText == null) {
        break missingId;
      }

      // Reached only when all ten lookups returned a view.
      return new FragmentNewsTxtBinding((LinearLayout) rootView, firstCard, firstImage, firstButton,
          firstText, secondCard, secondImage, secondButton, secondText, routeButton, scrollView);
    }
    // id still holds the ID of the failed lookup, which is turned into its full resource name for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
