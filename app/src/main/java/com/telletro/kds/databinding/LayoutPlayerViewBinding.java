/*
 * Wraps the inflated layout_player_view layout, whose root view is itself a PlayerView, so getRoot
 * hands callers a typed player. Both inflate overloads inflate without attaching, add the root to
 * the parent afterward only when asked, and pass the view to bind.
 */
package com.telletro.kds.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.ui.PlayerView;
import androidx.viewbinding.ViewBinding;

import com.telletro.kds.R;

/** includes {@link PlayerView}. */
public final class LayoutPlayerViewBinding implements ViewBinding {

  @NonNull private final PlayerView rootView;

  private LayoutPlayerViewBinding(@NonNull PlayerView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public PlayerView getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutPlayerViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutPlayerViewBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here makes inflate return the layout root rather than the parent, which is the
    // view bind must receive.
    View root = inflater.inflate(R.layout.layout_player_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutPlayerViewBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The cast throws ClassCastException if the given view is not a PlayerView.
    return new LayoutPlayerViewBinding((PlayerView) rootView);
  }
}
