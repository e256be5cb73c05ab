/*
 * Gives typed access to the two views of the mail list screen. inflate and bind look up the
 * categories header and the list once by id, and the binding keeps both for direct use. getRoot
 * returns the layout's root LinearLayout.
 */
package com.meltarix.portal.mail.maillist.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.meltarix.portal.mail.maillist.R;
import com.meltarix.portal.ui.maillist.oneinbox.CategoriesHeaderLayout;

/**
 * View binding of layout mail_list_fragment.
 */
public final class MailListFragmentBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CategoriesHeaderLayout categoriesHeaderLayout;

  @NonNull
  public final RecyclerView mailListView;

  private MailListFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull CategoriesHeaderLayout categoriesHeaderLayout, @NonNull RecyclerView mailListView) {
    this.rootView = rootView;
    this.categoriesHeaderLayout = categoriesHeaderLayout;
    this.mailListView = mailListView;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MailListFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against the parent with false applies the parent's layout params without attaching
    // the view. It is added by hand only when attachToParent is true.
    View root = inflater.inflate(R.layout.mail_list_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MailListFragmentBinding bind(@NonNull View rootView) {
    CategoriesHeaderLayout categoriesHeaderLayout = rootView.findViewById(R.id.categoriesHeaderLayout);
    RecyclerView mailListView = rootView.findViewById(R.id.mailListView);
    // Fails at once if the layout lacks either required id, instead of handing out null views.
    if (categoriesHeaderLayout == null || mailListView == null) {
      throw new NullPointerException("Missing required view in mail_list_fragment");
    }
    // The cast requires the layout's root to be a LinearLayout.
    return new MailListFragmentBinding((LinearLayout) rootView, categoriesHeaderLayout, mailListView);
  }
}
