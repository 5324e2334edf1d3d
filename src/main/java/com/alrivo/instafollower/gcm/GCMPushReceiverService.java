package com.alrivo.instafollower.gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.alrivo.instafollower.R;
import com.alrivo.instafollower.common.AppUtils;
import com.alrivo.instafollower.common.Prefs;
import com.alrivo.instafollower.core.ApplicationLoader;
import com.alrivo.instafollower.ui.ActivityAlert;
import com.alrivo.instafollower.ui.ActivityLogin;
import com.google.android.gms.gcm.GcmListenerService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives pushes whose "message" extra holds a JSON payload and acts on its "mode": post a
 * notification, open a link or app, or store a version value.
 */
public class GCMPushReceiverService extends GcmListenerService {

    /**
     * Returns null if data is null or any present field has the wrong type. Absent keys leave the
     * fields null.
     */
    private static NotificationData parseNotification(JSONObject data) {
        if (data != null) {
            try {
                NotificationData notification = new NotificationData();
                if (data.has("id"))
                    notification.id = data.getInt("id");
                if (data.has("type"))
                    notification.type = data.getInt("type");
                if (data.has("title"))
                    notification.title = data.getString("title");
                if (data.has("intro"))
                    notification.intro = data.getString("intro");
                if (data.has("link"))
                    notification.link = data.getString("link");

                return notification;
            } catch (Exception e) {

            }
        }
        return null;
    }

    /**
     * Returns null on a bad "version" value. A missing one leaves version at 0.
     */
    private static VersionData parseVersion(JSONObject data) {
        if (data != null) {
            try {
                VersionData versionData = new VersionData();
                if (data.has("version"))
                    versionData.version = data.getInt("version");
                return versionData;
            } catch (Exception e) {

            }
        }
        return null;
    }

    /**
     * A missing "type" leaves it at 0, which openApp sends to its plain-URI branch.
     */
    private static OpenAppData parseOpenApp(JSONObject data) {
        if (data != null) {
            try {
                OpenAppData openAppData = new OpenAppData();
                if (data.has("message"))
                    openAppData.message = data.getString("message");
                if (data.has("link"))
                    openAppData.link = data.getString("link");
                if (data.has("type"))
                    openAppData.type = data.getInt("type");
                return openAppData;
            } catch (Exception e) {

            }
        }
        return null;
    }

    /**
     * Any parse failure, even of a single optional field, discards the whole payload and returns
     * null.
     */
    private static PushPayload parsePayload(String pushData) {
        try {
            JSONObject data = new JSONObject(pushData);
            PushPayload pushPayload = new PushPayload();
            if (data.has("dataNoti"))
                pushPayload.dataNoti = data.getJSONObject("dataNoti");
            if (data.has("dataOpenApp"))
                pushPayload.dataOpenApp = data.getJSONObject("dataOpenApp");
            if (data.has("dataCheckApp"))
                pushPayload.dataCheckApp = data.getJSONObject("dataCheckApp");
            if (data.has("mode"))
                pushPayload.mode = data.getString("mode");
            if (data.has("result"))
                pushPayload.result = data.getInt("result");
            if (data.has("error"))
                pushPayload.error = data.getString("error");
            if (data.has("expire"))
                pushPayload.expire = data.getLong("expire");
            return pushPayload;
        } catch (JSONException e) {
            if (ApplicationLoader.debug)
                e.printStackTrace();
        } catch (Exception e) {
            if (ApplicationLoader.debug)
                e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onMessageReceived(String from, Bundle data) {
        // A push without a "message" extra passes null, which fails in parsePayload and is
        // ignored.
        handlePush(data.getString("message"));
    }

    Context context;

    private void handlePush(String pushData) {
        context = getApplicationContext();
        Log.i("GCMPUSH", String.valueOf(pushData));
        PushPayload pushPayload = parsePayload(pushData);

        // Only payloads with result == 1 are acted on.
        if (pushPayload != null && pushPayload.result == 1) {
            // "expire" is compared in epoch seconds, so the push counts up to and including that
            // second. A payload without "expire" is always dropped.
            if(pushPayload.expire != null && System.currentTimeMillis() / 1000 <= pushPayload.expire) {
                // Mode defaults to "noti" when the payload has no "mode" key. An explicit JSON
                // null would throw here.
                if (pushPayload.mode.equals("noti")) {
                    NotificationData notificationData = parseNotification(pushPayload.dataNoti);

                    if (notificationData != null) {
                        showNotification(notificationData);
                    }
                } else if (pushPayload.mode.equals("openApp")) {
                    OpenAppData openAppData = parseOpenApp(pushPayload.dataOpenApp);

                    if (openAppData != null) {
                        openApp(openAppData);
                    }
                } else if (pushPayload.mode.equals("checkApp")) {
                    VersionData versionData = parseVersion(pushPayload.dataCheckApp);

                    if (versionData != null) {
                        // The version is stored with a fixed prefix. For example, version 12 is
                        // saved as "cxtqwxc12".
                        Prefs.putString(ApplicationLoader.applicationContext, "AEEQWQQQS", "cxtqwxc" + versionData.version);
                    }
                } else if (pushPayload.mode.equals("checkInstall")) {

                }
            }
        }
    }

    /**
     * The sound is played separately, so it plays even when no notification is posted afterwards.
     */
    private void showNotification(NotificationData notification) {
        try {
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(context, defaultSoundUri);
            r.play();
        } catch (Exception e) {

        }

        try {
            Intent notificationIntent = null;
            // type is an Integer. If the payload has no "type", unboxing throws and the catch
            // below swallows it, so nothing is shown.
            if (notification.type == 1) {
                notificationIntent = new Intent(context, ActivityLogin.class);
            } else if (notification.type == 2 || notification.type == 3) {
                notificationIntent = new Intent(Intent.ACTION_VIEW);
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (notification.type == 2) {
                    // For type 2 the link is treated as a package id. A details URI in that
                    // package's own scheme is used only when the package is installed, otherwise
                    // the https page.
                    if (isPackageInstalled("com.farsitel.bazaar")) {
                        try {
                            notificationIntent.setData(Uri.parse("bazaar://details?id=" + notification.link));
                        } catch (ActivityNotFoundException anfe) {
                            notificationIntent.setData(Uri.parse("https://cafebazaar.ir/app/" + notification.link + "/?l=fa"));
                        } catch (Exception e) {
                            notificationIntent.setData(Uri.parse("https://cafebazaar.ir/app/" + notification.link + "/?l=fa"));
                        }
                    } else {
                        notificationIntent.setData(Uri.parse("https://cafebazaar.ir/app/" + notification.link + "/?l=fa"));
                    }
                } else {
                    notificationIntent.setData(Uri.parse(notification.link));
                }
            }

            // Types other than 1, 2 and 3 leave the intent null, so no notification is posted.
            if (notificationIntent != null) {
                // Every notification uses request code 1. Intents that are equal by filterEquals
                // share one PendingIntent, and FLAG_UPDATE_CURRENT replaces its extras.
                PendingIntent contentIntent = PendingIntent.getActivity(context, 1, notificationIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                RemoteViews mContentView = new RemoteViews(context.getApplicationContext().getPackageName(), R.layout.notification_layout);
                // getIdentifier returns 0 when a name is missing from the layout.
                int messageLayout = context.getResources().getIdentifier("llNotificationMessage", "id", context.getPackageName());
                int title = context.getResources().getIdentifier("txtTitle", "id", context.getPackageName());
                int intro = context.getResources().getIdentifier("txtDec", "id", context.getPackageName());

                mContentView.setViewVisibility(messageLayout, View.VISIBLE);
                mContentView.setTextViewText(title, notification.title);
                mContentView.setTextViewText(intro, notification.intro);

                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.ic_launcher)
                        .setContent(mContentView)
                        .setContentIntent(contentIntent);

                mBuilder.setAutoCancel(true);

                // A random id gives each push its own notification slot instead of replacing the
                // previous one.
                int rand = AppUtils.randomBetween(1, Integer.MAX_VALUE);
                NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                mNotificationManager.notify(rand, mBuilder.build());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Any lookup failure, not only NameNotFoundException, counts as not installed.
     */
    private boolean isPackageInstalled(String packagename) {
        PackageManager packageManager = context.getPackageManager();
        boolean installed = true;
        try {
            packageManager.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
        } catch (Exception e) {
            installed = false;
        }
        return installed;
    }

    private void openApp(OpenAppData openAppData) {
        try {
            Intent notificationIntent = new Intent(Intent.ACTION_VIEW);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // For type 1, a link containing "http:" or "https:" opens as a URL. Any other
            // non-empty link is treated as a package name: it is launched if installed, otherwise
            // its page is opened.
            if (openAppData.type == 1) {
                if (!AppUtils.isEmpty(openAppData.link)) {
                    if (openAppData.link.contains("http:") || openAppData.link.contains("https:")) {
                        notificationIntent.setData(Uri.parse(openAppData.link));
                    } else {
                        if (isPackageInstalled(openAppData.link)) {
                            // getLaunchIntentForPackage returns null for packages without a
                            // launcher activity. startActivity then throws, and the outer catch
                            // swallows it.
                            notificationIntent = getPackageManager().getLaunchIntentForPackage(openAppData.link);
                        } else {
                            if (isPackageInstalled("com.farsitel.bazaar")) {
                                try {
                                    notificationIntent.setData(Uri.parse("bazaar://details?id=" + openAppData.link));
                                } catch (ActivityNotFoundException anfe) {
                                    notificationIntent.setData(Uri.parse("https://cafebazaar.ir/app/" + openAppData.link + "/?l=fa"));
                                } catch (Exception e) {
                                    notificationIntent.setData(Uri.parse("https://cafebazaar.ir/app/" + openAppData.link + "/?l=fa"));
                                }
                            } else {
                                notificationIntent.setData(Uri.parse("https://cafebazaar.ir/app/" + openAppData.link + "/?l=fa"));
                            }
                        }
                    }
                }

                startActivity(notificationIntent);
            } else if (openAppData.type == 2 || openAppData.type == 3) {
                // Types 2 and 3 show the message in ActivityAlert. FLAG_ACTIVITY_NEW_TASK is
                // required because this starts from a service, not an activity.
                Intent resultIntent = new Intent(GCMPushReceiverService.this, ActivityAlert.class);
                resultIntent.putExtra("message", openAppData.message);
                resultIntent.putExtra("link", openAppData.link);
                resultIntent.putExtra("type", openAppData.type);
                resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(resultIntent);
            } else {
                notificationIntent.setData(Uri.parse(openAppData.link));
                startActivity(notificationIntent);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private static class PushPayload {
        public int result;
        public String error;
        public Long expire;
        public JSONObject dataNoti = null;
        public JSONObject dataOpenApp = null;
        public JSONObject dataCheckApp = null;
        public String mode = "noti";
    }

    private static class NotificationData {
        public Integer id;
        public Integer type;
        public String title;
        public String intro;
        public String link;
    }

    private static class OpenAppData {
        public String link;
        public String message;
        public int type;
    }

    private static class VersionData {
        public int version;
    }
}
