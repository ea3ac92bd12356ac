/*
 * Acts as the launch screen: it applies the saved language, then either shows the policy dialog or
 * checks for BLE support and seven runtime permissions, and routes onward after a two-second
 * delay. The policy dialog reports back through iPolicyDialogFragment. On acceptance, that method
 * stores the POLICH_CHECK flag and repeats the same permission check and routing as onCreate. When
 * a permission is missing, the system prompt's answer arrives in onRequestPermissionsResult, which
 * either shows a closing alert or opens OnBoardingActivity. Routing reads the tutorial flag from
 * AokSenseLib, which shares the HeartiSense preferences file with this class.
 */
package com.melrafen.android.testing.fw.imlab.heartisenseinstructor;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.algorithm.AokSenseLib;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.enums.SYSTEM_ENUMS;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.settings.LocalHelper;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.settings.PolicyDialogFragment;

public class SplashActivity extends AppCompatActivity implements PolicyDialogFragment.IPolicyDialogFragment {
    /**
     * Request code sent with the seven-permission prompt from both onCreate and
     * iPolicyDialogFragment, and compared in onRequestPermissionsResult.
     */
    private static final int REQUEST_ENABLE_BT = 11;

    /**
     * Receives the user's choice from PolicyDialogFragment; a null value, or one that is not
     * POLICY_OK, POLICY_TERM_OF_SERVICE or POLICY_PRIVACY, simply closes the splash.
     */
    @Override
    public void iPolicyDialogFragment(SYSTEM_ENUMS mSystemEnums) {
        if (mSystemEnums != null) {


            if (mSystemEnums.equals(SYSTEM_ENUMS.POLICY_OK)) {


                // Persisting the acceptance makes onCreate skip the dialog on the next launch;
                // commit writes synchronously, so the flag is stored before this activity can
                // finish.
                SharedPreferences pref = getSharedPreferences("HeartiSense", Activity.MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();

                editor.putBoolean("POLICH_CHECK",
                        true);
                editor.commit();




                // Same seven checks as onCreate: all must be granted to route right away, and any
                // single denial requests the full set again.
                int Permission_Check_Fine_Location = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
                int Permission_Check_Coarse_Location = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
                int Permission_Check_Bluetooth = ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH);
                int Permission_Check_Bluetooth_Admin = ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_ADMIN);
                int Permission_Check_Write_External_Storage = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                int Permission_Check_Read_External_Storage = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
                int Permission_Check_Internet = ContextCompat.checkSelfPermission(this, Manifest.permission.INTERNET);



                if (Permission_Check_Fine_Location == PackageManager.PERMISSION_GRANTED &&
                        Permission_Check_Coarse_Location == PackageManager.PERMISSION_GRANTED && Permission_Check_Bluetooth == PackageManager.PERMISSION_GRANTED &&
                        Permission_Check_Bluetooth_Admin == PackageManager.PERMISSION_GRANTED && Permission_Check_Write_External_Storage ==
                        PackageManager.PERMISSION_GRANTED && Permission_Check_Read_External_Storage == PackageManager.PERMISSION_GRANTED &&
                        Permission_Check_Internet == PackageManager.PERMISSION_GRANTED) {


                    // Waits two seconds on the main thread before routing; the tutorial flag
                    // defaults to true, so a first run goes to OnBoardingActivity.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            boolean res = new AokSenseLib().getIsTutorialNeed(SplashActivity.this);
                            Log.i("Tutorial", res + " State");

                            if (res) {
                                Intent intent = new Intent(SplashActivity.this, OnBoardingActivity.class);
                                startActivity(intent);
                                finish();
                            } else {
                                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                                startActivity(intent);
                                finish();
                            }


                        }
                    }, 2000);
                } else {
                    // The answer arrives later in onRequestPermissionsResult; this method does
                    // nothing more after asking.
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission
                            .ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest
                            .permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission
                            .WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.INTERNET}, REQUEST_ENABLE_BT);
                }
            } else if (mSystemEnums.equals(SYSTEM_ENUMS.POLICY_TERM_OF_SERVICE)) {
                // Both policy links open PolicyActivity with POLICY_ACTIVITY_TYPE 0; POLICY_TYPE
                // is 0 for POLICY_TERM_OF_SERVICE and 1 for POLICY_PRIVACY, and the splash
                // finishes so it is not left on the back stack.
                Intent intent = new Intent(this, PolicyActivity.class);
                intent.putExtra("POLICY_ACTIVITY_TYPE", 0);
                intent.putExtra("POLICY_TYPE", 0);
                startActivity(intent);
                finish();

            } else if (mSystemEnums.equals(SYSTEM_ENUMS.POLICY_PRIVACY)) {
                Intent intent = new Intent(this, PolicyActivity.class);
                intent.putExtra("POLICY_ACTIVITY_TYPE", 0);
                intent.putExtra("POLICY_TYPE", 1);
                startActivity(intent);
                finish();
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The locale is set before setContentView so the layout inflates in the saved language;
        // getLanguageInfo needs this Activity to reach BaseApplication.
        LocalHelper.setAppLocale(SplashActivity.this, new AokSenseLib().getLanguageInfo(SplashActivity.this));

        setContentView(R.layout.activity_splash);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        /**
         * Policy Signin Page
         */
        SharedPreferences pref = getSharedPreferences("HeartiSense", Activity.MODE_PRIVATE);
        // Stays false until the policy dialog reports POLICY_OK through iPolicyDialogFragment.
        boolean res = pref.getBoolean("POLICH_CHECK", false);


        // Together with res, this decides the branch below: the policy dialog appears only when
        // isQQApp is true and the flag is still false, and every other case goes straight to the
        // BLE and permission checks.
        boolean isQQApp = ((BaseApplication) getApplication()).isQQApp;


        /**
         * QQ 앱의 경우
         * - TOS 를 강제로 받는다.
         * 외부의 경우
         * - TOS 를 받지 않는다.
         */

        if ((isQQApp && res) || !isQQApp) {
            PackageManager packageManager = this.getPackageManager();
            // Without BLE, the alert cannot be cancelled and its only button finishes the
            // activity, so startup stops on such devices.
            if (!packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {

                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("BLE Support").setMessage
                        ("CPR add-on kit need BLE please check android phone").setCancelable(false)
                        .
                                setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                });
                builder.show();


            } else {
                // Each check yields PERMISSION_GRANTED or PERMISSION_DENIED; routing below needs
                // all seven granted.
                int Permission_Check_Fine_Location = ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_FINE_LOCATION);
                int Permission_Check_Coarse_Location = ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_COARSE_LOCATION);
                int Permission_Check_Bluetooth = ContextCompat.checkSelfPermission(this,
                        Manifest.permission.BLUETOOTH);
                int Permission_Check_Bluetooth_Admin = ContextCompat.checkSelfPermission(this,
                        Manifest.permission.BLUETOOTH_ADMIN);
                int Permission_Check_Write_External_Storage = ContextCompat
                        .checkSelfPermission(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE);
                int Permission_Check_Read_External_Storage = ContextCompat
                        .checkSelfPermission(this,
                                Manifest.permission.READ_EXTERNAL_STORAGE);

                int Permission_Check_Internet = ContextCompat
                        .checkSelfPermission(this,
                                Manifest.permission.INTERNET);

                if (Permission_Check_Fine_Location == PackageManager.PERMISSION_GRANTED &&
                        Permission_Check_Coarse_Location == PackageManager
                                .PERMISSION_GRANTED && Permission_Check_Bluetooth ==
                        PackageManager.PERMISSION_GRANTED &&
                        Permission_Check_Bluetooth_Admin == PackageManager.PERMISSION_GRANTED &&
                        Permission_Check_Write_External_Storage ==
                                PackageManager.PERMISSION_GRANTED &&
                        Permission_Check_Read_External_Storage == PackageManager
                                .PERMISSION_GRANTED &&
                        Permission_Check_Internet == PackageManager.PERMISSION_GRANTED) {


                    // Routes to OnBoardingActivity when the stored tutorial flag is true (its
                    // default), otherwise to MainActivity; finish removes the splash from the back
                    // stack.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {


                            boolean res = new AokSenseLib().getIsTutorialNeed(SplashActivity.this);
                            Log.i("Tutorial", res + " State");
                            if (res) {
                                Intent intent = new Intent(SplashActivity.this, OnBoardingActivity.class);
                                startActivity(intent);
                                finish();
                            } else {
                                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                                startActivity(intent);
                                finish();
                            }

                        }
                    }, 2000);
                } else {
                    // The order of this array fixes the grantResults indices 0 to 6 that
                    // onRequestPermissionsResult reads.
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission
                            .ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest
                            .permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission
                            .WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.INTERNET}, REQUEST_ENABLE_BT);
                }


            }

        } else {

            // The dialog's choice comes back through iPolicyDialogFragment, which drives the rest
            // of startup.
            PolicyDialogFragment.newInstance(this).show(getSupportFragmentManager(), "POLICY_DIALG");
        }

    }

    /**
     * Any denial shows an alert that cannot be cancelled and whose button finishes the activity.
     * Otherwise, after two seconds, it opens OnBoardingActivity without reading the tutorial flag.
     * A request code other than REQUEST_ENABLE_BT also takes that second branch.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, final String[] permissions, int[]
            grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Assumes grantResults holds seven entries in request order; a shorter array, as from an
        // interrupted request, counts as a denial.
        if (requestCode == REQUEST_ENABLE_BT && (grantResults.length < 7 || grantResults[0] != PackageManager.PERMISSION_GRANTED || grantResults[1] !=
                PackageManager
                        .PERMISSION_GRANTED
                || grantResults[2] != PackageManager.PERMISSION_GRANTED || grantResults[3]
                != PackageManager.PERMISSION_GRANTED
                || grantResults[4] != PackageManager.PERMISSION_GRANTED || grantResults[5]
                != PackageManager.PERMISSION_GRANTED ||
                grantResults[6] != PackageManager.PERMISSION_GRANTED)) {
            final android.app.AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Permission")
                    .setMessage("CPR add-on kit student need Bluetooth and Storage write " +
                            "permission")
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            finish();
                        }
                    });

            builder.show();
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    Intent intent = new Intent(SplashActivity.this, OnBoardingActivity
                            .class);

                    startActivity(intent);
                    finish();

                }
            }, 2000);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

}
