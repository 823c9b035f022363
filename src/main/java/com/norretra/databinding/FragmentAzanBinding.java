/*
 * Binds the fragment_azan layout resource to typed view references. inflate turns the resource
 * into a view tree and passes its root to bind. bind looks up 37 views by id in a fixed order,
 * stops at the first one it cannot find, and otherwise builds one object holding all of them. The
 * root must be a ConstraintLayout and is stored twice: as the private root that getRoot returns
 * and as the public azanListFragment field. Five label fields are filled from views whose ids are
 * named as numbered texts, so for those fields the field name and the id differ.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.norretra.R;

public final class FragmentAzanBinding implements ViewBinding {
  /**
   * The same object as azanListFragment; both come from the single cast of the root in bind.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton firstButton;

  @NonNull
  public final MaterialButton secondButton;

  @NonNull
  public final MaterialButton thirdButton;

  @NonNull
  public final MaterialButton fourthButton;

  @NonNull
  public final MaterialButton fifthButton;

  @NonNull
  public final MaterialButton sixthButton;

  @NonNull
  public final TextView firstText;

  @NonNull
  public final TextView secondText;

  @NonNull
  public final TextView thirdText;

  @NonNull
  public final TextView fourthText;

  @NonNull
  public final TextView fifthText;

  @NonNull
  public final TextView sixthText;

  @NonNull
  public final ImageView firstImage;

  @NonNull
  public final MaterialButton seventhButton;

  @NonNull
  public final CardView firstCard;

  @NonNull
  public final CardView secondCard;

  @NonNull
  public final CardView thirdCard;

  @NonNull
  public final MaterialButton eighthButton;

  @NonNull
  public final CardView fourthCard;

  @NonNull
  public final CardView fifthCard;

  @NonNull
  public final CardView sixthCard;

  @NonNull
  public final ImageView secondImage;

  @NonNull
  public final CardView seventhCard;

  /**
   * The layout root itself, not a view found by id, so it is always the object getRoot returns.
   */
  @NonNull
  public final ConstraintLayout azanListFragment;

  @NonNull
  public final LinearLayout firstLayout;

  @NonNull
  public final LinearLayout secondLayout;

  @NonNull
  public final LinearLayout thirdLayout;

  @NonNull
  public final LinearLayout fourthLayout;

  @NonNull
  public final LinearLayout fifthLayout;

  @NonNull
  public final LinearLayout sixthLayout;

  /**
   * Holds the view found under R.id.seventhText.
   */
  @NonNull
  public final TextView firstLabel;

  /**
   * Holds the view found under R.id.eighthText.
   */
  @NonNull
  public final TextView secondLabel;

  @NonNull
  public final LinearLayout seventhLayout;

  @NonNull
  public final NestedScrollView nsv;

  /**
   * Holds the view found under R.id.ninthText.
   */
  @NonNull
  public final TextView thirdLabel;

  /**
   * Holds the view found under R.id.tenthText.
   */
  @NonNull
  public final TextView fourthLabel;

  /**
   * Holds the view found under R.id.eleventhText.
   */
  @NonNull
  public final TextView fifthLabel;

  /**
   * Unlike the five label fields above, this one keeps the name of its id, R.id.twelfthText.
   */
  @NonNull
  public final TextView twelfthText;

  /**
   * Arguments are matched by position only, and many share a type. Swapping two MaterialButton or
   * TextView arguments in bind's call would still compile, but it would bind the wrong view to a
   * field, so this list and that call must change together.
   */
  private FragmentAzanBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton firstButton, @NonNull MaterialButton secondButton,
      @NonNull MaterialButton thirdButton, @NonNull MaterialButton fourthButton,
      @NonNull MaterialButton fifthButton, @NonNull MaterialButton sixthButton,
      @NonNull TextView firstText, @NonNull TextView secondText, @NonNull TextView thirdText,
      @NonNull TextView fourthText, @NonNull TextView fifthText, @NonNull TextView sixthText,
      @NonNull ImageView firstImage, @NonNull MaterialButton seventhButton,
      @NonNull CardView firstCard, @NonNull CardView secondCard, @NonNull CardView thirdCard,
      @NonNull MaterialButton eighthButton, @NonNull CardView fourthCard,
      @NonNull CardView fifthCard, @NonNull CardView sixthCard, @NonNull ImageView secondImage,
      @NonNull CardView seventhCard, @NonNull ConstraintLayout azanListFragment,
      @NonNull LinearLayout firstLayout, @NonNull LinearLayout secondLayout,
      @NonNull LinearLayout thirdLayout, @NonNull LinearLayout fourthLayout,
      @NonNull LinearLayout fifthLayout, @NonNull LinearLayout sixthLayout,
      @NonNull TextView seventhText, @NonNull TextView eighthText,
      @NonNull LinearLayout seventhLayout, @NonNull NestedScrollView nsv,
      @NonNull TextView ninthText, @NonNull TextView tenthText, @NonNull TextView eleventhText,
      @NonNull TextView twelfthText) {
    this.rootView = rootView;
    this.firstButton = firstButton;
    this.secondButton = secondButton;
    this.thirdButton = thirdButton;
    this.fourthButton = fourthButton;
    this.fifthButton = fifthButton;
    this.sixthButton = sixthButton;
    this.firstText = firstText;
    this.secondText = secondText;
    this.thirdText = thirdText;
    this.fourthText = fourthText;
    this.fifthText = fifthText;
    this.sixthText = sixthText;
    this.firstImage = firstImage;
    this.seventhButton = seventhButton;
    this.firstCard = firstCard;
    this.secondCard = secondCard;
    this.thirdCard = thirdCard;
    this.eighthButton = eighthButton;
    this.fourthCard = fourthCard;
    this.fifthCard = fifthCard;
    this.sixthCard = sixthCard;
    this.secondImage = secondImage;
    this.seventhCard = seventhCard;
    this.azanListFragment = azanListFragment;
    this.firstLayout = firstLayout;
    this.secondLayout = secondLayout;
    this.thirdLayout = thirdLayout;
    this.fourthLayout = fourthLayout;
    this.fifthLayout = fifthLayout;
    this.sixthLayout = sixthLayout;
    // From here the numbered text parameters go into the label fields: seventhText to firstLabel,
    // and on in order up to eleventhText to fifthLabel.
    this.firstLabel = seventhText;
    this.secondLabel = eighthText;
    this.seventhLayout = seventhLayout;
    this.nsv = nsv;
    this.thirdLabel = ninthText;
    this.fourthLabel = tenthText;
    this.fifthLabel = eleventhText;
    this.twelfthText = twelfthText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAzanBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes the inflater return this layout's root instead of parent, which is what
    // bind expects; parent only supplies layout parameters, and attaching happens by hand below.
    View root = inflater.inflate(R.layout.fragment_azan, parent, false);
    if (attachToParent) {
      // Reached with a null parent this throws NullPointerException, so attachToParent true needs
      // a real parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAzanBinding bind(@NonNull View rootView) {
    // Always holds the id of the lookup in progress, so the failure path after the labeled block
    // can name the view that broke out.
    int id;
    missingId: {
      // Lookups run in the order written in this block, which is not the order of the fields. The
      // first null leaves the block, so only the earliest missing view is reported and later ids
      // are never searched.
      id = R.id.firstButton;
      MaterialButton firstButton = ViewBindings.findChildViewById(rootView, id);
      if (firstButton == null) {
        break missingId;
      }

      id = R.id.secondButton;
      MaterialButton secondButton = ViewBindings.findChildViewById(rootView, id);
      if (secondButton == null) {
        break missingId;
      }

      id = R.id.thirdButton;
      MaterialButton thirdButton = ViewBindings.findChildViewById(rootView, id);
      if (thirdButton == null) {
        break missingId;
      }

      id = R.id.fourthButton;
      MaterialButton fourthButton = ViewBindings.findChildViewById(rootView, id);
      if (fourthButton == null) {
        break missingId;
      }

      id = R.id.fifthButton;
      MaterialButton fifthButton = ViewBindings.findChildViewById(rootView, id);
      if (fifthButton == null) {
        break missingId;
      }

      id = R.id.sixthButton;
      MaterialButton sixthButton = ViewBindings.findChildViewById(rootView, id);
      if (sixthButton == null) {
        break missingId;
      }

      id = R.id.firstText;
      TextView firstText = ViewBindings.findChildViewById(rootView, id);
      if (firstText == null) {
        break missingId;
      }

      id = R.id.secondText;
      TextView secondText = ViewBindings.findChildViewById(rootView, id);
      if (secondText == null) {
        break missingId;
      }

      id = R.id.thirdText;
      TextView thirdText = ViewBindings.findChildViewById(rootView, id);
      if (thirdText == null) {
        break missingId;
      }

      id = R.id.fourthText;
      TextView fourthText = ViewBindings.findChildViewById(rootView, id);
      if (fourthText == null) {
        break missingId;
      }

      id = R.id.fifthText;
      TextView fifthText = ViewBindings.findChildViewById(rootView, id);
      if (fifthText == null) {
        break missingId;
      }

      id = R.id.sixthText;
      TextView sixthText = ViewBindings.findChildViewById(rootView, id);
      if (sixthText == null) {
        break missingId;
      }

      // Each lookup asks ViewBindings.findChildViewById for a view of the declared type, so a view
      // under this id that is not an ImageView fails with ClassCastException rather than the
      // missing-view message.
      id = R.id.firstImage;
      ImageView firstImage = ViewBindings.findChildViewById(rootView, id);
      if (firstImage == null) {
        break missingId;
      }

      id = R.id.seventhButton;
      MaterialButton seventhButton = ViewBindings.findChildViewById(rootView, id);
      if (seventhButton == null) {
        break missingId;
      }

      id = R.id.firstCard;
      CardView firstCard = ViewBindings.findChildViewById(rootView, id);
      if (firstCard == null) {
        break missingId;
      }

      id = R.id.secondCard;
      CardView secondCard = ViewBindings.findChildViewById(rootView, id);
      if (secondCard == null) {
        break missingId;
      }

      id = R.id.thirdCard;
      CardView thirdCard = ViewBindings.findChildViewById(rootView, id);
      if (thirdCard == null) {
        break missingId;
      }

      id = R.id.eighthButton;
      MaterialButton eighthButton = ViewBindings.findChildViewById(rootView, id);
      if (eighthButton == null) {
        break missingId;
      }

      id = R.id.fourthCard;
      CardView fourthCard = ViewBindings.findChildViewById(rootView, id);
      if (fourthCard == null) {
        break missingId;
      }

      id = R.id.fifthCard;
      CardView fifthCard = ViewBindings.findChildViewById(rootView, id);
      if (fifthCard == null) {
        break missingId;
      }

      id = R.id.sixthCard;
      CardView sixthCard = ViewBindings.findChildViewById(rootView, id);
      if (sixthCard == null) {
        break missingId;
      }

      id = R.id.secondImage;
      ImageView secondImage = ViewBindings.findChildViewById(rootView, id);
      if (secondImage == null) {
        break missingId;
      }

      id = R.id.seventhCard;
      CardView seventhCard = ViewBindings.findChildViewById(rootView, id);
      if (seventhCard == null) {
        break missingId;
      }

      // The root is cast here, after 23 lookups have succeeded. A root that is not a
      // ConstraintLayout throws ClassCastException only when none of those 23 views is missing; if
      // one is missing, the block has already been left and a NullPointerException names it.
      ConstraintLayout azanListFragment = (ConstraintLayout) rootView;

      id = R.id.firstLayout;
      LinearLayout firstLayout = ViewBindings.findChildViewById(rootView, id);
      if (firstLayout == null) {
        break missingId;
      }

      id = R.id.secondLayout;
      LinearLayout secondLayout = ViewBindings.findChildViewById(rootView, id);
      if (secondLayout == null) {
        break missingId;
      }

      id = R.id.thirdLayout;
      LinearLayout thirdLayout = ViewBindings.findChildViewById(rootView, id);
      if (thirdLayout == null) {
        break missingId;
      }

      id = R.id.fourthLayout;
      LinearLayout fourthLayout = ViewBindings.findChildViewById(rootView, id);
      if (fourthLayout == null) {
        break missingId;
      }

      id = R.id.fifthLayout;
      LinearLayout fifthLayout = ViewBindings.findChildViewById(rootView, id);
      if (fifthLayout == null) {
        break missingId;
      }

      id = R.id.sixthLayout;
      LinearLayout sixthLayout = ViewBindings.findChildViewById(rootView, id);
      if (sixthLayout == null) {
        break missingId;
      }

      // This view is stored as firstLabel, not under a field named after its id.
      id = R.id.seventhText;
      TextView seventhText = ViewBindings.findChildViewById(rootView, id);
      if (seventhText == null) {
        break missingId;
      }

      id = R.id.eighthText;
      TextView eighthText = ViewBindings.findChildViewById(rootView, id);
      if (eighthText == null) {
        break missingId;
      }

      id = R.id.seventhLayout;
      LinearLayout seventhLayout = ViewBindings.findChildViewById(rootView, id);
      if (seventhLayout == null) {
        break missingId;
      }

      // The scroll view is looked up like any other view, so it must sit below the root and cannot
      // be the root itself.
      id = R.id.nsv;
      NestedScrollView nsv = ViewBindings.findChildViewById(rootView, id);
      if (nsv == null) {
        break missingId;
      }

      // The ninth to eleventh texts become thirdLabel, fourthLabel and fifthLabel in the
      // constructor.
      id = R.id.ninthText;
      TextView ninthText = ViewBindings.findChildViewById(rootView, id);
      if (ninthText == null) {
        break missingId;
      }

      id = R.id.tenthText;
      TextView tenthText = ViewBindings.findChildViewById(rootView, id);
      if (tenthText == null) {
        break missingId;
      }

      id = R.id.eleventhText;
      TextView eleventhText = ViewBindings.findChildViewById(rootView, id);
      if (eleventhText == null) {
        break missingId;
      }

      // The last of the 37 lookups; once it passes, every argument to the constructor is non-null.
      id = R.id.twelfthText;
      TextView twelfthText = ViewBindings.findChildViewById(rootView, id);
      if (twelfthText == null) {
        break missingId;
      }

      // azanListFragment appears twice because it fills both the private rootView and the public
      // azanListFragment field with the same view.
      return new FragmentAzanBinding(azanListFragment, firstButton, secondButton, thirdButton,
          fourthButton, fifthButton, sixthButton, firstText, secondText, thirdText, fourthText,
          fifthText, sixthText, firstImage, seventhButton, firstCard, secondCard, thirdCard,
          eighthButton, fourthCard, fifthCard, sixthCard, secondImage, seventhCard,
          azanListFragment, firstLayout, secondLayout, thirdLayout, fourthLayout, fifthLayout,
          sixthLayout, seventhText, eighthText, seventhLayout, nsv, ninthText, tenthText,
          eleventhText, twelfthText);
    }
    // For example, if R.id.nsv cannot be found, id still holds R.id.nsv, getResourceName turns it
    // into a name ending in id/nsv, and the exception message carries that name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
