/*
 * Drives MainActivity under Robolectric through the Settings tab's rows and dialogs, and checks
 * that each choice shows in its row's info text and where it is read: the class assessment screen,
 * the training slots, the scoring algorithm, the policy and licence screens and the tutorial
 * pager. Every helper that clicks follows the click with TestHost.pass, so posted work and dialog
 * fragments settle before the next lookup. start must come first, and openSettings must come
 * before row, info and accept, since those find the settings list or a dialog shown from it. Kit
 * tests bind BLE services and advertise ManikinSensor instances before start, so connect can reach
 * them.
 */
package com.melrafen.android.testing.fw.imlab.heartisenseinstructor.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.oss.licenses.OssLicensesMenuActivity;
import com.ixvara.frameviedoview.FrameVideoView;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.BaseApplication;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.MainActivity;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.PolicyActivity;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.R;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.SplashActivity;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.TestHost;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.algorithm.AoKAlorithm;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.algorithm.HSCPRResult;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.enums.HSCPRAlgorithmFocusingState;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.enums.HSManikinAge;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.standin.ManikinSensor;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.training.CprTrainingSlotFragment;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.viewmodel.BleDeviceInfoModel;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.viewmodel.HSModelIdentifier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/** The Settings tab (bottom tab 4): each row's job, and each setting reaching what reads it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = TestHost.TABLET)
public class SettingsTabTest {

    @Test
    public void languageRelabelsTheAppAtOnce() {
        MainActivity a = openSettings(start(TestHost.setUp()));
        row(a, 1);
        // Choosing Korean and accepting is all it takes; no recreate or restart step comes before
        // the checks below.
        accept(a, "LANGUAGE", R.id.fragment_language_korea_radiobutton);

        // Reads the same activity's resources, so the new locale must already apply to the running
        // instance.
        assertEquals("ko", a.getResources().getConfiguration().getLocales().get(0).getLanguage());
        // Row 1's info text names the language in its own script.
        assertEquals("한국어", info(a, 1));
    }

    @Test
    public void recoilSwitchChangesTheSessionScore() {
        MainActivity a = openSettings(start(TestHost.setUp()));
        // Scored before the switch is touched, so this run uses the default, which the next lines
        // require to be recoil on.
        HSCPRResult on = scoreSession(a);
        row(a, 2);
        Switch recoil = a.findViewById(R.id.fragment_score_calculation_recoil_switch);
        assertTrue(recoil.isChecked());
        // One click turns recoil off; the second scoreSession builds a new algorithm on identical
        // samples, so only the setting differs between the two results.
        recoil.performClick();
        HSCPRResult off = scoreSession(a);

        assertTrue(on.useRecoil && on.score.recoil > 0);
        assertFalse(off.useRecoil);
        assertEquals(0, off.score.recoil);
        // With the samples the same, the higher compression score with recoil off comes from the
        // setting alone.
        assertTrue(off.score.compression > on.score.compression);
    }

    @Test
    public void guidelineShowsInTheClassAssessment() {
        MainActivity a = openSettings(start(TestHost.setUp()));
        row(a, 4);
        // The tag is spelled as the dialog is registered; any other spelling finds no fragment and
        // dialog() throws.
        accept(a, "GUIDLINE_DIALG", R.id.fragment_guideline_2015_erc);
        assertEquals("ERC 2015", info(a, 4));

        openClassAssessment(a);
        assertEquals("ERC 2015", text(a, R.id.fragment_training_class_assessment_guideline_textview));
    }

    @Test
    public void manikinAgeAndCyclesShowInTheClassAssessment() {
        MainActivity a = openSettings(start(TestHost.setUp()));
        row(a, 5);
        accept(a, "MANIKIN_AGE_DIAG", R.id.fragment_manikin_type_child_radiobutton);
        row(a, 6);
        accept(a, "CYCLE_DIAG", R.id.fragment_cycle_3_radiobutton);
        assertEquals("Child", info(a, 5));
        assertEquals("3", info(a, 6));

        openClassAssessment(a);
        // Age and cycle count share one label: the age, a bar, then the count and "Cycle".
        assertEquals("Child | 3 Cycle", text(a, R.id.fragment_training_class_assessment_patient_cycle_textview));
    }

    @Test
    public void manikinAgePerKitReachesEachSlot() {
        Application app = TestHost.setUp();
        TestHost.bindBleServices(app);
        // The two kits differ in address and model number; the model numbers key the ages map
        // below, so they must differ.
        ManikinSensor prompt = new ManikinSensor("Kit 1", "C0:FF:EE:00:00:01").model("NPT01X").advertise();
        ManikinSensor billy = new ManikinSensor("Kit 2", "C0:FF:EE:00:00:02").model("SBI01X").advertise();
        MainActivity a = start(app);
        // The counts are running totals, so the kits must connect in this order: 1 after the
        // first, 2 after the second.
        connect(a, prompt, 1);
        connect(a, billy, 2);
        openSettings(a);
        // With two kits connected, row 5 shows the generic types string instead of a single age.
        assertEquals(a.getString(R.string.types), info(a, 5));
        row(a, 5);
        // In that case row 5 opens a per-kit list rather than the age dialog, with one entry for
        // each connected kit.
        ListView kits = a.findViewById(R.id.fragment_patient_multiple_types_listview);
        assertEquals(2, kits.getCount());
        // Item 1 is the second kit to connect; its age dialog opens during the pass.
        shadowOf(kits).performItemClick(1);
        TestHost.pass(Duration.ofMillis(300));
        accept(a, "MANIKIN_AGE_DIAG", R.id.fragment_manikin_type_child_radiobutton);
        // getChildAt matches list positions here because the two-item list is unscrolled; the
        // first kit keeps the Adult default.
        assertEquals("Adult", ((TextView) kits.getChildAt(0).findViewById(R.id.fragment_settings_listview_menu_cell_info_textview)).getText());
        assertEquals("Child", ((TextView) kits.getChildAt(1).findViewById(R.id.fragment_settings_listview_menu_cell_info_textview)).getText());

        openClassAssessment(a);
        a.findViewById(R.id.fragment_training_class_assessment_start_button).performClick();
        TestHost.pass(Duration.ofSeconds(1));
        Map<String, HSManikinAge> ages = new HashMap<>();
        // Collects each training slot's kit age by model number; two slots with the same model
        // would leave only the later one.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof CprTrainingSlotFragment) {
                BleDeviceInfoModel kit = ((CprTrainingSlotFragment) f).bleDeviceInfoModel;
                ages.put(kit.modelNumber, kit.hsManikinAge);
            }
        }
        assertEquals(HSManikinAge.Adult, ages.get("NPT01X"));
        assertEquals(HSManikinAge.Child, ages.get("SBI01X"));
    }

    @Test
    public void settingsTabWithOneKitOnSlotB() {
        Application app = TestHost.setUp();
        TestHost.bindBleServices(app);
        ManikinSensor anne = new ManikinSensor("Kit 1", "C0:FF:EE:00:00:01").model("UU02AN").advertise();
        ManikinSensor junior = new ManikinSensor("Kit 2", "C0:FF:EE:00:00:02").model("UU02LJ").advertise();
        MainActivity a = start(app);
        connect(a, anne, 1);
        connect(a, junior, 2);
        // Dropping the first kit's link leaves the second as the only connection once the count
        // falls to 1.
        anne.stopAdvertising().dropLink();
        assertTrue(TestHost.waitFor(() -> a.getConnectionCount() == 1, Duration.ofSeconds(10)));

        openSettings(a);
        // With one kit, row 5 opens that kit's age dialog at once instead of the kit list.
        row(a, 5);
        // The age dialog is the kit's: Little Junior takes only the child age.
        AlertDialog dialog = dialog(a, "MANIKIN_AGE_DIAG");
        assertFalse(dialog.findViewById(R.id.fragment_manikin_type_adault_radiobutton).isEnabled());
        assertTrue(((RadioButton) dialog.findViewById(R.id.fragment_manikin_type_child_radiobutton)).isChecked());
    }

    @Test
    public void appVersionOpensLicencesAndPrivacyLink() {
        MainActivity a = openSettings(start(TestHost.setUp()));
        row(a, 8);
        assertEquals("Version 1.2.13", text(a, R.id.fragment_app_version_version_textview));

        // The licences activity is started by class name; building it from that intent checks that
        // it sets up without error.
        a.findViewById(R.id.fragment_app_version_open_source_button).performClick();
        Intent licences = shadowOf(a).getNextStartedActivity();
        assertEquals(OssLicensesMenuActivity.class.getName(), licences.getComponent().getClassName());
        Robolectric.buildActivity(OssLicensesMenuActivity.class, licences).setup();

        // The privacy button sends a view intent on the policy URL rather than opening an in-app
        // screen.
        a.findViewById(R.id.fragment_app_version_privacy_policy_button).performClick();
        Intent privacy = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals(Uri.parse("https://vendor.example/company/privacy-policy/"), privacy.getData());
    }

    /** The QQ build shows its policies in PolicyActivity, from the settings and from the splash's policy dialog. */
    @Test
    public void policyActivityShowsThePolicyAndGoesBackWhereItCameFrom() {
        Application app = TestHost.setUp();
        ((BaseApplication) app).isQQApp = true;
        MainActivity a = openSettings(start(app));
        row(a, 8);
        a.findViewById(R.id.fragment_app_version_term_of_use_button).performClick();
        // Opening the terms finishes MainActivity instead of stacking the policy screen on it, so
        // going back has to start MainActivity again, as checked below.
        assertTrue(a.isFinishing());
        PolicyActivity terms = Robolectric.buildActivity(PolicyActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        assertEquals(terms.getString(R.string.policy_terms_title), ((TextView) terms.findViewById(R.id.activity_policy_title_textview)).getText());
        terms.findViewById(R.id.activity_policy_back_button).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(terms).getNextStartedActivity().getComponent().getClassName());
        assertTrue(terms.isFinishing());

        // The splash shows its policy dialog during setup, so the fragment can be found by tag
        // straight away.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TextView dialogText = ((DialogFragment) splash.getSupportFragmentManager().findFragmentByTag("POLICY_DIALG"))
                .getDialog().findViewById(R.id.fragment_policy_dialog_textview);
        ClickableSpan[] links = ((Spanned) dialogText.getText()).getSpans(0, dialogText.length(), ClickableSpan.class);
        // The dialog text has at least two clickable spans; the title check below shows that the
        // second opens the privacy policy.
        links[1].onClick(dialogText);
        PolicyActivity privacy = Robolectric.buildActivity(PolicyActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        assertEquals(privacy.getString(R.string.policy_privacy_title), ((TextView) privacy.findViewById(R.id.activity_policy_title_textview)).getText());
        // The system back press ends as the back button does: a new start of whichever activity
        // opened the policy, here the splash.
        privacy.onBackPressed();
        assertEquals(SplashActivity.class.getName(), shadowOf(privacy).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tutorialShowsTheOnboardingOverTheMainScreen() {
        MainActivity a = openSettings(start(TestHost.setUp()));
        ViewFlipper flipper = a.findViewById(R.id.activity_main_view_flipper);
        ViewPager pager = a.findViewById(R.id.activity_main_on_boarding_viewpager);
        // Row 9 flips the main screen to child 3, the onboarding pager, opened at page 0.
        row(a, 9);
        assertEquals(3, flipper.getDisplayedChild());
        assertEquals(0, pager.getCurrentItem());
        // Skip returns to child 0 without paging through.
        a.findViewById(R.id.activity_main_on_boarding_skip_button).performClick();
        assertEquals(0, flipper.getDisplayedChild());

        // Every data source now reports a 1000 ms clip that prepares without delay, so each page's
        // player can load its clip.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        row(a, 9);
        // Each page plays the clip that the first launch's tutorial (OnBoardingActivity) plays there.
        int[] videoViews = {0, R.id.activity_on_boarding_2_view_imageview, R.id.activity_on_boarding_3_view_imageview,
                R.id.activity_on_boarding_4_view_imageview, R.id.activity_on_boarding_5_view_imageview,
                R.id.activity_on_boarding_6_view_imageview, R.id.activity_on_boarding_7_view_imageview};
        int[] clips = {0, R.raw.orientation_en, R.raw.skin_contact_0_en, R.raw.skin_contact_1_en,
                R.raw.indicator_icon_en, R.raw.touch_icon_en, R.raw.auto_manual_en};
        for (int page = 1; page <= 6; page++) {
            pager.setCurrentItem(page);
            // The one-second pass lets the page's video view give its clip to its player before
            // the player is read.
            TestHost.pass(Duration.ofSeconds(1));
            // Builds an android.resource URI from the package name and the raw resource id, so the
            // comparison is on the clip resource itself.
            Uri clip = Uri.parse("android.resource://" + a.getPackageName() + "/" + clips[page]);
            assertEquals("page " + page, DataSource.toDataSource(a, clip), shadowOf(player(pager.findViewById(videoViews[page]))).getDataSource());
        }
        // On the last page, 6, the next button is shown, and pressing it closes the tutorial back
        // to child 0.
        assertEquals(View.VISIBLE, a.findViewById(R.id.activity_main_on_boarding_next_button).getVisibility());
        a.findViewById(R.id.activity_main_on_boarding_next_button).performClick();
        assertEquals(0, flipper.getDisplayedChild());
    }

    /** The MediaPlayer that a tutorial page's FrameVideoView plays its clip on. */
    private static MediaPlayer player(View frameVideoView) {
        try {
            // The player sits in a private field, so it is read by reflection; a renamed or
            // missing field fails the test through an AssertionError rather than a checked
            // exception.
            Field field = FrameVideoView.class.getDeclaredField("mediaPlayer");
            field.setAccessible(true);
            return (MediaPlayer) field.get(frameVideoView);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static MainActivity start(Application app) {
        // The 500 ms pass lets work posted during setup run before callers look up views.
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestHost.pass(Duration.ofMillis(500));
        return a;
    }

    private static MainActivity openSettings(MainActivity a) {
        // Button 3 is the fourth bottom tab; the assertion fails early if the settings fragment
        // did not take the content area.
        a.findViewById(R.id.navigation_button_3).performClick();
        TestHost.pass(Duration.ofMillis(300));
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.activity_main_content_layout) instanceof SettingsFragment);
        return a;
    }

    private static void openClassAssessment(MainActivity a) {
        // Goes to tab 0, then into CPR training, with a pass after each click so the next view
        // exists.
        a.findViewById(R.id.navigation_button_0).performClick();
        TestHost.pass(Duration.ofMillis(300));
        a.findViewById(R.id.fragment_training_main_cpr_training_layout).performClick();
        TestHost.pass(Duration.ofMillis(300));
    }

    /** A kit connected as the scan lists do it, through MainActivity.connectBleDevice. */
    private static void connect(MainActivity a, ManikinSensor kit, int count) {
        a.connectBleDevice(kit.getDevice());
        // count is the total number of connections expected once this kit joins, not the kit's
        // slot; the wait lasts up to 10 s, then 300 ms more are passed.
        assertTrue(TestHost.waitFor(() -> a.getConnectionCount() == count, Duration.ofSeconds(10)));
        TestHost.pass(Duration.ofMillis(300));
    }

    private static void row(MainActivity a, int position) {
        ListView list = a.findViewById(R.id.fragment_settings_main_menu_listview);
        // The item click reaches the list's listener as a tap would; the pass lets any dialog
        // fragment attach so dialog() can find it by tag.
        shadowOf(list).performItemClick(position);
        TestHost.pass(Duration.ofMillis(300));
    }

    private static String info(MainActivity a, int position) {
        ListView list = a.findViewById(R.id.fragment_settings_main_menu_listview);
        // getChildAt counts visible rows, so position matches the adapter position only while the
        // list's first row is at the top.
        return text(list.getChildAt(position), R.id.fragment_settings_listview_menu_cell_info_textview);
    }

    private static String text(MainActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static AlertDialog dialog(MainActivity a, String tag) {
        // A tag with no fragment gives null here, and the getDialog call then throws a
        // NullPointerException that fails the caller.
        return (AlertDialog) ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /** Checks the radio button in the dialog shown under tag and presses Accept. */
    private static void accept(MainActivity a, String tag, int radioButton) {
        AlertDialog dialog = dialog(a, tag);
        // The choice is clicked before Accept so that the positive button commits it; the pass
        // lets the result be handled before callers read row text.
        dialog.findViewById(radioButton).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestHost.pass(Duration.ofMillis(300));
    }

    /**
     * 20 s of 55 mm compressions at 110 a minute, each released only to 15 mm, after 1 s at rest,
     * as a kit's frames reach a training slot: distance samples every 25 ms into the slot's
     * AoKAlorithm, and the session scored at its end.
     */
    private static HSCPRResult scoreSession(MainActivity a) {
        // A kit model built here rather than taken from a connection, set up as an adult with
        // model number UU02AN.
        BleDeviceInfoModel kit = new BleDeviceInfoModel(0, "Student 1");
        kit.modelNumber = "UU02AN";
        kit.hsModelIdentifier = new HSModelIdentifier(kit.modelNumber);
        kit.hsManikinAge = HSManikinAge.Adult;
        AoKAlorithm algorithm = new AoKAlorithm(a, kit);
        // The PRESS state and breaths off are set before any sample arrives.
        algorithm.setState(HSCPRAlgorithmFocusingState.PRESS);
        algorithm.setUseBreath(false);
        // Length of one compression cycle in ms: 60000 / 110 ≈ 545.5.
        double period = 60000.0 / 110;
        // 840 samples at 25 ms span 21 s: 40 samples at rest (t from -1000 to -25 ms), then 800
        // samples, 20 s or about 36.7 cycles.
        for (int i = 0; i < 840; i++) {
            double t = i * 25 - 1000;
            // Depth is 0 before t = 0, then follows a cosine from 15 mm at each cycle's start to
            // 55 mm at half a period (t ≈ 272.7 ms: 15 + 40 × 2 / 2) and back.
            double depth = t < 0 ? 0 : 15 + 40 * (1 - Math.cos(2 * Math.PI * t / period)) / 2;
            // Each sample is a distance of 150 minus depth: 150 at rest, 135 down to 95 while
            // compressing; the second argument is the sample index.
            algorithm.addDistance((int) Math.round(150 - depth), i);
        }
        return algorithm.finish(a);
    }
}
