/*
 * Shows the users of ActivitySelectUser as rows with a picture, phone text and a delete icon, and
 * runs the flow that removes them. bind fills an adapter_select_user row and hides the delete icon
 * for the signed-in user id. Tapping the icon opens a MessageDialog; confirming shows a
 * LoadingDialog and calls ApiClient.removeUserFromList. The callback posts its work to
 * ApplicationLoader.applicationHandler, which changes the static ActivitySelectUser.users list and
 * refreshes ActivitySelectUser.userAdapter. The delete flow therefore works through those static
 * fields, not through this adapter's own list reference.
 */
package com.alrivo.instafollower.ui.adapter;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrivo.instafollower.R;
import com.alrivo.instafollower.callback.LoginCallback;
import com.alrivo.instafollower.common.ApiClient;
import com.alrivo.instafollower.common.AppUtils;
import com.alrivo.instafollower.common.ImageOptions;
import com.alrivo.instafollower.common.SessionManager;
import com.alrivo.instafollower.common.ToastHelper;
import com.alrivo.instafollower.core.ApplicationLoader;
import com.alrivo.instafollower.model.UserProfile;
import com.alrivo.instafollower.ui.ActivitySelectUser;
import com.alrivo.instafollower.view.LoadingDialog;
import com.alrivo.instafollower.view.MessageDialog;

import java.util.ArrayList;

public class SelectUserAdapter extends ArrayAdapter {

    /**
     * Both singletons are fetched once when the class loads and shared by every row and dialog.
     */
    private static ApiClient api;
    private static ImageOptions imageManager;

    static
    {
        api = ApiClient.getInstance();
        imageManager = ImageOptions.getInstance();
    }
    public SelectUserAdapter(ArrayList users) {
        super(ApplicationLoader.applicationContext, R.layout.adapter_select_user, users);
    }


    /**
     * position is the index captured when the row was bound. It must still point to the same entry
     * in ActivitySelectUser.users when the dialog is confirmed and again when the callback runs.
     */
    private static void showDeleteDialog(final int position) {

        final MessageDialog dialog = new MessageDialog(ApplicationLoader.currentActivity);
        dialog.messageText.setText(R.string.delete_user_from_statistics);
        dialog.positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final LoadingDialog loadingDialog = new LoadingDialog(ApplicationLoader.currentActivity, 0);
                loadingDialog.show();
                // onError removes the entry at position, refreshes the list and shows the
                // delete-success toast with true. onSuccess only closes the loading dialog and
                // shows the errGetingData toast with false.
                final LoginCallback callback = new LoginCallback() {
                    @Override
                    public void onError(String error) {
                        // List, adapter and dialog changes are posted to ApplicationLoader.applicationHandler
                        // instead of running on the callback's thread.
                        ApplicationLoader.applicationHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The removal shifts later entries down by one index;
                                // notifyDataSetChanged rebinds the rows so their listeners capture
                                // the new positions.
                                ActivitySelectUser.users.remove(position);
                                ActivitySelectUser.userAdapter.notifyDataSetChanged();
                                loadingDialog.dismiss();
                                ToastHelper.showToastResource(R.string.delete_user_from_statistics_success, 2, true);
                            }
                        });
                    }

                    @Override
                    public void onSuccess(String success) {
                        ApplicationLoader.applicationHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                loadingDialog.dismiss();
                                ToastHelper.showToastResource(R.string.errGetingData, 2, false);
                            }
                        });
                    }
                };
                //--------- Api Call ---------//
                dialog.dismiss();
                // The user id is read from the list here, before any callback can remove the
                // entry. The confirm dialog is already closed, while the loading dialog stays up
                // until a callback dismisses it.
                api.removeUserFromList(callback, SessionManager.getUserId(), ((UserProfile) ActivitySelectUser.users.get(position)).userId);
            }
        });
        // Cancel only closes the dialog; nothing is sent.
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
        UserProfile item = (UserProfile) getItem(position);
        SelectUserHolder holder;
        if (view == null) {
            view = ApplicationLoader.layoutInflater.inflate(R.layout.adapter_select_user, viewGroup, false);
            holder = new SelectUserHolder(view);
            view.setTag(holder);
        } else {
            holder = (SelectUserHolder) view.getTag();
        }
        holder.bind(this, item, position);

        return view;
    }


    private static class SelectUserHolder {

        private TextView nameText;
        private ImageView picImage;
        private ImageView deleteImage;

        public SelectUserHolder(View view) {

            this.nameText = (TextView) view.findViewById(R.id.txtUsername);
            this.picImage = (ImageView) view.findViewById(R.id.imgProfile);
            this.deleteImage = (ImageView) view.findViewById(R.id.imgDelete);

        }

        public void bind(ArrayAdapter adapter, final UserProfile user, final int position) {

            // The text size and text are set on every bind, and an empty phone clears what the
            // reused row showed.
            this.nameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            if (!AppUtils.isEmpty(user.phone))
                this.nameText.setText(user.phone);
            else
                this.nameText.setText("");

            imageManager.setImageResource(R.drawable.ic_default_user);
            // A non-empty pictureUrl is loaded through the shared loader, and a failure is printed
            // only in debug. Otherwise ic_default_user is set directly.
            if (!AppUtils.isEmpty(user.pictureUrl)) {
                try {
                    imageManager.imageLoader.displayImage(user.pictureUrl, this.picImage, imageManager.options);
                } catch (Exception e) {
                    if (ApplicationLoader.debug)
                        e.printStackTrace();
                }
            } else {
                this.picImage.setImageResource(R.drawable.ic_default_user);
            }

            // The profile picture is forced to a 96 dp square.
            this.picImage.getLayoutParams().width = AppUtils.dpToPx(96.0F);
            this.picImage.getLayoutParams().height = AppUtils.dpToPx(96.0F);

            // Replaced on every bind, so the click carries this row's current position into
            // showDeleteDialog.
            this.deleteImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDeleteDialog(position);
                }
            });
            // The delete icon is hidden for the entry whose user id equals the current one,
            // so the active account cannot be removed here. user.userId must not be null, or this
            // throws.
            if(user.userId.equals(SessionManager.getUserId()))
            {
                this.deleteImage.setVisibility(View.GONE);
            }
            else
                this.deleteImage.setVisibility(View.VISIBLE);
        }
    }
}
