/*
 * Lets the user pick an app language from a fixed list of six locales and stores the choice in
 * preferences. It applies that choice as the default locale and the resource configuration. It
 * also maps the current default locale to an API query suffix and to a display name. locales and
 * items are parallel arrays: the clicked position indexes both, so their orders must match. show
 * changes both the app and the trailer language and then refreshes, while showTrailers changes
 * only the trailer language and reloads trailers.
 */
package com.talsalor.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.movie.fragments.MainMenu;
import com.talsalor.main.Intents;
import com.talsalor.main.Prefs;
import com.talsalor.movieroll.R;

import java.util.Locale;

public class LanguageChooser {
    /**
     * The position in this array must line up with the display name at the same index in items.
     */
    private String[] locales = {"de_DE", "en_US", "es_ES", "fr_FR", "it_IT", "ru_RU"};
    private String[] items = new String[5];
    private Activity activity;

    public LanguageChooser(Activity activity) {
        this.activity = activity;

        Resources r = activity.getResources();
        // Replaces the initial array with six names in the order de, en, es, fr, it, ru, matching
        // locales.
        items = new String[]{r.getString(R.string.deutsch), r.getString(R.string.english),
                r.getString(R.string.spanish), r.getString(R.string.french),
                r.getString(R.string.italian), r.getString(R.string.russian)};

    }

    /**
     * Sets the stored locale as both the JVM default and the resource configuration, so later
     * getString calls and getLanguageAppend see the new language.
     */
    public static void changeLocale(Context context) {
        String lng = Prefs.locale(context);
        Locale locale = new Locale(lng);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        context.getResources().updateConfiguration(config, null);
    }

    /**
     * Builds a query suffix from the current default locale; for example, de_DE gives
     * "&language=de". Any locale not listed, en_US included, gives "&language=" with no value.
     */
    public static String getLanguageAppend() {
        String lang = "&language=";
        // Lowercasing lets the checks compare against one fixed form of Locale.toString.
        String locale = Locale.getDefault().toString().toLowerCase(Locale.ENGLISH);
        if (locale.equals("de_de"))
            lang += "de";
        else if (locale.equals("ru_ru"))
            lang += "ru";
        else if (locale.equals("fr_fr"))
            lang += "fr";
        else if (locale.equals("it_it"))
            lang += "it";
        else if (locale.equals("es_es"))
            lang += "es";
        return lang;
    }

    public String getLanguageName() {
        String locale = Locale.getDefault().toString().toLowerCase(Locale.ENGLISH);
        Resources r = activity.getResources();
        // English is the fallback name for any default locale that none of the checks below match.
        String lang = r.getString(R.string.english);

        if (locale.equals("de_de"))
            lang = r.getString(R.string.deutsch);
        else if (locale.equals("ru_ru"))
            lang = r.getString(R.string.russian);
        else if (locale.equals("fr_fr"))
            lang = r.getString(R.string.french);
        else if (locale.equals("it_it"))
            lang = r.getString(R.string.italian);
        else if (locale.equals("es_es"))
            lang = r.getString(R.string.spanish);

        return lang;
    }

    public void show() {
        AlertDialog.Builder adb = new AlertDialog.Builder(activity);
        adb.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface d, int position) {
                // Both the app language and the trailer language follow this choice.
                Prefs.setLocale(activity.getApplicationContext(), locales[position]);
                Prefs.setLocaleTrailers(activity.getApplicationContext(), locales[position]);
                // The locale is applied before the refresh, so the screens that reload come up in
                // the new language.
                changeLocale(activity.getApplicationContext());
                Intents.startRefresh(activity);
            }
        });
        adb.setTitle(activity.getResources().getString(R.string.language));
        adb.show();
    }

    public void showTrailers(final MainMenu listener) {
        AlertDialog.Builder adb = new AlertDialog.Builder(activity);
        adb.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface d, int position) {
                // Only the trailer language changes here; the app locale and resources stay as
                // they are.
                Prefs.setLocaleTrailers(activity.getApplicationContext(), locales[position]);

                new MainMenu.LoadTrailers(listener).execute();
            }
        });
        adb.setTitle(activity.getResources().getString(R.string.language));
        adb.show();
    }
}
