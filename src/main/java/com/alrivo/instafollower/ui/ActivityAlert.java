package com.alrivo.instafollower.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.alrivo.instafollower.R;
import com.alrivo.instafollower.common.AppUtils;

/**
 * A server message opened by a push (GCMPushReceiverService): its text, a button that opens its
 * link (type 2: an app's page on Cafebazaar, type 3: a web address) and a close button.
 */
public class ActivityAlert extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, after which window features can no longer be requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_alert);

        final String link = getIntent().getStringExtra("link");
        // A missing type reads as 3, so the link is opened as a web address.
        final int type = getIntent().getIntExtra("type", 3);
        ((TextView) findViewById(R.id.txtMessage)).setText(getIntent().getStringExtra("message"));

        View btnOpen = findViewById(R.id.btnOpen);
        // With no link the button is hidden. Its listener is still set but cannot fire, since a
        // gone view takes no taps.
        if (AppUtils.isEmpty(link))
            btnOpen.setVisibility(View.GONE);
        btnOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                if (type == 2) {
                    // Uses the store app's own scheme when that package is installed. Otherwise it
                    // opens the web page for the same package name.
                    if (AppUtils.isPackageInstalled(ActivityAlert.this, "com.farsitel.bazaar"))
                        intent.setData(Uri.parse("bazaar://details?id=" + link));
                    else
                        intent.setData(Uri.parse("https://cafebazaar.ir/app/" + link + "/?l=fa"));
                } else
                    intent.setData(Uri.parse(link));
                // No app may handle the link. The exception is dropped and the screen still
                // closes.
                try {
                    startActivity(intent);
                } catch (Exception ignored) {
                }
                finish();
            }
        });
        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
