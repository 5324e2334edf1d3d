package com.alrivo.instafollower.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.alrivo.instafollower.R;
import com.alrivo.instafollower.TestSupport;
import com.alrivo.instafollower.common.Prefs;
import com.alrivo.instafollower.common.SessionManager;
import com.alrivo.instafollower.gcm.GCMPushReceiverService;
import com.alrivo.instafollower.gcm.GCMRegistrationIntentService;
import com.alrivo.instafollower.gcm.GCMTokenRefreshListenerService;
import com.alrivo.instafollower.ui.ActivityAlert;
import com.alrivo.instafollower.ui.ActivityLogin;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** The GCM services started as the system starts them, with messages made here. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds the message as the receiver gets it: a JSON string in the "message" extra, with its
     * payload under dataKey. A null expire drops the "expire" key, because JSONObject.put removes
     * a key given null.
     */
    private static void push(String mode, String dataKey, JSONObject data, Long expire) throws Exception {
        JSONObject message = new JSONObject().put("result", 1).put("expire", expire).put("mode", mode).put(dataKey, data);
        Intent intent = new Intent().putExtra("from", "100000000001").putExtra("message", message.toString());
        // startCommand runs the service's onStartCommand as a real delivery would.
        Robolectric.buildService(GCMPushReceiverService.class, intent).create().startCommand(0, 1);
    }

    /**
     * The expiry is in epoch seconds: now/1000 plus 3600 is one hour ahead.
     */
    private static long inAnHour() {
        return System.currentTimeMillis() / 1000 + 3600;
    }

    @Test
    public void tokenRefreshRegistersTheTokenForTheUser() {
        TestSupport.startServer();
        SessionManager.setUserId("1001");
        Robolectric.buildService(GCMTokenRefreshListenerService.class).create().startCommand(0, 1);
        // The refresh service only starts the registration service. Robolectric records that
        // start, so the test runs the intent itself next.
        Intent registration = shadowOf(app).getNextStartedService();
        assertEquals(GCMRegistrationIntentService.class.getName(), registration.getComponent().getClassName());

        Robolectric.buildIntentService(GCMRegistrationIntentService.class, registration).create().handleIntent();
        String token = Prefs.getString(app, "GCMTOKEN", null);
        assertNotNull(token);
        // The saved token must match the token the server holds for user 1001.
        assertEquals(token, StandInServer.web.gcmToken("1001"));
    }

    @Test
    public void notificationOpensItsTargetAndExpiredOrUndatedMessageDoesNothing() throws Exception {
        // Indexed by type - 1. Type 1 opens the login screen and ignores its empty link. Type 2
        // turns a package name into its store page. Type 3 opens the link as given.
        String[] targets = {ActivityLogin.class.getName(), "https://cafebazaar.ir/app/com.example.app/?l=fa", "https://example.com/news"};
        String[] links = {"", "com.example.app", "https://example.com/news"};
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (int type = 1; type <= 3; type++) {
            // Cleared each round so that get(0) is this round's notification.
            manager.cancelAll();
            push("noti", "dataNoti", new JSONObject().put("id", type).put("type", type).put("title", "Title " + type).put("intro", "Intro").put("link", links[type - 1]), inAnHour());
            Notification notification = shadowOf(manager).getAllNotifications().get(0);
            Intent target = shadowOf(notification.contentIntent).getSavedIntent();
            // Type 1 targets an activity, so its component is checked. The other types view a URI,
            // so their data string is checked.
            assertEquals(targets[type - 1], type == 1 ? target.getComponent().getClassName() : target.getDataString());
        }

        manager.cancelAll();
        // An expiry of 1000 seconds is long past, and a message with no expiry is refused as well.
        // Neither may post a notification.
        push("noti", "dataNoti", new JSONObject().put("id", 4).put("type", 3).put("title", "Old").put("intro", "").put("link", links[2]), 1000L);
        push("noti", "dataNoti", new JSONObject().put("id", 5).put("type", 3).put("title", "No expiry").put("intro", "").put("link", links[2]), null);
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
    }

    @Test
    public void openAppMessageShowsAlertWhoseButtonOpensTheLink() throws Exception {
        push("openApp", "dataOpenApp", new JSONObject().put("message", "New version out").put("link", "https://example.com/app").put("type", 3), inAnHour());
        Intent alertIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityAlert.class.getName(), alertIntent.getComponent().getClassName());

        ActivityAlert alert = Robolectric.buildActivity(ActivityAlert.class, alertIntent).setup().get();
        assertEquals("New version out", ((TextView) alert.findViewById(R.id.txtMessage)).getText().toString());
        alert.findViewById(R.id.btnOpen).performClick();
        assertEquals("https://example.com/app", shadowOf(alert).getNextStartedActivity().getDataString());
    }
}
