/*
 * Sets up the app's main screen: crash reporting, layout, an unlock check, banner setup, the
 * drawer, image sizes, the action bar and, on a fresh start, the MainMenu fragment. The check in
 * ag() compares the text read through IO.readSDData with the device's ANDROID_ID. On a match, or
 * when an "appgratis" value is already stored, it calls language(), which writes "rabbit" into the
 * "Account" preferences and calls WidgetEnabler. initRabbits then calls setupRabbits only when
 * Rabbits.findWhiteRabbit returns false. A launch counter kept in Prefs decides when the rating
 * prompt appears.
 */
package com.talsalor.main;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.ViewGroup;

import com.androidhelper.Dr;
import com.androidhelper.IO;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdSize;
import com.movie.fragments.MainMenu;
import com.talsalor.movieroll.R;
import com.talsalor.widget.WidgetEnabler;

import fr.bravalin.discreetapprate.AppRate;

public class ActivityMain extends DrawerFragmentActivity {

    private ViewGroup ads;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Crashlytics.start(this);


        setContentView(R.layout.fragment_activity_linear);

        ads = (ViewGroup) findViewById(R.id.adLayout);

        // ag() runs before initRabbits(), so any preference it commits is already written when the
        // Rabbits check runs.
        ag();
        initRabbits();

        drawerSetup();

        setImageSizes();

        ActionBar actionbar = getSupportActionBar();
        actionbar.show();
        actionbar.setTitle("Movie Roll");
        setCustomActionBar();

        // The fragment is added only on first creation; after a recreation the fragment manager
        // restores the existing one, and adding again would stack a second MainMenu.
        if (savedInstanceState == null) {
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction xact = manager.beginTransaction();
            Fragment movieMain = new MainMenu();
            xact.add(R.id.fragments, movieMain);
            xact.commit();

            isHome = true;
        }

        rateApp();
    }

    /**
     * Worked trace: with no stored value, the first launch stores 5 and the sixth launch reaches
     * 0, shows the prompt and resets the counter to 15, so the next prompt comes fifteen launches
     * later. Clicking rate stores -1, after which each launch moves further below 0 and the zero
     * check stops matching. Dismissing the prompt leaves 15 in place.
     */
    private void rateApp() {
        decreaseLaunchesNumber();

        // Reads back the value that decreaseLaunchesNumber committed just before.
        int launches = Prefs.getPrefs(getApplicationContext()).getInt("launches", 6);

        Dr.e(launches);

        if(launches == 0) {
            Prefs.getPrefs(getApplicationContext()).edit().putInt("launches", 15).commit();

            AppRate.with(this)
                    .text("Like this app? Rate it!")
                    .delay(1000)
                    .listener(new AppRate.OnShowListener() {
                        @Override
                        public void onRateAppShowing(AppRate appRate, View rateAppView) {
                        }

                        @Override
                        public void onRateAppDismissed() {
                        }

                        @Override
                        public void onRateAppClicked() {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.talsalor.movieroll"));
                            startActivity(intent);

                            Prefs.getPrefs(getApplicationContext()).edit().putInt("launches", -1).commit();
                        }
                    })
                    .forceShow();
        }
    }

    private void decreaseLaunchesNumber() {
        int launches = Prefs.getPrefs(getApplicationContext()).getInt("launches", 6);

        launches--;

        SharedPreferences.Editor prefEditor = Prefs.getPrefs(getApplicationContext()).edit();
        prefEditor.putInt("launches", launches);
        prefEditor.commit();
    }

    /**
     * Any exception in the lookup or comparison is swallowed so onCreate carries on; nothing is
     * stored in that case, so the check repeats on the next launch.
     */
    private void ag() {
        try {
            String app = Prefs.getPrefs(getApplicationContext()).getString("appgratis", null);

            if (app == null) {
                String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                String data = IO.readSDData("/MovieRoll", "config").trim();

                // The file content is trimmed first, so surrounding whitespace or a trailing
                // newline doesn't stop it from matching the ID.
                if (data.equals(android_id)) {
                    language();

                    SharedPreferences.Editor prefEditor = Prefs.getPrefs(getApplicationContext()).edit();
                    prefEditor.putString("appgratis", "unlock");
                    prefEditor.commit();
                }
            }
            else {
                // Once "appgratis" holds any value, language() runs again on every launch without
                // the file being read.
                language();
            }
        } catch (Exception e) {
        }
    }

    private void language() {
        SharedPreferences share = getSharedPreferences("Account", 0);
        SharedPreferences.Editor prefEditor = share.edit();
        prefEditor.putString("rabbit", "white");

        try {
            WidgetEnabler.widget(getApplicationContext(), 1);
        } catch (Exception e) {
        }
        // The commit comes after the widget call, so "rabbit" is written even when WidgetEnabler
        // throws.
        prefEditor.commit();
    }

    private void initRabbits() {
        if (!Rabbits.findWhiteRabbit(this)) {
            setupRabbits(ads, AdSize.SMART_BANNER);
        }
    }

    private void setImageSizes() {
        ImageSize imageSize = ImageSize.getInstance();
        // Only SMALL and LARGE change the shared ImageSize instance; DEFAULT, or any other value,
        // leaves its sizes as they are.
        switch (ScreenType.screenType(getApplicationContext())) {
            case ScreenType.DEFAULT:
                break;
            case ScreenType.SMALL:
                imageSize.setSmallSizes();
                break;
            case ScreenType.LARGE:
                imageSize.setBigSizes();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // When the launching intent carries "listTitle", that title is applied again on every
        // resume and after every back press.
        if (getIntent().hasExtra("listTitle")) {
            setActionBarTitle(getIntent().getExtras().getString("listTitle"));
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        if (getIntent().hasExtra("listTitle")) {
            setActionBarTitle(getIntent().getExtras().getString("listTitle"));
        }
    }

}
