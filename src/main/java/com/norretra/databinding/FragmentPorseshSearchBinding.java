/*
 * Holds typed references to the views of a layout whose CoordinatorLayout root contains a progress
 * bar, a RecyclerView, a SearchView and an ImageView. inflate builds the tree from R.layout.u and
 * passes it to bind, which resolves each child by ID and passes them to the private constructor.
 * It uses the same IDs as FragmentNewsSearchBinding.
 */
package com.norretra.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norretra.R;

public final class FragmentPorseshSearchBinding implements ViewBinding {
  /**
   * The same object as container, reachable from outside only through getRoot.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * bind fills this with the root view itself, not with a child found by ID.
   */
  @NonNull
  public final CoordinatorLayout container;

  @NonNull
  public final ImageView iconView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final SearchView searchView;

  private FragmentPorseshSearchBinding(@NonNull CoordinatorLayout rootView,
      @NonNull CoordinatorLayout container, @NonNull ImageView iconView,
      @NonNull ProgressBar progressBar, @NonNull RecyclerView recyclerView,
      @NonNull SearchView searchView) {
    this.rootView = rootView;
    this.container = container;
    this.iconView = iconView;
    this.progressBar = progressBar;
    this.recyclerView = recyclerView;
    this.searchView = searchView;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPorseshSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach false lets the inflater derive layout params without adding the
    // view. When attachToParent is true, parent must be non-null because addView is called on it.
    View root = inflater.inflate(R.layout.u, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPorseshSearchBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first one missing is reported by its resource name.
    int id;
    // Any failed lookup exits the block with id still holding the ID just tried. For example, if
    // the SearchView is absent, the progress bar and list lookups have passed, id is R.id.A1, and
    // the icon is never looked up.
    missingId: {
      // Throws ClassCastException if the root is not a CoordinatorLayout, before any child lookup.
      CoordinatorLayout container = (CoordinatorLayout) rootView;

      id = R.id.v1;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.x1;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.A1;
      SearchView searchView = ViewBindings.findChildViewById(rootView, id);
      if (searchView == null) {
        break missingId;
      }

      id = R.id.B1;
      // The icon is looked up last even though it comes first among the constructor's child
      // arguments, so it is reported only when the other three exist.
      ImageView iconView = ViewBindings.findChildViewById(rootView, id);
      if (iconView == null) {
        break missingId;
      }

      return new FragmentPorseshSearchBinding((CoordinatorLayout) rootView, container, iconView,
          progressBar, recyclerView, searchView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
