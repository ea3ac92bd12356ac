/*
 * Drives the language setting as a user would, once for each Language value in declaration order.
 * Each pass opens the settings tab, taps the second settings row to bring up the dialog tagged
 * LANGUAGE, checks that language's radio button and confirms. It then compares the four
 * bottom-navigation titles with the same string resources resolved in that language's locale. For
 * codes not starting with en, it also checks that the row of titles differs from the English row.
 */
package com.melrafen.android.testing.fw.imlab.heartisenseinstructor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.view.Menu;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.enums.Language;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Locale;

/** Each language of the Language setting relabels the main screen's tabs from its own strings. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = TestHost.TABLET)
public class LanguageTest {

    /** The language dialog's buttons, in the order of enums.Language. */
    private static final int[] BUTTONS = {R.id.fragment_language_english_radiobutton, R.id.fragment_language_korea_radiobutton,
            R.id.fragment_language_deutsch_radiobutton, R.id.fragment_language_espanol_radiobutton,
            R.id.fragment_language_francaise_radiobutton, R.id.fragment_language_chinese_radiobutton,
            R.id.fragment_language_english_us_radiobutton, R.id.fragment_language_portugal_radiobutton,
            R.id.fragment_language_japan_radiobutton, R.id.fragment_language_russia_radiobutton,
            R.id.fragment_language_turkey_radiobutton};
    /**
     * String ids of the bottom-navigation items in menu order, so index tab matches
     * tabs.getItem(tab).
     */
    private static final int[] TABS = {R.string.Tab_Training, R.string.Tab_Link, R.string.Tab_Data, R.string.Tab_Settings};

    @Test
    public void tabTitlesComeFromTheChosenLanguage() {
        TestHost.setUp();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestHost.pass(Duration.ofMillis(500));
        Menu tabs = ((BottomNavigationView) activity.findViewById(R.id.activity_main_bottom_navigation)).getMenu();
        for (Language language : Language.values()) {
            activity.findViewById(R.id.navigation_button_3).performClick();
            TestHost.pass(Duration.ofMillis(300));
            // Position 1 of the settings list is the row expected to open the dialog looked up
            // below by the tag LANGUAGE.
            shadowOf((ListView) activity.findViewById(R.id.fragment_settings_main_menu_listview)).performItemClick(1);
            TestHost.pass(Duration.ofMillis(300));
            AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("LANGUAGE")).getDialog();
            // BUTTONS is indexed by ordinal, so it must hold one button per Language value in the
            // same order; a shorter array throws ArrayIndexOutOfBoundsException.
            dialog.findViewById(BUTTONS[language.ordinal()]).performClick();
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            TestHost.pass(Duration.ofMillis(300));

            // The expected titles come from a fresh configuration with only the locale set,
            // independent of how the app applies its own language.
            Context strings = strings(language.getPostfix());
            Context english = strings("en");
            String titles = "", inEnglish = "";
            for (int tab = 0; tab < TABS.length; tab++) {
                // Joins the shown titles, each followed by |, so the whole row can be compared
                // with the English row below.
                titles += tabs.getItem(tab).getTitle() + "|";
                assertEquals(language.name(), strings.getString(TABS[tab]), tabs.getItem(tab).getTitle().toString());
                inEnglish += english.getString(TABS[tab]) + "|";
            }
            // Only English and English (US) read the default strings.
            if (!language.getPostfix().startsWith("en")) {
                // Comparing the joined row rather than each title lets a language keep some
                // English titles, as long as at least one differs.
                assertNotEquals(language.name(), inEnglish, titles);
            }
        }
    }

    /** The app's resources in the language of a Language.getPostfix() code. */
    private static Context strings(String postfix) {
        Configuration configuration = new Configuration();
        // forLanguageTag reads a code such as "zh-CN" as language zh and region CN, the form
        // getPostfix codes take.
        configuration.setLocale(Locale.forLanguageTag(postfix));
        return RuntimeEnvironment.getApplication().createConfigurationContext(configuration);
    }
}
