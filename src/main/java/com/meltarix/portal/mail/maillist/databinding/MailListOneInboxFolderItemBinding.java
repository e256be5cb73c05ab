/*
 * Gives typed access to the views of one One Inbox folder row. bind looks up the icon, name, new
 * label and preview by id and keeps them. inflate builds the row and then binds it. The row's root
 * LinearLayout also serves as contentFolderItem, so those two fields always hold the same view.
 */
package com.meltarix.portal.mail.maillist.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.meltarix.portal.mail.maillist.R;

/**
 * View binding of layout mail_list_one_inbox_folder_item.
 */
public final class MailListOneInboxFolderItemBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout contentFolderItem;

  @NonNull
  public final ImageView mailListFolderIcon;

  @NonNull
  public final TextView mailListFolderName;

  @NonNull
  public final TextView mailListFolderNewLabel;

  @NonNull
  public final TextView mailListFolderPreview;

  private MailListOneInboxFolderItemBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout contentFolderItem, @NonNull ImageView mailListFolderIcon,
      @NonNull TextView mailListFolderName, @NonNull TextView mailListFolderNewLabel,
      @NonNull TextView mailListFolderPreview) {
    this.rootView = rootView;
    this.contentFolderItem = contentFolderItem;
    this.mailListFolderIcon = mailListFolderIcon;
    this.mailListFolderName = mailListFolderName;
    this.mailListFolderNewLabel = mailListFolderNewLabel;
    this.mailListFolderPreview = mailListFolderPreview;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MailListOneInboxFolderItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with false gives the root the parent's layout params without adding it.
    // The root is added only when attachToParent is true.
    View root = inflater.inflate(R.layout.mail_list_one_inbox_folder_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MailListOneInboxFolderItemBinding bind(@NonNull View rootView) {
    // The root itself is the content item, so it needs no lookup and cannot be missing. A root
    // that is not a LinearLayout fails here with ClassCastException.
    LinearLayout contentFolderItem = (LinearLayout) rootView;
    ImageView mailListFolderIcon = rootView.findViewById(R.id.mailListFolderIcon);
    TextView mailListFolderName = rootView.findViewById(R.id.mailListFolderName);
    TextView mailListFolderNewLabel = rootView.findViewById(R.id.mailListFolderNewLabel);
    TextView mailListFolderPreview = rootView.findViewById(R.id.mailListFolderPreview);
    // If any of the four looked-up views is missing, binding stops with NullPointerException.
    if (mailListFolderIcon == null || mailListFolderName == null || mailListFolderNewLabel == null
        || mailListFolderPreview == null) {
      throw new NullPointerException("Missing required view in mail_list_one_inbox_folder_item");
    }
    // The root is passed twice: as rootView for getRoot and as contentFolderItem.
    return new MailListOneInboxFolderItemBinding(contentFolderItem, contentFolderItem,
        mailListFolderIcon, mailListFolderName, mailListFolderNewLabel, mailListFolderPreview);
  }
}
