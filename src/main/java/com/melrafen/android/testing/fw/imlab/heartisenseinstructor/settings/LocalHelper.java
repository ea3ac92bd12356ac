package com.melrafen.android.testing.fw.imlab.heartisenseinstructor.settings;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Applies the app's language to a context's resources, so that strings read through that context
 * afterwards come in that language. The code is as Language.getPostfix() gives it: a language
 * ("ko", "zh") or a language and region ("en-US", "zh-CN").
 */
public class LocalHelper {

    public static void setAppLocale(Context context, String languageCode) {
        // A null context, or a null or empty code, leaves the resources as they are.
        if (context == null || languageCode == null || languageCode.isEmpty()) {
            return;
        }
        // "en-US" (or "en_US") is language en, region US.
        String[] parts = languageCode.split("[-_]");
        // Only the first two parts are used. Anything after the region is dropped.
        Locale locale = parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);

        Resources resources = context.getResources();
        // Copies the current configuration so that only the locale changes.
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        // Changes these Resources in place. Text already set on views stays until it is set again.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
