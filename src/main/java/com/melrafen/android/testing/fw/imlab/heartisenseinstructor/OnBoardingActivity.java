/*
 * Runs a seven-page tutorial in a ViewFlipper, where pages 1 to 6 each play a bundled video clip
 * in their own VideoView. The previous and next image buttons share one listener. It moves the
 * shared pageIndex within 0 to 6, slides to that child, stops the videos of the neighbouring
 * pages, starts the current one and reloads the neighbours' clips. It then restyles the background
 * and buttons for the first, last or middle page. Skip, or the text button on page 6, records
 * through AokSenseLib that the tutorial is not needed, opens MainActivity and finishes. onCreate
 * binds the views, starts the first clip and loads the backward animations the click listener
 * depends on; Back asks for confirmation before closing.
 */
package com.melrafen.android.testing.fw.imlab.heartisenseinstructor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.VideoView;
import android.widget.ViewFlipper;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.algorithm.AokSenseLib;

public class OnBoardingActivity extends Activity {

    /**
     * Holds the pages; the listener keeps its displayed child equal to pageIndex.
     */
    private ViewFlipper viewFlipper;

    private ConstraintLayout mainLayout;

    /**
     * Per the switch in the click listener, page n shows and plays videoViewn for n from 1 to 6,
     * and at most one of them is visible after a click.
     */
    private VideoView videoView1, videoView2, videoView3, videoView4, videoView5, videoView6;

    /**
     * Loaded once in onCreate and reused for every backward move, so a click before onCreate
     * finishes would set null animations.
     */
    Animation slide_in_left, slide_out_right;

    private ImageButton prevImageButton, nextImageButton;
    private Button skipButton, nexButton;

    /**
     * Current page, kept in 0 to 6 by the clamps below; buttonClickListener reads it to decide
     * whether the text button does anything.
     */
    private int pageIndex = 0;
    /**
     * Shared by both image buttons: a click on the previous button counts as a step back, and a
     * click on any other view counts as a step forward.
     */
    private View.OnClickListener prevNextImageButtonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (v.getId() == R.id.activity_on_boarding_prev_image_button) {

                pageIndex--;
                // Backstop for stepping back from page 0; the previous button is also made
                // invisible there, and invisible views get no clicks.
                if (pageIndex < 0) {
                    pageIndex = 0;
                }
                viewFlipper.setInAnimation(slide_in_left);
                viewFlipper.setOutAnimation(slide_out_right);
            } else {

                pageIndex++;

                // Caps at the last page, 6, so setDisplayedChild is never asked for an index past
                // it from this listener.
                if (pageIndex > 6) {
                    pageIndex = 6;
                }

                // Unlike the backward pair, the forward animations come from app resources and are
                // loaded again on each forward click.
                Animation slide_in_right = AnimationUtils.loadAnimation(OnBoardingActivity.this, R.anim.slide_in_right);
                Animation slide_out_left = AnimationUtils.loadAnimation(OnBoardingActivity.this, R.anim.slide_out_left);
                viewFlipper.setInAnimation(slide_in_right);
                viewFlipper.setOutAnimation(slide_out_left);
            }

            String path = null;
            String uriPath = null;

            // The flip happens before the video switch, using whichever in/out animation pair the
            // branch above set.
            viewFlipper.setDisplayedChild(pageIndex);

            // Show and play the current page's video, and reload the neighbouring pages' videos
            switch (pageIndex) {
                // Back on page 0 every VideoView is hidden, and videoView1 is given the
                // orientation clip again so it is ready for page 1, since stepping back from 1
                // does not restart it.
                case 0:
                    path = "android.resource://" + getPackageName() + "/" + R.raw.orientation_en;
                    videoView1.setVideoURI(Uri.parse(path));
                    videoView1.setBackgroundResource(android.R.color.transparent);
                    videoView1.setVisibility(View.GONE);
                    videoView2.setVisibility(View.GONE);
                    videoView3.setVisibility(View.GONE);
                    videoView4.setVisibility(View.GONE);
                    videoView5.setVisibility(View.GONE);
                    videoView6.setVisibility(View.GONE);
                    break;
                // Page 1 is reached only forward from 0, so only videoView2 (page 2) needs
                // stopping; it is then given its clip again for the next step forward.
                case 1:
                    videoView2.stopPlayback();
                    videoView1.setVisibility(View.VISIBLE);
                    videoView2.setVisibility(View.GONE);
                    videoView3.setVisibility(View.GONE);
                    videoView4.setVisibility(View.GONE);
                    videoView5.setVisibility(View.GONE);
                    videoView6.setVisibility(View.GONE);
                    // VideoView draws on a separate surface; placing it on top keeps the playing
                    // clip above the window content.
                    videoView1.setZOrderOnTop(true);
                    videoView1.start();

                    path = "android.resource://" + getPackageName() + "/" + R.raw.skin_contact_0_en;
                    videoView2.setVideoURI(Uri.parse(path));
                    videoView2.setBackgroundResource(android.R.color.transparent);
                    break;

                // Example, moving from page 3 to page 2: videoView3 stops, videoView2 becomes the
                // only visible one and starts, videoView1 gets the orientation clip and videoView3
                // gets skin_contact_1, so either next step has a source.
                case 2:
                    videoView1.stopPlayback();
                    videoView3.stopPlayback();
                    videoView1.setVisibility(View.GONE);
                    videoView2.setVisibility(View.VISIBLE);
                    videoView3.setVisibility(View.GONE);
                    videoView4.setVisibility(View.GONE);
                    videoView5.setVisibility(View.GONE);
                    videoView6.setVisibility(View.GONE);
                    videoView2.setZOrderOnTop(true);
                    videoView2.start();

                    path = "android.resource://" + getPackageName() + "/" + R.raw.orientation_en;
                    videoView1.setVideoURI(Uri.parse(path));
                    videoView1.setBackgroundResource(android.R.color.transparent);

                    uriPath = "android.resource://" + getPackageName() + "/" + R.raw.skin_contact_1_en;
                    videoView3.setVideoURI(Uri.parse(uriPath));
                    videoView3.setBackgroundResource(android.R.color.transparent);


                    break;
                // Same pattern one page on: stop the views of pages 2 and 4, play page 3, and give
                // pages 2 and 4 their clips again.
                case 3:
                    videoView2.stopPlayback();
                    videoView4.stopPlayback();
                    videoView1.setVisibility(View.GONE);
                    videoView2.setVisibility(View.GONE);
                    videoView3.setVisibility(View.VISIBLE);
                    videoView4.setVisibility(View.GONE);
                    videoView5.setVisibility(View.GONE);
                    videoView6.setVisibility(View.GONE);
                    videoView3.setZOrderOnTop(true);
                    videoView3.start();

                    path = "android.resource://" + getPackageName() + "/" + R.raw.skin_contact_0_en;
                    videoView2.setVideoURI(Uri.parse(path));
                    videoView2.setBackgroundResource(android.R.color.transparent);

                    uriPath = "android.resource://" + getPackageName() + "/" + R.raw.indicator_icon_en;
                    videoView4.setVideoURI(Uri.parse(uriPath));
                    videoView4.setBackgroundResource(android.R.color.transparent);

                    break;
                // Stops pages 3 and 5, plays page 4 with the indicator clip, then reloads
                // skin_contact_1 for page 3 and touch_icon for page 5.
                case 4:
                    videoView3.stopPlayback();
                    videoView5.stopPlayback();
                    videoView1.setVisibility(View.GONE);
                    videoView2.setVisibility(View.GONE);
                    videoView3.setVisibility(View.GONE);
                    videoView4.setVisibility(View.VISIBLE);
                    videoView5.setVisibility(View.GONE);
                    videoView6.setVisibility(View.GONE);
                    videoView4.setZOrderOnTop(true);
                    videoView4.start();

                    path = "android.resource://" + getPackageName() + "/" + R.raw.skin_contact_1_en;
                    videoView3.setVideoURI(Uri.parse(path));
                    videoView3.setBackgroundResource(android.R.color.transparent);

                    uriPath = "android.resource://" + getPackageName() + "/" + R.raw.touch_icon_en;
                    videoView5.setVideoURI(Uri.parse(uriPath));
                    videoView5.setBackgroundResource(android.R.color.transparent);


                    break;
                // Stops pages 4 and 6, plays the touch clip for page 5, then reloads
                // indicator_icon for page 4 and auto_manual for page 6.
                case 5:
                    videoView4.stopPlayback();
                    videoView6.stopPlayback();
                    videoView1.setVisibility(View.GONE);
                    videoView2.setVisibility(View.GONE);
                    videoView3.setVisibility(View.GONE);
                    videoView4.setVisibility(View.GONE);
                    videoView5.setVisibility(View.VISIBLE);
                    videoView6.setVisibility(View.GONE);
                    videoView5.setZOrderOnTop(true);
                    videoView5.start();

                    path = "android.resource://" + getPackageName() + "/" + R.raw.indicator_icon_en;
                    videoView4.setVideoURI(Uri.parse(path));
                    videoView4.setBackgroundResource(android.R.color.transparent);

                    uriPath = "android.resource://" + getPackageName() + "/" + R.raw.auto_manual_en;
                    videoView6.setVideoURI(Uri.parse(uriPath));
                    videoView6.setBackgroundResource(android.R.color.transparent);


                    break;
                // Page 6 has no page after it, so only videoView5 is given its clip again, for the
                // step back to page 5.
                case 6:
                    videoView1.setVisibility(View.GONE);
                    videoView2.setVisibility(View.GONE);
                    videoView3.setVisibility(View.GONE);
                    videoView4.setVisibility(View.GONE);
                    videoView5.setVisibility(View.GONE);
                    videoView6.setVisibility(View.VISIBLE);
                    videoView6.setZOrderOnTop(true);
                    videoView6.start();

                    path = "android.resource://" + getPackageName() + "/" + R.raw.touch_icon_en;
                    videoView5.setVideoURI(Uri.parse(path));
                    videoView5.setBackgroundResource(android.R.color.transparent);


                    break;
                // Not reached from this listener, since the clamps keep pageIndex in 0 to 6.
                default:
                    break;
            }


            // Styling comes in three states: the first page, the last page and every page in
            // between; the text button is visible only on the last.
            if (pageIndex == 0) {
                prevImageButton.setVisibility(View.INVISIBLE);
                nextImageButton.setVisibility(View.VISIBLE);

                // Only the first page uses the hs_90 background, with white Skip text to match it.
                mainLayout.setBackgroundColor(getResources().getColor(R.color.hs_90));
                skipButton.setVisibility(View.VISIBLE);
                skipButton.setTextColor(getResources().getColor(R.color.white));

                nexButton.setVisibility(View.INVISIBLE);
                nexButton.setText(R.string.Next);
                nexButton.setTextColor(getResources().getColor(R.color.white));
                nexButton.setBackgroundColor(Color.parseColor("#00000000"));

            } else if (pageIndex == 6) {
                // On the last page the next image button hides, and the text button appears as
                // Get_Start, which is the only state in which buttonClickListener acts.
                prevImageButton.setVisibility(View.VISIBLE);
                nextImageButton.setVisibility(View.INVISIBLE);

                mainLayout.setBackgroundColor(getResources().getColor(R.color.white));
                skipButton.setVisibility(View.INVISIBLE);
                skipButton.setTextColor(getResources().getColor(R.color.hs_100));

                nexButton.setVisibility(View.VISIBLE);
                nexButton.setText(R.string.Get_Start);
                nexButton.setTextColor(getResources().getColor(R.color.white));
                nexButton.setBackgroundColor(Color.parseColor("#90c84637"));
            } else {
                // Middle pages show both arrows and Skip, and hide the text button while setting
                // it back to Next.
                prevImageButton.setVisibility(View.VISIBLE);
                nextImageButton.setVisibility(View.VISIBLE);

                mainLayout.setBackgroundColor(getResources().getColor(R.color.white));
                skipButton.setVisibility(View.VISIBLE);
                skipButton.setTextColor(getResources().getColor(R.color.hs_100));

                nexButton.setVisibility(View.INVISIBLE);
                nexButton.setText(R.string.Next);
                nexButton.setTextColor(getResources().getColor(R.color.hs_100));
                nexButton.setBackgroundColor(Color.parseColor("#00000000"));
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout depends on the isQQApp flag of BaseApplication; both layouts must define
        // every ID looked up below, or the lookups and listener calls fail.
        if (((BaseApplication) getApplication()).isQQApp) {
            setContentView(R.layout.activity_on_boarding_cn);
        } else {
            setContentView(R.layout.activity_on_boarding);
        }

        // Keeps the display awake while this activity's window is shown, so the clips are not cut
        // off by screen timeout.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.hs_status));

        viewFlipper = (ViewFlipper) findViewById(R.id.relativeLayout);
        mainLayout = (ConstraintLayout) findViewById(R.id.activity_on_boarding_main_layout);
        prevImageButton = (ImageButton) findViewById(R.id.activity_on_boarding_prev_image_button);
        // The listener fields are set when the activity is constructed, before onCreate runs, so
        // those declared further down are already non-null here.
        prevImageButton.setOnClickListener(prevNextImageButtonOnClickListener);
        nextImageButton = (ImageButton) findViewById(R.id.activity_on_boarding_next_image_button);
        nextImageButton.setOnClickListener(prevNextImageButtonOnClickListener);
        skipButton = (Button) findViewById(R.id.activity_on_boarding_skip_button);
        skipButton.setOnClickListener(onSkipOnClickListener);
        nexButton = (Button) findViewById(R.id.activity_on_boarding_next_button);
        nexButton.setOnClickListener(buttonClickListener);

        videoView1 = (VideoView) findViewById(R.id.activity_on_boarding_2_view_videoview);
        videoView2 = (VideoView) findViewById(R.id.activity_on_boarding_3_view_videoview);
        videoView3 = (VideoView) findViewById(R.id.activity_on_boarding_4_view_videoview);
        videoView4 = (VideoView) findViewById(R.id.activity_on_boarding_5_view_videoview);
        videoView5 = (VideoView) findViewById(R.id.activity_on_boarding_6_view_videoview);
        videoView6 = (VideoView) findViewById(R.id.activity_on_boarding_7_view_videoview);

        // Starting state for page 0: no previous page, and videoView1 shown and playing the
        // orientation clip, unlike a later return to page 0, where the listener hides all videos.
        prevImageButton.setVisibility(View.INVISIBLE);

        videoView1.setVisibility(View.VISIBLE);

        String path = "android.resource://" + getPackageName() + "/" + R.raw.orientation_en;
        videoView1.setVideoURI(Uri.parse(path));
        videoView1.setBackgroundResource(android.R.color.transparent);

        videoView1.start();

        // These system slide animations back the previous button; the listener only reads them, so
        // they must be loaded before any click.
        slide_in_left = AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left);
        slide_out_right = AnimationUtils.loadAnimation(this, android.R.anim.slide_out_right);

    }

    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageSelected(int i) {
            pageIndex = i;

            if (i == 0) {
                mainLayout.setBackgroundColor(getResources().getColor(R.color.hs_90));
                skipButton.setVisibility(View.VISIBLE);
                skipButton.setTextColor(getResources().getColor(R.color.white));

                nexButton.setVisibility(View.INVISIBLE);
                nexButton.setText(R.string.Next);
                nexButton.setTextColor(getResources().getColor(R.color.white));
                nexButton.setBackgroundColor(Color.parseColor("#00000000"));
            } else if (i == 6) {
                mainLayout.setBackgroundColor(getResources().getColor(R.color.white));
                skipButton.setVisibility(View.INVISIBLE);
                skipButton.setTextColor(getResources().getColor(R.color.hs_100));

                nexButton.setText(R.string.Get_Start);
                nexButton.setTextColor(getResources().getColor(R.color.white));
                nexButton.setBackgroundColor(Color.parseColor("#90c84637"));
            } else {
                mainLayout.setBackgroundColor(getResources().getColor(R.color.white));
                skipButton.setVisibility(View.VISIBLE);
                skipButton.setTextColor(getResources().getColor(R.color.hs_100));

                nexButton.setVisibility(View.INVISIBLE);
                nexButton.setText(R.string.Next);
                nexButton.setTextColor(getResources().getColor(R.color.hs_100));
                nexButton.setBackgroundColor(Color.parseColor("#00000000"));
            }

        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    };

    /**
     * Acts only when pageIndex is 6; a click on any other page does nothing, even if the layout
     * shows the button.
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (pageIndex == 6) {
                // The tutorial flag is written before the next screen starts, so the choice is
                // stored even if the activity is finished right after.
                new AokSenseLib().setIsTutorialNeed(OnBoardingActivity.this, false);

                Intent intent = new Intent(OnBoardingActivity.this, MainActivity.class);
                startActivity(intent);
                // Finishing removes the tutorial from the back stack, so Back from MainActivity
                // does not return here.
                finish();
            }
        }
    };

    /**
     * Skip does the same as finishing the tutorial, without checking pageIndex, so it works on any
     * page where it is visible.
     */
    private View.OnClickListener onSkipOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            new AokSenseLib().setIsTutorialNeed(OnBoardingActivity.this, false);

            Intent intent = new Intent(OnBoardingActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
        }
    };

    /**
     * super is never called, so Back alone never closes the activity; only the dialog's exit
     * button does.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(OnBoardingActivity.this);
        // With cancelable set to false, the dialog can only be closed through one of its two
        // buttons.
        builder.setTitle(R.string.exit).setMessage(R.string.quit_application).setCancelable(false)
                .setPositiveButton(R.string.exit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Closes only this activity; the tutorial flag is left unchanged, unlike
                        // with Skip or Get_Start.
                        finish();
                    }
                }).setNegativeButton(R.string.Action_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Closing the dialog leaves the current page and its video as they were.
                dialog.cancel();
            }
        });
        builder.show();
    }
}
