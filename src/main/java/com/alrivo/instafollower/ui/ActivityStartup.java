/*
 * Runs the splash screen. It plays two chained animations, then prepares the local SQLite tables
 * and opens the next screen. The second image animates only when the first animation ends. The
 * second animation's end posts database preparation 1000 ms later, and after a further 500 ms the
 * user is routed onward. When the stored username is "0" and userslist holds at least one row with
 * showIt=1, the switch-user screen opens. Otherwise the login screen opens.
 */
package com.alrivo.instafollower.ui;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.alrivo.instafollower.R;
import com.alrivo.instafollower.common.AppUtils;
import com.alrivo.instafollower.common.SessionManager;
import com.alrivo.instafollower.core.ApplicationLoader;

public class ActivityStartup extends Activity {


    /**
     * Creates followList and userslist when sqlite_master lists no table by those names. Any
     * exception in that step is swallowed and the column steps still run.
     */
    private void prepareDatabase() {
        try {

            Cursor c = ApplicationLoader.database.query("sqlite_master", "type='table' AND name='followList'");
            // A null cursor skips both creation and closing.
            if (c != null && c.getCount() == 0) {
                ApplicationLoader.database.execute("CREATE TABLE \"followList\" (\"id\" INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL , \"userid\" TEXT, \"isFollowed\" INTEGER DEFAULT 1, \"isChecked\" INTEGER DEFAULT 0, \"admin\" TEXT, \"followDate\" TEXT, \"isSvChecked\" INTEGER DEFAULT 0, \"checkDate\" TEXT)");
            }
            if (c != null)
                c.close();

            Cursor c2 = ApplicationLoader.database.query("sqlite_master", "type='table' AND name='userslist'");
            if (c2 != null && c2.getCount() == 0) {
                ApplicationLoader.database.execute("CREATE TABLE \"userslist\" (\"id\" INTEGER PRIMARY KEY  NOT NULL ,\"userid\" TEXT,\"username\" TEXT DEFAULT (null) ,\"profile_picture\" TEXT DEFAULT (null) ,\"showIt\" INTEGER DEFAULT (1) ,\"cuid\" TEXT DEFAULT (null) ,\"cun\" TEXT DEFAULT (null) ,\"mid\" TEXT, \"sid\" TEXT, \"ct\" TEXT)");
            }
            if (c2 != null)
                c2.close();

        } catch (Exception e) {
        }

        // Each ALTER TABLE sits in its own try block, because SQLite rejects adding a column that
        // already exists. On a table just created with all these columns, all four fail and are
        // ignored without stopping the others.
        try {
            ApplicationLoader.database.execute("ALTER TABLE \"main\".\"followList\" ADD COLUMN \"admin\" TEXT DEFAULT null");
        } catch (Exception e) {
        }

        try {
            ApplicationLoader.database.execute("ALTER TABLE \"main\".\"followList\" ADD COLUMN \"followDate\" TEXT DEFAULT null");
        } catch (Exception e) {
        }
        try {
            ApplicationLoader.database.execute("ALTER TABLE \"main\".\"followList\" ADD COLUMN \"checkDate\" TEXT DEFAULT null");
        } catch (Exception e) {
        }
        try {
            ApplicationLoader.database.execute("ALTER TABLE \"main\".\"followList\" ADD COLUMN \"isSvChecked\" INTEGER DEFAULT 0");
        } catch (Exception e) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_startup);

        final ImageView neoImage1 = (ImageView) findViewById(R.id.imgNeo1);
        final ImageView neoImage2 = (ImageView) findViewById(R.id.imgNeo2);

        // Both images stay hidden until their own animation starts, so neither shows before it
        // moves.
        neoImage1.setVisibility(View.INVISIBLE);
        neoImage2.setVisibility(View.INVISIBLE);


        Animation mainAnimation1 = AnimationUtils.loadAnimation(ApplicationLoader.applicationContext, R.anim.startup_mainpic_anim);
        final Animation mainAnimation2 = AnimationUtils.loadAnimation(ApplicationLoader.applicationContext, R.anim.startup_texts_anim);


        neoImage1.startAnimation(mainAnimation1);
        // The listener is attached in the same call as startAnimation, before any frame is drawn,
        // so onAnimationStart still reaches it and reveals the image.
        mainAnimation1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                neoImage1.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Chaining here makes the second image wait for the first animation to finish.
                neoImage2.startAnimation(mainAnimation2);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        mainAnimation2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                neoImage2.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // Database work runs 1000 ms after the second animation ends, and routing follows
                // 500 ms after that.
                ApplicationLoader.applicationHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ActivityStartup.this.prepareDatabase();
                        ApplicationLoader.applicationHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Cursor c = null;
                                // The query runs only when the username equals "0". Otherwise the
                                // && short-circuits, c stays null and the login screen opens. c is
                                // assigned inside the expression so the cursor can be closed on
                                // the next line.
                                boolean hasSwitchableAccount = (SessionManager.getUsername().equals("0") && (c = ApplicationLoader.database.query("userslist", "showIt=1")) != null && c.getCount() > 0);
                                if (c != null)
                                    c.close();
                                if (hasSwitchableAccount) {
                                    //user has another account
                                    Bundle b = new Bundle();
                                    // The switch-user screen is told not to show the active
                                    // account.
                                    b.putBoolean("showActiveAccount", false);
                                    AppUtils.startActivity(ActivityStartup.this, ActivitySwitchUser.class, b, true);
                                } else {
                                    AppUtils.startActivity(ActivityStartup.this, ActivityLogin.class, true);
                                }
                            }
                        }, 500);
                    }
                }, 1000);


            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }


    @Override
    public void onPause() {
        super.onPause();
        overridePendingTransition(R.anim.activity_in_in, R.anim.activity_in_out);
    }

    @Override
    protected void onResume() {
        // Registers the splash as the current activity before the framework's resume runs.
        ApplicationLoader.currentActivity = this;
        super.onResume();
    }
}
