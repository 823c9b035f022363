/*
 * Wraps an inflated video page layout. inflate builds the view tree from
 * R.layout.fragment_video_page_serial and passes its root to bind, which finds each required child
 * below that root and then either builds the binding or throws. The instance only holds references
 * to views it did not create, so its fields stay valid as long as that tree does. getRoot returns
 * the LinearLayout that the caller attaches or returns from a fragment.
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
import androidx.mediarouter.app.MediaRouteButton;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.norretra.R;

/**
 * Binds R.layout.fragment_video_page_serial. bind builds it only after all eight children resolve,
 * so no field is null.
 */
public final class FragmentVideoPageSerialBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView image;

  @NonNull
  public final MediaRouteButton mediaRouteButton;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView artistText;

  @NonNull
  public final MaterialButton btnDownload;

  @NonNull
  public final View clipButton;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final View loadingView;

  private FragmentVideoPageSerialBinding(@NonNull LinearLayout rootView, @NonNull ImageView image,
      @NonNull MediaRouteButton mediaRouteButton, @NonNull TextView titleText,
      @NonNull TextView artistText, @NonNull MaterialButton btnDownload, @NonNull View clipButton,
      @NonNull RecyclerView recyclerView, @NonNull View loadingView) {
    this.rootView = rootView;
    this.image = image;
    this.mediaRouteButton = mediaRouteButton;
    this.titleText = titleText;
    this.artistText = artistText;
    this.btnDownload = btnDownload;
    this.clipButton = clipButton;
    this.recyclerView = recyclerView;
    this.loadingView = loadingView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentVideoPageSerialBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, but it still gets parent so the root's layout
    // parameters come from it. Attaching is done by hand below, so bind always receives the
    // layout's own root rather than the parent.
    View root = inflater.inflate(R.layout.fragment_video_page_serial, parent, false);
    // A true attachToParent needs a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentVideoPageSerialBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first one missing is reported by its resource name.
    int id;
    missingId: {
      // findChildViewById searches the root's children and their descendants, never the root
      // itself. id always holds the lookup being tried, so after a break it names the view that
      // was missing.
      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.media_route_button;
      MediaRouteButton mediaRouteButton = ViewBindings.findChildViewById(rootView, id);
      if (mediaRouteButton == null) {
        break missingId;
      }

      id = R.id.title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.artist_text;
      TextView artistText = ViewBindings.findChildViewById(rootView, id);
      if (artistText == null) {
        break missingId;
      }

      id = R.id.btn_download;
      MaterialButton btnDownload = ViewBindings.findChildViewById(rootView, id);
      if (btnDownload == null) {
        break missingId;
      }

      id = R.id.clip_button;
      View clipButton = ViewBindings.findChildViewById(rootView, id);
      if (clipButton == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.loading_view;
      View loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      // The layout's root must be a LinearLayout; otherwise this cast throws ClassCastException
      // even though every child was found.
      return new FragmentVideoPageSerialBinding((LinearLayout) rootView, image, mediaRouteButton,
          titleText, artistText, btnDownload, clipButton, recyclerView, loadingView);
    }
    // With several views missing, only the first in lookup order is reported: if both title_text
    // and loading_view are absent, the message names title_text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
