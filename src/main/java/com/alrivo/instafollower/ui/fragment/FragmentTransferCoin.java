package com.alrivo.instafollower.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alrivo.instafollower.R;
import com.alrivo.instafollower.callback.AccountCallback;
import com.alrivo.instafollower.callback.OrderCallback;
import com.alrivo.instafollower.common.ApiClient;
import com.alrivo.instafollower.common.AppUtils;
import com.alrivo.instafollower.common.SessionManager;
import com.alrivo.instafollower.common.ToastHelper;
import com.alrivo.instafollower.core.ApplicationLoader;
import com.alrivo.instafollower.model.UserProfile;
import com.alrivo.instafollower.ui.ActivitySwitchUser;
import com.alrivo.instafollower.ui.ActivityTransferCoin;
import com.alrivo.instafollower.ui.adapter.UserListAdapter;

import java.util.ArrayList;

/**
 * Transfer tab: the receiver is one of the user's own saved accounts (ActivitySwitchUser in
 * returnResult mode) or a member found by username; the amount goes to ApiClient.transferCoin.
 */
public class FragmentTransferCoin extends Fragment {

    /**
     * Both the search and the transfer go through this one client.
     */
    private ApiClient transferService = ApiClient.getInstance();
    /**
     * The adapter's backing list is refilled in place with clear and addAll, so the adapter always
     * sees the same list object.
     */
    private ArrayList<UserProfile> users = new ArrayList<>();
    private UserListAdapter adapter;
    private TextView receiverText;
    private EditText searchInput, countInput;
    /**
     * Stays null until a receiver is picked from the account list (request 6) or from the search
     * results, and transferCoins refuses to run until then.
     */
    private String receiverId;

    /**
     * The context is not used; every call returns a new fragment with no arguments.
     */
    public static Fragment createInstance(Context context) {
        return new FragmentTransferCoin();
    }

    private void setReceiver(String userId, String username) {
        receiverId = userId;
        // The "nn" placeholder becomes the username. For example, receiver user1 shows "user1" in
        // that place.
        receiverText.setText(AppUtils.getString(R.string.transfer_receiver).replace("nn", username));
    }

    /**
     * Empty input, after trimming, does nothing, so the previous results stay listed.
     */
    private void searchUsers() {
        String username = searchInput.getText().toString().trim();
        if (AppUtils.isEmpty(username)) {
            return;
        }
        transferService.searchUser(new OrderCallback() {
            @Override
            public void onOrdersLoaded(final ArrayList result) {
                ApplicationLoader.applicationHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        users.clear();
                        users.addAll(result);
                        adapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onError(final String error) {
                ApplicationLoader.applicationHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        users.clear();
                        adapter.notifyDataSetChanged();
                        // The list is cleared on every error. "EmptyResult" maps to the not-found
                        // text, and other errors are shown as they come.
                        ToastHelper.showToast(error.equals("EmptyResult") ? AppUtils.getString(R.string.transfer_not_found) : error, 2, false);
                    }
                });
            }
        }, SessionManager.getUserId(), username);
    }

    /**
     * The receiver is checked before the amount. The empty check comes first so parseInt never
     * sees an empty string, and the amount must be at least 1.
     */
    private void transferCoins() {
        String count = countInput.getText().toString().trim();
        if (receiverId == null) {
            ToastHelper.showToastResource(R.string.transfer_no_receiver, 2, false);
            return;
        }
        if (AppUtils.isEmpty(count) || Integer.parseInt(count) <= 0) {
            ToastHelper.showToastResource(R.string.transfer_no_count, 2, false);
            return;
        }
        // The arguments sent are the sender id, the receiver id, the locally stored balance as a
        // string, and the amount.
        transferService.transferCoin(new AccountCallback() {
            @Override
            public void onAccountLoaded(final UserProfile accountInfo) {
                ApplicationLoader.applicationHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The new balance from the response is stored first. coinsText is static
                        // and checked for null before the header is updated.
                        SessionManager.saveCounter(accountInfo.coins);
                        if (ActivityTransferCoin.coinsText != null) {
                            ActivityTransferCoin.coinsText.setText("" + SessionManager.getCounter());
                        }
                        // Only the amount is cleared; the receiver stays selected for another
                        // transfer.
                        countInput.setText("");
                        ToastHelper.showToastResource(R.string.transfer_done, 2, true);
                    }
                });
            }

            @Override
            public void onError(final String error) {
                ApplicationLoader.applicationHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // "UserNotEnoughCoin" shows the getLikeErr text. Any other error is shown
                        // as it comes.
                        if (error.equals("UserNotEnoughCoin"))
                            ToastHelper.showToastResource(R.string.getLikeErr, 2, false);
                        else
                            ToastHelper.showToast(error, 2, false);
                    }
                });
            }
        }, SessionManager.getUserId(), receiverId, "" + SessionManager.getCounter(), Integer.parseInt(count));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 6 matches the picker opened from txtMyAccounts. A cancelled pick leaves the
        // current receiver unchanged.
        if (requestCode == 6 && resultCode == Activity.RESULT_OK && data != null) {
            setReceiver(data.getStringExtra("userid"), data.getStringExtra("username"));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_transfer_coin, container, false);
        receiverText = (TextView) view.findViewById(R.id.txtReceiver);
        searchInput = (EditText) view.findViewById(R.id.etUsername);
        countInput = (EditText) view.findViewById(R.id.etCoinCount);

        view.findViewById(R.id.txtMyAccounts).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ActivitySwitchUser.class);
                // Asks the switch screen to leave out the active account and to return the picked
                // account instead of switching to it.
                intent.putExtra("showActiveAccount", false);
                intent.putExtra("returnResult", true);
                startActivityForResult(intent, 6);
            }
        });
        view.findViewById(R.id.txtSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchUsers();
            }
        });
        view.findViewById(R.id.txtTransfer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                transferCoins();
            }
        });

        adapter = new UserListAdapter(users);
        ListView listView = (ListView) view.findViewById(R.id.lvUsers);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The name shown for a search result is taken from the item's phone field.
                setReceiver(users.get(position).userId, users.get(position).phone);
            }
        });
        return view;
    }
}
