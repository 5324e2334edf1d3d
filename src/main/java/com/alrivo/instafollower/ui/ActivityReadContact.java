/*
 * Shows one support ticket and its message thread, and lets the user post a reply. The ticket is
 * taken from the static list ActivityConus.contacts at the index passed in the "position" extra,
 * and its header fields are filled at once. loadContacts then fetches the thread through ApiClient
 * into messages, which backs the list adapter, and every network callback posts its view work to
 * ApplicationLoader.applicationHandler. The reply panel and reply button swap places through two
 * shared slide animations. A send reported through onError appends the message locally, writes
 * status 3 into the shared ticket and refreshes ActivityConus.adapter.
 */
package com.alrivo.instafollower.ui;

import android.app.ActionBar;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alrivo.instafollower.R;
import com.alrivo.instafollower.common.ApiClient;
import com.alrivo.instafollower.common.AppUtils;
import com.alrivo.instafollower.common.SessionManager;
import com.alrivo.instafollower.common.ToastHelper;
import com.alrivo.instafollower.core.ApplicationLoader;
import com.alrivo.instafollower.callback.UserListCallback;
import com.alrivo.instafollower.callback.LoginCallback;
import com.alrivo.instafollower.model.TicketMessage;
import com.alrivo.instafollower.ui.adapter.ReadContactAdapter;

import java.util.ArrayList;

public class ActivityReadContact extends ActivityEnhanced implements View.OnClickListener {

    private LinearLayout loadingLayout, listLayout, reloadLayout, replyLayout;
    private ImageView replyButton;
    /**
     * Index into ActivityConus.contacts; it stays 0, the first ticket, when the Intent carries no
     * extras.
     */
    private int position = 0;
    /**
     * Both animations are shared by the reply, cancel and send paths. Each path sets
     * slideDownAnimation's listener just before starting it, because a listener left by an earlier
     * path would otherwise run the wrong follow-up step.
     */
    private Animation slideUpAnimation, slideDownAnimation;
    /**
     * The ticket being viewed, which is the same object the list entry refers to, so a status
     * change on it is also seen through ActivityConus.contacts.
     */
    private TicketMessage ticket;
    private ArrayAdapter adapter;
    private TextView sendButton;
    private EditText messageInput;

    private ApiClient contactApi = ApiClient.getInstance();
    /**
     * Rows shown by the list. It is handed to the adapter once, at creation, and is only changed
     * in place through clear, add and addAll, never reassigned.
     */
    private ArrayList messages = new ArrayList();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_read_contact);
        setupActionBar();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            position = bundle.getInt("position");
        }

        TextView tv = (TextView) findViewById(R.id.txtSubject);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

        tv = (TextView) findViewById(R.id.txtDepartment);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

        tv = (TextView) findViewById(R.id.txtStatus);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

        // Throws if position is outside ActivityConus.contacts, so that list must still hold the
        // entry the caller indexed.
        ticket = ((TicketMessage) ActivityConus.contacts.get(position));

        tv = (TextView) findViewById(R.id.txtSubject);
        // The subject line joins the localised hint label and ticket.subject with " : ".
        tv.setText(ApplicationLoader.applicationContext.getString(R.string.contactUsSubjectHint) + " : " + ticket.subject);

        // A department value of 1 selects the support department label; any other value selects the
        // money label.
        if (ticket.department == 1) {
            tv = (TextView) findViewById(R.id.txtDepartment);
            tv.setText(AppUtils.getString(R.string.conus_department_support));
        } else {
            tv = (TextView) findViewById(R.id.txtDepartment);
            tv.setText(AppUtils.getString(R.string.conus_department_money));
        }

        tv = (TextView) findViewById(R.id.txtStatus);
        // Status values 4 and anything unlisted fall to the default,
        // which looks the same as 0.
        switch (ticket.status) {
            case 0:
                tv.setText(ApplicationLoader.applicationContext.getText(R.string.conus_status0));
                tv.setTextColor(ApplicationLoader.applicationContext.getResources().getColor(R.color.gray_dark));
                break;
            case 1:
                tv.setText(ApplicationLoader.applicationContext.getText(R.string.conus_status1));
                tv.setTextColor(ApplicationLoader.applicationContext.getResources().getColor(R.color.orange_pressed));
                break;
            case 2:
                tv.setText(ApplicationLoader.applicationContext.getText(R.string.conus_status2));
                tv.setTextColor(ApplicationLoader.applicationContext.getResources().getColor(R.color.green_dark));
                break;
            case 3:
                tv.setText(ApplicationLoader.applicationContext.getText(R.string.conus_status3));
                tv.setTextColor(ApplicationLoader.applicationContext.getResources().getColor(R.color.vidolet_pressed));
                break;
            case 5:
                tv.setText(ApplicationLoader.applicationContext.getText(R.string.conus_status5));
                tv.setTextColor(ApplicationLoader.applicationContext.getResources().getColor(R.color.red_normal));
                break;
            default:
                tv.setText(ApplicationLoader.applicationContext.getText(R.string.conus_status0));
                tv.setTextColor(ApplicationLoader.applicationContext.getResources().getColor(R.color.gray_dark));
        }


        // The adapter is created over the still empty messages list; rows appear once loadContacts
        // fills it.
        adapter = new ReadContactAdapter(messages);
        ListView lv = (ListView) findViewById(R.id.lvContacts);
        lv.setAdapter(adapter);

        loadingLayout = ((LinearLayout) findViewById(R.id.LLLoading));
        listLayout = ((LinearLayout) findViewById(R.id.LLList));

        reloadLayout = ((LinearLayout) findViewById(R.id.LLReload));
        reloadLayout.setOnClickListener(this);

        slideUpAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_up);
        slideDownAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_down);

        replyLayout = ((LinearLayout) findViewById(R.id.llContactReplay));
        replyButton = ((ImageView) findViewById(R.id.imgReplay));
        // Hides the reply button with a slide down and, once that finishes, slides the reply panel
        // up into view. The button is set GONE at once, while the animation still plays on it.
        replyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slideDownAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        replyLayout.startAnimation(slideUpAnimation);
                        replyLayout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                replyButton.startAnimation(slideDownAnimation);
                replyButton.setVisibility(View.GONE);
            }
        });

        // Cancel reverses the reply sequence: the panel slides down and is hidden, then the button
        // slides back up.
        findViewById(R.id.txtCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slideDownAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        replyButton.startAnimation(slideUpAnimation);
                        replyButton.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                replyLayout.startAnimation(slideDownAnimation);
                replyLayout.setVisibility(View.GONE);
            }
        });

        // For status 5 both reply controls are hidden, and messageInput and sendButton are never
        // looked up, so they stay null for this ticket. Every other status gets the typeface, text
        // sizes and send handler.
        if (ticket.status == 5) {
            replyButton.setVisibility(View.GONE);
            replyLayout.setVisibility(View.GONE);
        } else {
            messageInput = ((EditText) findViewById(R.id.etMessage));
            messageInput.setTypeface(AppUtils.getTypeface("font/iransans.ttf"));
            messageInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

            sendButton = ((TextView) findViewById(R.id.txtSendMessage));
            sendButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);

            tv = (TextView) findViewById(R.id.txtCancel);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);

            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sending needs a connection and at least one non-space character. If either
                    // check fails, a toast is shown and nothing is sent.
                    if (AppUtils.isNetworkAvailable(ApplicationLoader.currentActivity)) {
                        if (messageInput.getText().toString().trim().length() > 0) {
                            sendMessage();
                        } else {
                            ToastHelper.showToastResource(R.string.contactMessageError, 2, false);
                        }
                    } else {
                        ToastHelper.showToastResource(R.string.networkNotConnect, 2, false);
                    }
                }
            });
        }

        loadContacts();
    }

    private void setupActionBar() {
        try {
            ActionBar actionBar = getActionBar();
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.bg_header));

            View customView = getLayoutInflater().inflate(R.layout.include_actionbar, null);

            TextView tv = (TextView) customView.findViewById(R.id.txtUserCoins);
            tv.setText("" + SessionManager.getCounter());
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

            tv = (TextView) customView.findViewById(R.id.txtActionBarTitle);
            tv.setText(R.string.conus_newContact);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

            ImageView iv = (ImageView) customView.findViewById(R.id.imgActionbarIcon);
            iv.setImageResource(R.drawable.ic_main_contact_us_white);

            ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.RIGHT);
            actionBar.setCustomView(customView, layout);
        } catch (NullPointerException ignored) {
        } catch (Exception ignored) {
        }
    }

    /**
     * Asks for the ticket's thread and shows it, swapping the loading layout for the list on
     * success. It clears messages first, so a reload after an error starts from an empty list.
     */
    private void loadContacts() {
        messages.clear();

        UserListCallback callback = new UserListCallback() {
            @Override
            public void onUsersLoaded(final ArrayList items) {
                ApplicationLoader.applicationHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Exceptions while applying the result are swallowed, so a failure
                            // here leaves the loading layout in place.
                            messages.addAll(items);

                            loadingLayout.setVisibility(View.GONE);
                            listLayout.setVisibility(View.VISIBLE);

                            adapter.notifyDataSetChanged();
                        } catch (Exception ignored) {
                        }
                    }
                });
            }

            @Override
            public void onError(String result) {
                // An "EmptyResult" error means no thread came back. The ticket itself is then
                // shown as the only row, since it is also a TicketMessage. Any other error shows
                // the reload layout.
                if (result.equals("EmptyResult")) {
                    ApplicationLoader.applicationHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            messages.add(ticket);

                            loadingLayout.setVisibility(View.GONE);
                            listLayout.setVisibility(View.VISIBLE);

                            adapter.notifyDataSetChanged();
                        }
                    });
                } else {
                    showReloadError();
                }
            }
        };

        // The request is keyed by the signed-in user id and the ticket id.
        contactApi.getUserContactList(callback, SessionManager.getUserId(), ticket.id);
    }

    /**
     * Posts the reply text, with the send button greyed, relabelled and unclickable until a
     * callback restores it. Both callbacks restore the button, but only onError also changes the
     * thread and the ticket status.
     */
    private void sendMessage() {
        sendButton.setBackgroundResource(R.drawable.gray_dark_box_normal);
        sendButton.setText(ApplicationLoader.applicationContext.getString(R.string.conus_sending));
        sendButton.setClickable(false);

        // Success comes back as onError("Saved"), a failure as onSuccess.
        LoginCallback callback = new LoginCallback() {
            @Override
            public void onError(final String result) {
                ApplicationLoader.applicationHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastHelper.showToastResource(R.string.conus_message_seded, 2, true);

                        sendButton.setBackgroundResource(R.drawable.green_middle_box_selector);
                        sendButton.setText(ApplicationLoader.applicationContext.getString(R.string.contactUsReplay));
                        sendButton.setClickable(true);

                        // The sent message is appended locally instead of reloading the thread.
                        // fromAdmin 0, date holds the today label and message holds the trimmed
                        // text.
                        TicketMessage sentMessage = new TicketMessage();

                        sentMessage.date = ApplicationLoader.applicationContext.getText(R.string.conus_today).toString();

                        sentMessage.fromAdmin = 0;
                        sentMessage.message = messageInput.getText().toString().trim();
                        messages.add(sentMessage);

                        adapter.notifyDataSetChanged();

                        slideDownAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                replyButton.startAnimation(slideUpAnimation);
                                replyButton.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });

                        // Closing the panel uses the same sequence as Cancel, so the reply button
                        // comes back only after the panel has slid down.
                        replyLayout.startAnimation(slideDownAnimation);
                        replyLayout.setVisibility(View.GONE);

                        // Must stay after the message is read, or the appended row would be empty.
                        messageInput.setText("");

                        // Status 3 is set on the shared ticket object and stored back at the same
                        // index. ActivityConus.adapter, a static reference that must be set, is
                        // then refreshed so the ticket list shows the new status.
                        ticket.status = 3;
                        ActivityConus.contacts.set(position, ticket);

                        ActivityConus.adapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onSuccess(String result) {
                ApplicationLoader.applicationHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // On onSuccess the send is treated as failed: an error toast shows, and
                        // the input text and open panel are left as they were, so the user can try
                        // again.
                        ToastHelper.showToastResource(R.string.errGetingData, 2, false);

                        sendButton.setBackgroundResource(R.drawable.green_middle_box_selector);
                        sendButton.setText(ApplicationLoader.applicationContext.getString(R.string.contactUsReplay));
                        sendButton.setClickable(true);
                    }
                });
            }
        };

        // The subject is sent empty. The trimmed text, ticket.id, 3 and the department value
        // are passed as they are.
        contactApi.sendNewContact(callback, SessionManager.getUserId(), "", messageInput.getText().toString().trim(), ticket.id, 3, ticket.department);
    }

    /**
     * Posts to applicationHandler itself, because it is called straight from the error callback
     * and not from a posted runnable like the other branch.
     */
    private void showReloadError() {
        ApplicationLoader.applicationHandler.post(new Runnable() {
            @Override
            public void run() {
                listLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
                reloadLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Only the reload layout is handled here. It swaps itself for the loading layout and
        // starts loadContacts again.
        switch (view.getId()) {
            case R.id.LLReload:
                listLayout.setVisibility(View.GONE);
                reloadLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.VISIBLE);

                loadContacts();
                break;
        }
    }
}
