/*
 * Builds a context whose resources follow the app's chosen language, so an activity that attaches
 * it as its base context loads strings for that locale. The new locale goes both into a fresh
 * configuration context, which is wrapped and returned, and into the original context's resources.
 * For example, 1 gives a language-only Locale("zh") with no region.
 */
package com.daltaza.fkb.saas.android.app.base;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.util.DisplayMetrics;

import com.daltaza.fkb.saas.android.app.yodoosaas.DaltazaApplication;

import java.util.Locale;

public class BaseContextWrapper extends ContextWrapper {
    public BaseContextWrapper(Context base) {
        super(base);
    }


    /**
     * Builds a context whose resources use the chosen language: 1 selects Simplified Chinese, 2
     * English, and any other value keeps the default locale, or on Android N and later the locale
     * held by DaltazaApplication.
     */
    @SuppressWarnings("deprecation")
    public static  ContextWrapper wrapLocale(Context context, int mLanguage) {
        try {
            // 获取默认local
            Locale newLocale = Locale.getDefault();
            if (mLanguage==1) {
                newLocale = new Locale(Locale.SIMPLIFIED_CHINESE.getLanguage());
            }else if (mLanguage==2) {
                newLocale = new Locale(Locale.ENGLISH.getLanguage());
            }else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Locale locale=DaltazaApplication.getInstance().getLocale();
                    newLocale=locale;
                }

            }


            // The original resources are captured before context is replaced, so the
            // updateConfiguration call below changes them as well as the new configuration
            // context.
            Resources resources = context.getResources();
            Configuration configuration = resources.getConfiguration();
            DisplayMetrics dm = resources.getDisplayMetrics();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                configuration.setLocale(newLocale);
                LocaleList localeList = new LocaleList(newLocale);
                // On N and later the process-wide default locale list is replaced too, which
                // affects later locale lookups anywhere in the app.
                LocaleList.setDefault(localeList);
                configuration.setLocales(localeList);
                context = context.createConfigurationContext(configuration);
            } else {
                configuration.setLocale(newLocale);
                context = context.createConfigurationContext(configuration);
            }
            resources.updateConfiguration(configuration, dm);
        } catch (Exception e) {
            // On failure a wrapper is still returned, around whichever context had been reached:
            // the original one if the error came before createConfigurationContext.
            e.printStackTrace();
        }
        return new ContextWrapper(context);
    }
}
