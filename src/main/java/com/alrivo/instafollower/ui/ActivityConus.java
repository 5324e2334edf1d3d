package com.alrivo.instafollower.ui;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alrivo.instafollower.R;
import com.alrivo.instafollower.callback.LoginCallback;
import com.alrivo.instafollower.callback.UserListCallback;
import com.alrivo.instafollower.common.ApiClient;
import com.alrivo.instafollower.common.AppUtils;
import com.alrivo.instafollower.common.SessionManager;
import com.alrivo.instafollower.common.ToastHelper;
import com.alrivo.instafollower.core.ApplicationLoader;
import com.alrivo.instafollower.model.StringHolder;
import com.alrivo.instafollower.ui.adapter.ContactUsAdapter;
import com.alrivo.instafollower.ui.adapter.SpinnerAdapter;

import java.util.ArrayList;

/**
 * Support tickets of the logged-in user: the list (a tap opens ActivityReadContact at that
 * position) and a form for a new ticket with subject, message and department.
 */
public class ActivityConus extends ActivityEnhanced {

    /**
     * Static, so ActivityReadContact reads the ticket at its position and writes its new status back.
     */
    public static ArrayList contacts = new ArrayList();
    /**
     * Recreated together with contacts in onCreate, so both always refer to the same list.
     */
    public static ArrayAdapter adapter;

    private ApiClient contactApi = ApiClient.getInstance();
    private LinearLayout loadingLayout, listLayout, notFoundLayout, reloadLayout;
    private EditText subjectInput, messageInput;
    private Spinner departmentSpinner;

    private void setupActionBar() {
        // Any failure here, e.g. a screen without an action bar, is dropped and leaves the bar as
        // it was.
        try {
            ActionBar actionBar = getActionBar();
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.bg_header));
            View customView = getLayoutInflater().inflate(R.layout.include_actionbar, null);
            ((TextView) customView.findViewById(R.id.txtUserCoins)).setText("" + SessionManager.getCounter());
            ((TextView) customView.findViewById(R.id.txtActionBarTitle)).setText(R.string.menu_support);
            ((ImageView) customView.findViewById(R.id.imgActionbarIcon)).setImageResource(R.drawable.ic_main_contact_us_white);
            actionBar.setCustomView(customView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.RIGHT));
        } catch (Exception ignored) {
        }
    }

    /**
     * Shows exactly one of the four state layouts. It is posted to the main thread, so it may be
     * called from network callbacks.
     */
    private void showState(final LinearLayout visible) {
        ApplicationLoader.applicationHandler.post(new Runnable() {
            @Override
            public void run() {
                loadingLayout.setVisibility(visible == loadingLayout ? View.VISIBLE : View.GONE);
                listLayout.setVisibility(visible == listLayout ? View.VISIBLE : View.GONE);
                notFoundLayout.setVisibility(visible == notFoundLayout ? View.VISIBLE : View.GONE);
                reloadLayout.setVisibility(visible == reloadLayout ? View.VISIBLE : View.GONE);
            }
        });
    }

    private void loadContacts() {
        showState(loadingLayout);
        // Parent 0 asks for the tickets themselves rather than one ticket's thread.
        contactApi.getUserContactList(new UserListCallback() {
            @Override
            public void onUsersLoaded(final ArrayList items) {
                // The list changes only on the main thread, right before notifyDataSetChanged, as
                // ListView requires.
                ApplicationLoader.applicationHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        contacts.clear();
                        contacts.addAll(items);
                        adapter.notifyDataSetChanged();
                        showState(listLayout);
                    }
                });
            }

            @Override
            public void onError(String result) {
                // "EmptyResult" means the user has no tickets. Any other error shows the layout
                // that retries on tap.
                showState(result.equals("EmptyResult") ? notFoundLayout : reloadLayout);
            }
        }, SessionManager.getUserId(), 0);
    }

    private void sendContact() {
        // Trimmed, so input of only spaces counts as empty.
        String subject = subjectInput.getText().toString().trim();
        String message = messageInput.getText().toString().trim();
        if (subject.length() == 0 || message.length() == 0) {
            // Duration 2 is not LENGTH_LONG, so this toast is short.
            ToastHelper.showToastResource(R.string.contactMessageError, 2, false);
            return;
        }
        // The spinner's first row is the support department (1), the second the money one (2).
        int department = departmentSpinner.getSelectedItemPosition() == 0 ? 1 : 2;
        // Success comes back as onError("Saved"), a failure's text as onSuccess.
        contactApi.sendNewContact(new LoginCallback() {
            @Override
            public void onSuccess(final String result) {
                ApplicationLoader.applicationHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The failure's text is shown as an error (red) toast.
                        ToastHelper.showToast(result, 2, false);
                    }
                });
            }

            @Override
            public void onError(String result) {
                ApplicationLoader.applicationHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastHelper.showToastResource(R.string.conus_message_seded, 2, true);
                        // The form is cleared and the list reloaded only after the ticket is
                        // saved.
                        subjectInput.setText("");
                        messageInput.setText("");
                        loadContacts();
                    }
                });
            }
        }, SessionManager.getUserId(), subject, message, 0, 0, department);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conus);
        // The coin count in the header is read once here and is not refreshed later on this
        // screen.
        setupActionBar();

        loadingLayout = (LinearLayout) findViewById(R.id.LLLoading);
        listLayout = (LinearLayout) findViewById(R.id.LLList);
        notFoundLayout = (LinearLayout) findViewById(R.id.LLNoFound);
        reloadLayout = (LinearLayout) findViewById(R.id.LLReload);
        // Only this layout retries on tap; the not-found layout does not.
        reloadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadContacts();
            }
        });

        subjectInput = (EditText) findViewById(R.id.etSubject);
        messageInput = (EditText) findViewById(R.id.etMessage);
        ArrayList<StringHolder> departments = new ArrayList<>();
        // Order matters: position 0 must stay the support department, because sendContact maps
        // position 0 to 1 and any other to 2.
        for (int name : new int[]{R.string.conus_department_support, R.string.conus_department_money}) {
            StringHolder holder = new StringHolder();
            holder.setValue(AppUtils.getString(name));
            departments.add(holder);
        }
        departmentSpinner = (Spinner) findViewById(R.id.spDepartment);
        departmentSpinner.setAdapter(new SpinnerAdapter(this, R.layout.adapter_spinner, departments));
        findViewById(R.id.txtSend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendContact();
            }
        });

        // A new list on each onCreate. The static field then points at this screen's list, and the
        // previous one is dropped.
        contacts = new ArrayList();
        // The adapter is built on the same list object that loadContacts fills, so
        // notifyDataSetChanged shows those changes.
        adapter = new ContactUsAdapter(contacts);
        ListView listView = (ListView) findViewById(R.id.lvContacts);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // The row position is the index into contacts that ActivityReadContact reads.
                bundle.putInt("position", position);
                AppUtils.startActivity(ActivityConus.this, ActivityReadContact.class, bundle, false);
            }
        });

        // Runs after the adapter exists, because the result handler calls notifyDataSetChanged on
        // it.
        loadContacts();
    }
}
