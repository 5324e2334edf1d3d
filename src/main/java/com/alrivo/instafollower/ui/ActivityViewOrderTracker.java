/*
 * Lists the session user's view orders and lets the user act on one according to its status code.
 * loadOrders checks the network, clears the shared orders list and asks orderService for the
 * orders. Its callback fills the list on the main handler and picks one of four layouts through
 * the show methods. A tap stores the order in selectedOrder and selectedIndex, which the resend
 * path later uses to recheck that order and mark it with status 1. Pull-to-refresh and the reload
 * row both call loadOrders again.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alrivo.instafollower.R;
import com.alrivo.instafollower.callback.GiftCallback;
import com.alrivo.instafollower.callback.LoginCallback;
import com.alrivo.instafollower.common.ApiClient;
import com.alrivo.instafollower.common.AppUtils;
import com.alrivo.instafollower.common.SessionManager;
import com.alrivo.instafollower.common.ToastHelper;
import com.alrivo.instafollower.core.ApplicationLoader;
import com.alrivo.instafollower.model.OrderData;
import com.alrivo.instafollower.ui.adapter.LikeOrderTrackerAdapter;
import com.alrivo.instafollower.view.LoadingDialog;
import com.alrivo.instafollower.view.MessageDialog;

import java.util.ArrayList;

public class ActivityViewOrderTracker extends ActivityEnhanced {

    private ApiClient orderService = ApiClient.getInstance();

    private LinearLayout loadingLayout;
    private LinearLayout listLayout;
    private LinearLayout reloadLayout;
    private LinearLayout emptyLayout;

    private SwipeRefreshLayout swipeRefresh;
    private ArrayAdapter adapter = null;

    /**
     * Shared with LikeOrderTrackerAdapter. It is changed in place and the adapter is notified.
     */
    private ArrayList orders = new ArrayList();
    /**
     * Starts as an empty OrderData. Each tap sets it together with selectedIndex before a dialog
     * can open, so resendOrder works on the last tapped row.
     */
    private OrderData selectedOrder = new OrderData();
    private int selectedIndex;

    /**
     * Any exception while building the bar is swallowed, and the default bar stays.
     */
    private void setupActionBar() {
        try {
            ActionBar actionBar = getActionBar();
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setBackgroundDrawable(new ColorDrawable(AppUtils.getColor(R.color.app_color)));

            LayoutInflater inflater = this.getLayoutInflater();
            View v = inflater.inflate(R.layout.include_actionbar, null);

            TextView userCoins = (TextView) v.findViewById(R.id.txtUserCoins);
            userCoins.setText("" + SessionManager.getCounter());
            userCoins.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

            // The coin text is still set, but its row is hidden with INVISIBLE, so the layout
            // keeps its space.
            v.findViewById(R.id.llUserCoins).setVisibility(View.INVISIBLE);

            TextView actionBarTitle = (TextView) v.findViewById(R.id.txtActionBarTitle);
            actionBarTitle.setText(R.string.main_track);
            actionBarTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

            ImageView actionbarIcon = (ImageView) v.findViewById(R.id.imgActionbarIcon);
            actionbarIcon.setImageResource(R.drawable.ic_main_my_statistic_white);

            actionBar.setCustomView(v, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
        } catch (Exception e) {
        }
    }

    /**
     * With no network, the request is skipped, a toast appears and the reload layout is shown, and
     * the current orders are left as they were.
     */
    private void loadOrders() {
        if (AppUtils.isNetworkAvailable(ApplicationLoader.applicationContext)) {
            // Cleared before the request so that a refresh replaces the orders rather than adding
            // to them.
            orders.clear();
            showLoading();

            GiftCallback callback = new GiftCallback() {

                @Override
                public void onGiftsLoaded(final ArrayList list) {
                    ApplicationLoader.applicationHandler.post(new Runnable() {
                        public void run() {
                            // A null list shows the reload layout, an empty list shows the empty
                            // layout, and otherwise the adapter is notified before the list
                            // becomes visible.
                            if (list != null) {
                                if (list.size() > 0) {
                                    orders.addAll(list);
                                    adapter.notifyDataSetChanged();

                                    showList();
                                } else
                                    showEmpty();
                            } else
                                showError();
                        }
                    });
                }

                @Override
                public void onError(final String message) {
                    ApplicationLoader.applicationHandler.post(new Runnable() {
                        public void run() {
                            // EmptyResult counts as no orders rather than a failure. Any other
                            // message is shown as a toast and leads to the reload layout.
                            if (message.equals("EmptyResult"))
                                showEmpty();
                            else {
                                ToastHelper.showToast(message, 2, false);
                                showError();
                            }
                        }
                    });
                }
            };
            orderService.getViewOrderList(callback, SessionManager.getUserId());
        } else {
            ToastHelper.showToastResource(R.string.networkNotConnect, 2, false);
            showError();
        }
    }

    /**
     * Opened for status 7. The negative button only closes the dialog, and the positive one closes
     * it and opens ActivityConus.
     */
    private void showCanceledDialog() {
        final MessageDialog dialog = new MessageDialog(ActivityViewOrderTracker.this, R.style.DialogAnimation);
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
                  AppUtils.startActivity(ActivityViewOrderTracker.this, ActivityConus.class, false);
              }
          });

        dialog.show();
    }

    /**
     * Opened for status -1. The positive button closes the dialog and calls resendOrder for
     * selectedOrder.
     */
    private void showPrivateDialog() {
        final MessageDialog dialog = new MessageDialog(ActivityViewOrderTracker.this, R.style.DialogAnimation);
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
                    resendOrder();
                }
            });

        dialog.show();
    }

    /**
     * The loading dialog cannot be cancelled, so it stays up until one of the callbacks dismisses
     * it.
     */
    private void resendOrder() {
        final LoadingDialog loadingDialog = new LoadingDialog(this, R.style.DialogAnimation);
        loadingDialog.setCancelable(false);
        loadingDialog.show();

        // recheckViewOrder reports success as onError("OK") and failure text through onSuccess.
        LoginCallback callback = new LoginCallback() {
            @Override
            public void onError(final String message) {
                ApplicationLoader.applicationHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Status 1 makes a later tap on this row show the payment toast.
                        // selectedOrder is the object taken from orders at selectedIndex, so set
                        // puts the same instance back, and the notify call redraws the row.
                        selectedOrder.status=1;
                        orders.set(selectedIndex,selectedOrder);
                        adapter.notifyDataSetChanged();
                        loadingDialog.dismiss();
                        ToastHelper.showToastResource(R.string.track_dialog_resend_success, 2, true);
                    }
                });
            }

            @Override
            public void onSuccess(final String message) {
                ApplicationLoader.applicationHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        // The failure text is shown and the order keeps its status, so it can be
                        // resent again.
                        ToastHelper.showToast(message, 2, false);
                    }
                });
            }
        };
        orderService.recheckViewOrder(callback, SessionManager.getUserId(), selectedOrder.id.intValue());
    }

    /**
     * Each show method posts to the main handler, so callers on any thread are served in posting
     * order. Each also sets all four layouts, leaving exactly one visible.
     */
    private void showError() {
        ApplicationLoader.applicationHandler.post(new Runnable() {
            public void run() {
                loadingLayout.setVisibility(View.GONE);
                listLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.GONE);
                swipeRefresh.setRefreshing(false);
                reloadLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    private void showList() {
        ApplicationLoader.applicationHandler.post(new Runnable() {
            public void run() {
                reloadLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.GONE);
                swipeRefresh.setRefreshing(false);
                listLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Unlike the others, this one leaves the refresh spinner running, so a pull-to-refresh keeps
     * spinning until list, empty or error stops it.
     */
    private void showLoading() {
        ApplicationLoader.applicationHandler.post(new Runnable() {
            public void run() {
                reloadLayout.setVisibility(View.GONE);
                listLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.GONE);

                loadingLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    private void showEmpty() {
        ApplicationLoader.applicationHandler.post(new Runnable() {
            public void run() {
                reloadLayout.setVisibility(View.GONE);
                listLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
                swipeRefresh.setRefreshing(false);
                emptyLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * All layouts and swipeRefresh are assigned before loadOrders runs, because the show methods
     * it posts use them.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_order_tracker);
        setupActionBar();

        loadingLayout = (LinearLayout) findViewById(R.id.LLLoading);
        listLayout = (LinearLayout) findViewById(R.id.LLList);
        emptyLayout = (LinearLayout) findViewById(R.id.LLNoOrder);

        reloadLayout = (LinearLayout) findViewById(R.id.LLReload);
        reloadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadOrders();
            }
        });

        adapter = new LikeOrderTrackerAdapter(orders);
        ListView listOrders = (ListView) findViewById(R.id.lvOrders);
        listOrders.setAdapter(adapter);
        listOrders.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                // The index is saved next to the order so resendOrder can write the updated order
                // back into the same slot.
                selectedIndex = index;
                selectedOrder = (OrderData) orders.get(index);

                // status works as a status code here. -1 offers a resend, 1, 2 and 5 show a status
                // toast, 7 offers contact, and any other value does nothing.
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
                        ToastHelper.showToastResource(R.string.track_view_success, 2, true);
                        break;
                    case 7:
                        showCanceledDialog();
                        break;
                    default:

                        break;
                }
            }
        });

        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe);
        // The four colours are the ones the refresh spinner cycles through.
        swipeRefresh.setColorScheme(R.color.blue_dark_normal, R.color.blue_light_normal, R.color.orange_normal, R.color.green_light_normal);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner stays on until showList, showEmpty or showError stops it.
                swipeRefresh.setRefreshing(true);
                loadOrders();
            }
        });
        // First load. A later load comes only from the reload row or a pull.
        loadOrders();
    }
}
