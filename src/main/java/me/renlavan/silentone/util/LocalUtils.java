package me.renlavan.silentone.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import androidx.preference.PreferenceManager;

import java.util.Locale;

import me.renlavan.silentone.R;

public final class LocalUtils {

    /**
     * Applies the language stored by the settings screen (a language code, english by default) to
     * the context's resources. Call it before setContentView.
     */
    public static void loadLanguage(Context context) {
        String language = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(context.getString(R.string.key_language), context.getString(R.string.english));

        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(new Locale(language));
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
