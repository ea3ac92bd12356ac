/*
 * Drives the splash, onboarding and main activities one after another, passing each started intent
 * into the next activity. Time is advanced with TestHost.pass to reach the splash's delayed start.
 * The tutorial flag stored by onboarding's skip decides whether the splash goes to onboarding or
 * straight to the main screen. Two tests cover a refused or interrupted permission request ending
 * at the permission dialog.
 */
package com.melrafen.android.testing.fw.imlab.heartisenseinstructor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.algorithm.AokSenseLib;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.training.TrainingMainFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The start: splash → onboarding → main screen, and the splash's choice of the next screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = TestHost.TABLET)
public class StartTest {

    @Before
    public void setUp() {
        // Each test starts with a freshly set-up host, so no stored flag or database carries over.
        TestHost.setUp();
    }

    @Test
    public void launchShowsOnboardingThenSkipOpensTrainingTab() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Nothing has started by 1900 ms, yet an activity has started by 2100 ms, which brackets
        // the splash's delay; peek leaves the intent in place and get consumes it.
        TestHost.pass(Duration.ofMillis(1900));
        assertNull(shadowOf(splash).peekNextStartedActivity());
        TestHost.pass(Duration.ofMillis(200));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(OnBoardingActivity.class.getName(), next.getComponent().getClassName());

        OnBoardingActivity onBoarding = Robolectric.buildActivity(OnBoardingActivity.class, next).setup().get();
        onBoarding.findViewById(R.id.activity_on_boarding_skip_button).performClick();
        next = shadowOf(onBoarding).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Skipping stores the tutorial as no longer needed, which is the flag the second test sets
        // directly.
        assertFalse(new AokSenseLib().getIsTutorialNeed(onBoarding));

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // The 500 ms give the main activity time to attach its first fragment.
        TestHost.pass(Duration.ofMillis(500));
        BottomNavigationView tabs = main.findViewById(R.id.activity_main_bottom_navigation);
        assertEquals(R.id.navigation_button_0, tabs.getSelectedItemId());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.activity_main_content_layout) instanceof TrainingMainFragment);
    }

    @Test
    public void splashGoesStraightToMainWhenTutorialIsDone() {
        // The flag is set before the splash is created, so the splash reads it on start.
        new AokSenseLib().setIsTutorialNeed(RuntimeEnvironment.getApplication(), false);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TestHost.pass(Duration.ofSeconds(3));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusedPermissionEndsAtPermissionDialog() {
        // Denying this one permission makes the splash request permissions, which the test then
        // answers by hand.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        int[] results = new int[asked.length];
        // Unset entries stay 0, which is PERMISSION_GRANTED, so only the fifth requested
        // permission is refused. If fewer than five were requested, this line throws.
        results[4] = PackageManager.PERMISSION_DENIED;
        splash.onRequestPermissionsResult(shadowOf(splash).getLastRequestedPermission().requestCode, asked, results);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertEquals("Permission", shadowOf(dialog).getTitle().toString());
        TestHost.pass(Duration.ofSeconds(3));
        // After 3 s exactly one activity was started, the permission request; the null check below
        // confirms there is no second one.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(splash).getNextStartedActivity().getAction());
        assertNull(shadowOf(splash).getNextStartedActivity());
        // The positive button leads the splash to finish.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestHost.pass(Duration.ofMillis(100));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void interruptedPermissionRequestEndsAtPermissionDialog() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Empty arrays, as delivered when a request is interrupted, still end at the dialog.
        splash.onRequestPermissionsResult(shadowOf(splash).getLastRequestedPermission().requestCode, new String[0], new int[0]);
        assertEquals("Permission", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
    }
}
