/*
 * Shows saved accounts for ActivitySwitchUser, each with a username, a picture and a delete icon.
 * bind fills an adapter_switch_user row, and the delete icon opens a confirm dialog. On yes, the
 * dialog sets showIt=0 for that user id in the local userslist table. It then removes the entry
 * from the static ActivitySwitchUser.accounts list and refreshes ActivitySwitchUser.userAdapter.
 * The database row is marked rather than deleted, and every step runs directly in the click
 * handler.
 */
package com.alrivo.instafollower.ui.adapter;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrivo.instafollower.R;
import com.alrivo.instafollower.common.AppUtils;
import com.alrivo.instafollower.common.ImageOptions;
import com.alrivo.instafollower.common.ToastHelper;
import com.alrivo.instafollower.core.ApplicationLoader;
import com.alrivo.instafollower.model.SavedAccount;
import com.alrivo.instafollower.ui.ActivitySwitchUser;
import com.alrivo.instafollower.view.MessageDialog;

import java.util.ArrayList;

public class SwitchUserAdapter extends ArrayAdapter {

    /**
     * Fetched once when the class loads and shared by every row for picture loading.
     */
    private static ImageOptions imageManager;

    static {
        imageManager = ImageOptions.getInstance();
    }

    public SwitchUserAdapter(ArrayList accounts) {
        super(ApplicationLoader.applicationContext, R.layout.adapter_switch_user, accounts);
    }

    /**
     * position is the index captured at bind time, and it must still match the same entry in
     * ActivitySwitchUser.accounts when yes is tapped.
     */
    private static void showDeleteConfirm(final int position) {
        final MessageDialog dialog = new MessageDialog(ApplicationLoader.currentActivity);
        dialog.messageText.setText(R.string.delete_user_alert);
        dialog.positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // quotes are doubled so the id cannot break out of the SQL literal
                String userId = String.valueOf(((SavedAccount) ActivitySwitchUser.accounts.get(position)).userId).replace("'", "''");
                // The update has to run before the removal below, because userId is read from the
                // list entry at position.
                ApplicationLoader.database.execute("Update userslist Set showIt=0 Where userid='" + userId + "'");
                // Removing the entry shifts later entries down; notifyDataSetChanged rebinds the
                // rows so their listeners get the new positions.
                ActivitySwitchUser.accounts.remove(position);
                ActivitySwitchUser.userAdapter.notifyDataSetChanged();
                dialog.dismiss();
                ToastHelper.showToastResource(R.string.delete_user_success, 2, true);
            }
        });
        // No only closes the dialog; the database and the list stay unchanged.
        dialog.negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // Every list item must be a SavedAccount, or this cast throws.
        SavedAccount item = (SavedAccount) getItem(position);
        SwitchUserHolder holder;
        if (view == null) {
            view = ApplicationLoader.layoutInflater.inflate(R.layout.adapter_switch_user, viewGroup, false);
            holder = new SwitchUserHolder(view);
            view.setTag(holder);
        } else {
            holder = (SwitchUserHolder) view.getTag();
        }
        holder.bind(this, item, position);

        return view;
    }


    private static class SwitchUserHolder {

        private LinearLayout rootLayout;
        private TextView usernameText;
        private ImageView userPicImage;
        private ImageView deleteImage;

        public SwitchUserHolder(View view) {

            this.rootLayout = (LinearLayout) view.findViewById(R.id.llAdapter);
            this.usernameText = (TextView) view.findViewById(R.id.tvUserName);
            this.userPicImage = (ImageView) view.findViewById(R.id.ivUserPic);
            this.deleteImage = (ImageView) view.findViewById(R.id.imgDelete);

        }

        public void bind(ArrayAdapter adapter, SavedAccount account, final int position) {
            this.usernameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            // An empty username clears the text, so a reused row does not show the previous
            // account's name.
            if (!AppUtils.isEmpty(account.username))
                this.usernameText.setText(account.username);
            else
                this.usernameText.setText("");

            imageManager.setImageResource(R.drawable.ic_default_user);
            // A non-empty profilePicture is loaded through the shared loader, and a failure is
            // printed only in debug. Otherwise ic_default_user is set directly.
            if (!AppUtils.isEmpty(account.profilePicture)) {
                try {
                    imageManager.imageLoader.displayImage(account.profilePicture, this.userPicImage, imageManager.options);
                } catch (Exception e) {
                    if (ApplicationLoader.debug)
                        e.printStackTrace();
                }
            } else {
                this.userPicImage.setImageResource(R.drawable.ic_default_user);
            }

            // The picture is set to a 64 dp square on every bind.
            this.userPicImage.getLayoutParams().width = AppUtils.dpToPx(64.0F);
            this.userPicImage.getLayoutParams().height = AppUtils.dpToPx(64.0F);

            // Replaced on every bind, so the click passes this row's current position to
            // showDeleteConfirm.
            this.deleteImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDeleteConfirm(position);
                }
            });
        }
    }
}
