/*
 * Shows the signed-in user's like orders in a list. It loads them through the shared ApiClient and
 * switches between four panels that exclude one another: loading, list, no orders and reload.
 * onCreate wires the views and then calls loadOrders, which also runs again when the reload panel
 * is tapped or the list is swiped to refresh. Callback results are posted to the application
 * handler before they touch views or the orders list behind the adapter. Tapping a row stores it
 * in selectedOrder and selectedPosition, and resendOrder later uses both to update that row in
 * place.
 */
package com.alrivo.instafollower.ui;

import android.app.ActionBar;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alrivo.instafollower.R;
import com.alrivo.instafollower.common.ApiClient;
import com.alrivo.instafollower.common.AppUtils;
import com.alrivo.instafollower.common.SessionManager;
import com.alrivo.instafollower.common.ToastHelper;
import com.alrivo.instafollower.callback.GiftCallback;
import com.alrivo.instafollower.callback.LoginCallback;
import com.alrivo.instafollower.core.ApplicationLoader;
import com.alrivo.instafollower.model.OrderData;
import com.alrivo.instafollower.ui.adapter.LikeOrderTrackerAdapter;
import com.alrivo.instafollower.view.LoadingDialog;
import com.alrivo.instafollower.view.MessageDialog;

import java.util.ArrayList;

public class ActivityLikeOrderTracker extends ActivityEnhanced {
    /**
     * One ApiClient instance from getInstance serves both the list request and the recheck request
     * made from this screen.
     */
    private ApiClient orderService = ApiClient.getInstance();
    /**
     * Stays null until onCreate builds it over orders. Both load callbacks call
     * notifyDataSetChanged on it, so loadOrders must not run before that assignment.
     */
    private ArrayAdapter adapter = null;
    /**
     * Backing store of the adapter. It is cleared and refilled in place rather than replaced,
     * because the adapter keeps a reference to this same instance.
     */
    private ArrayList orders = new ArrayList();
    /**
     * Starts as an empty OrderData and is replaced by the tapped row, so the dialogs and
     * resendOrder act on the last row the user picked.
     */
    private OrderData selectedOrder = new OrderData();
    /**
     * Index of the last tapped row. resendOrder writes back through orders.set at this index, so
     * it only matches selectedOrder while the list has not been reloaded since the tap.
     */
    private int selectedPosition;
    private LinearLayout reloadLayout;
    private LinearLayout loadingLayout;
    private LinearLayout listLayout;
    private LinearLayout noOrderLayout;
    private SwipeRefreshLayout swipeRefresh;

    /**
     * Builds a custom action bar view holding the user's coin counter, the screen title and an
     * icon, and places it over a solid app-color background.
     */
    private void setupActionBar() {
        try {
            ActionBar actionBar = getActionBar();
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            ColorDrawable colorDrawable = new ColorDrawable(AppUtils.getColor(R.color.app_color));
            actionBar.setBackgroundDrawable(colorDrawable);

            LayoutInflater inflater = getLayoutInflater();
            View actionbarLayout = inflater.inflate(R.layout.include_actionbar, null);

            // The special-offer image is shown and animated only when the session reports an
            // offer. Tapping it opens ActivitySpecialOff.
            if (SessionManager.hasSpecialOffer()) {
                ImageView specialOffImage = (ImageView) actionbarLayout.findViewById(R.id.imgSpecialOff);
                specialOffImage.setVisibility(View.VISIBLE);
                Animation specialAnimation = AnimationUtils.loadAnimation(ApplicationLoader.applicationContext, R.anim.special_off);
                specialOffImage.startAnimation(specialAnimation);

                specialOffImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppUtils.startActivity(ActivityLikeOrderTracker.this, ActivitySpecialOff.class, false);
                    }
                });
            }

            TextView btnUserCoins = (TextView) actionbarLayout.findViewById(R.id.txtUserCoins);
            btnUserCoins.setText(SessionManager.getCounter() + "");
            btnUserCoins.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

            TextView txtActionbarTitle = (TextView) actionbarLayout.findViewById(R.id.txtActionBarTitle);
            txtActionbarTitle.setText(R.string.main_track);
            txtActionbarTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

            ImageView imgActionbarIcon = (ImageView) actionbarLayout.findViewById(R.id.imgActionbarIcon);
            imgActionbarIcon.setImageResource(R.drawable.ic_main_my_statistic_white);
            // The custom view fills the bar's width, is centered vertically and is aligned to the
            // right.
            actionBar.setCustomView(actionbarLayout, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.RIGHT));
        } catch (Exception e) {
        }
    }

    /**
     * Without a network it shows a toast and the reload panel and sends no request. With a network
     * it empties the list, shows the loading panel and requests the orders for the current user.
     */
    private void loadOrders() {
        if (AppUtils.isNetworkAvailable(ApplicationLoader.applicationContext)) {
            // Clearing first makes a refresh replace the rows rather than append to them.
            // showLoadingState hides the list panel while it is empty.
            orders.clear();

            showLoadingState();
            GiftCallback callback = new GiftCallback() {
                @Override
                public void onError(final String message) {
                    ApplicationLoader.applicationHandler.post(new Runnable() {
                        public void run() {
                            // An error message of exactly "EmptyResult" is treated as "no orders"
                            // rather than as a failure. Any other message is shown as a toast,
                            // followed by the reload panel.
                            if (message.equals("EmptyResult"))
                                showNoOrderState();
                            else {
                                ToastHelper.showToast(message, 2, false);
                                showReloadState();
                            }
                        }
                    });
                }

                @Override
                public void onGiftsLoaded(final ArrayList items) {
                    ApplicationLoader.applicationHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // There are three outcomes. Null items shows the reload panel, an
                            // empty list shows the no-orders panel, and a non-empty list is
                            // appended to orders before the list panel is shown.
                            if (items != null) {
                                if (items.size() > 0) {
                                    orders.addAll(items);
                                    // The adapter is notified only after addAll, inside the
                                    // handler runnable, so the rows and the visible list change
                                    // together.
                                    adapter.notifyDataSetChanged();
                                    showListState();
                                } else
                                    showNoOrderState();
                            } else {
                                showReloadState();
                            }
                        }
                    });
                }
            };

            orderService.getLikeOrderList(callback, SessionManager.getUserId());
        } else {
            ToastHelper.showToastResource(R.string.networkNotConnect, 2, false);
            showReloadState();
        }
    }

    /**
     * Shown for a canceled order. Close only dismisses the dialog, while the contact button
     * dismisses it and opens ActivityConus.
     */
    private void showCanceledDialog() {
        final MessageDialog dialog = new MessageDialog(ActivityLikeOrderTracker.this, R.style.DialogAnimation);
        dialog.messageText.setText(ApplicationLoader.applicationContext.getResources().getString(R.string.track_order_canceled));
        dialog.negativeButton.setText(ApplicationLoader.applicationContext.getResources().getString(R.string.track_dialog_close));
        dialog.positiveButton.setText(ApplicationLoader.applicationContext.getResources().getString(R.string.menu_contact_us));

        dialog.negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                AppUtils.startActivity(ActivityLikeOrderTracker.this, ActivityConus.class, false);
            }
        });

        dialog.show();
    }

    /**
     * Shown for a private order. The resend button dismisses the dialog and then calls resendOrder
     * for the currently selected order.
     */
    private void showPrivateDialog() {
        final MessageDialog dialog = new MessageDialog(ActivityLikeOrderTracker.this, R.style.DialogAnimation);
        dialog.messageText.setText(ApplicationLoader.applicationContext.getResources().getString(R.string.track_order_private));
        dialog.negativeButton.setText(ApplicationLoader.applicationContext.getResources().getString(R.string.track_dialog_close));
        dialog.positiveButton.setText(ApplicationLoader.applicationContext.getResources().getString(R.string.track_dialog_resend));

        dialog.negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The dialog is dismissed before the loading dialog from resendOrder appears, so
                // the two are never on screen together.
                resendOrder();
            }
        });

        dialog.show();
    }

    /**
     * Shows a loading dialog that cannot be cancelled, then asks the server to recheck
     * selectedOrder. Each callback path dismisses the dialog on the handler thread.
     */
    private void resendOrder() {
        final LoadingDialog dialog = new LoadingDialog(this, R.style.DialogAnimation);
        dialog.setCancelable(false);
        dialog.show();

        LoginCallback callback = new LoginCallback() {
            @Override
            public void onError(final String message) {
                ApplicationLoader.applicationHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        selectedOrder.status = 1;
                        // Writes the order back at the stored index and notifies the adapter, so
                        // that row redraws with its new status.
                        orders.set(selectedPosition, selectedOrder);
                        adapter.notifyDataSetChanged();

                        dialog.dismiss();
                        ToastHelper.showToastResource(R.string.track_dialog_resend_success, 2, true);
                    }
                });
            }

            @Override
            public void onSuccess(final String message) {
                ApplicationLoader.applicationHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        // The server's message text is shown as it stands.
                        ToastHelper.showToast(message, 2, false);
                    }
                });
            }
        };

        // The recheck is keyed by the session's user id together with the id of the order the user
        // tapped.
        orderService.recheckLikeOrder(callback, SessionManager.getUserId(), selectedOrder.id);
    }

    /**
     * Each show-state method posts its work to the application handler, so it can be called from
     * any callback. It hides the other three panels and then reveals its own.
     */
    private void showReloadState() {
        ApplicationLoader.applicationHandler.post(new Runnable() {
            public void run() {
                listLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
                noOrderLayout.setVisibility(View.GONE);
                // Stops the swipe indicator so a pull-to-refresh that ended in failure does not
                // keep spinning.
                swipeRefresh.setRefreshing(false);
                reloadLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    private void showListState() {
        ApplicationLoader.applicationHandler.post(new Runnable() {
            public void run() {
                reloadLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
                noOrderLayout.setVisibility(View.GONE);
                swipeRefresh.setRefreshing(false);
                listLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Unlike the other three states, this one leaves the swipe indicator alone. During a
     * pull-to-refresh the indicator keeps spinning beside the loading panel until a result state
     * stops it.
     */
    private void showLoadingState() {
        ApplicationLoader.applicationHandler.post(new Runnable() {
            public void run() {
                reloadLayout.setVisibility(View.GONE);
                listLayout.setVisibility(View.GONE);
                noOrderLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.VISIBLE);
            }
        });
    }


    private void showNoOrderState() {
        ApplicationLoader.applicationHandler.post(new Runnable() {
            public void run() {
                reloadLayout.setVisibility(View.GONE);
                listLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
                swipeRefresh.setRefreshing(false);
                noOrderLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * setContentView must come before the findViewById calls. Every panel, the adapter and
     * swipeRefresh are assigned before the loadOrders call at the end, because the load path and
     * the state methods dereference all of them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_like_order_tracker);
        setupActionBar();

        loadingLayout = (LinearLayout) findViewById(R.id.LLLoading);
        listLayout = (LinearLayout) findViewById(R.id.LLList);
        noOrderLayout = (LinearLayout) findViewById(R.id.LLNoOrder);
        reloadLayout = (LinearLayout) findViewById(R.id.LLReload);

        // Tapping the reload panel retries the whole load, including the network check.
        reloadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadOrders();
            }
        });

        // The adapter wraps the same orders instance that loadOrders clears and refills.
        adapter = new LikeOrderTrackerAdapter(orders);
        ListView orderListView = (ListView) findViewById(R.id.lvOrders);
        orderListView.setAdapter(adapter);
        orderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                // Position and order are stored before any dialog opens, because the dialog
                // buttons and resendOrder read these fields later rather than taking arguments.
                selectedPosition = position;
                selectedOrder = (OrderData) orders.get(position);

                // The status field is read as a status code here. -1 is private and offers a
                // resend, 1 is payment, 2 is progress, 5 is done and 7 is canceled. Any other
                // value does nothing on tap.
                switch (selectedOrder.status) {
                    case -1:
                        showPrivateDialog();
                        break;
                    case 1:
                        ToastHelper.showToastResource(R.string.track_order_payment, 2, true);
                        break;
                    case 2:
                        ToastHelper.showToastResource(R.string.track_order_progress, 2, true);
                        break;
                    case 5:
                        ToastHelper.showToastResource(R.string.track_like_success, 2, true);
                        break;
                    case 7:
                        showCanceledDialog();
                        break;
                }
            }
        });

        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe);
        // The refresh indicator cycles through these four colors while it spins.
        swipeRefresh.setColorScheme(R.color.blue_dark_normal, R.color.blue_light_normal, R.color.orange_normal, R.color.green_light_normal);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            public void onRefresh() {
                // Sets the indicator explicitly before loading. Only the list, no-orders and
                // reload states turn it off.
                swipeRefresh.setRefreshing(true);
                loadOrders();
            }

        });

        // The first load runs once the views exist, and the user sees the loading panel until the
        // callback answers.
        loadOrders();
    }

}
