/*
 * Supplies a ViewPager with seven onboarding pages, each inflated from its own layout when the
 * pager asks for that position. Pages 1 through 6 also set up a FrameVideoView with a packaged
 * resource URI and start playback from a listener once the MediaPlayer is prepared.
 * instantiateItem adds each page view to the container and destroyItem removes it. The page view
 * itself serves as the key object, which isViewFromObject relies on. The last position
 * instantiated is kept for callers to read through getCurrentPosistion.
 */
package com.melrafen.android.testing.fw.imlab.heartisenseinstructor.onboard;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.R;
import com.ixvara.frameviedoview.FrameVideoView;
import com.ixvara.frameviedoview.FrameVideoViewListener;

public class OnBoardViewPagerAdapter extends PagerAdapter
{
    /**
     * Obtained once from the context's system service in the constructor and reused for every
     * page.
     */
    private LayoutInflater layoutInflater;
    private Context context;
    /**
     * Starts at 0 and is overwritten on each instantiateItem call, so it holds the last page
     * built. With the pager's prefetching, that can be a neighbour of the visible page rather than
     * the visible one.
     */
    private int currentPosistion = 0;

    public OnBoardViewPagerAdapter(Context context)
    {
        this.context = context;
        this.layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount()
    {
        // Each position from 0 to 6 has its own case in instantiateItem, so adding a page means
        // raising this count and adding a case together.
        return 7;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object)
    {
        // instantiateItem returns the page View itself as the key, so an identity comparison is
        // enough.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position)
    {
        // Holds the page view built by the matching case; it is returned as the key object and
        // later comes back to destroyItem.
        final View[] currentView = new View[1];

        currentPosistion = position;
        Log.i("Video", position + " pos");

        // Every case inflates with attachToRoot false and then calls addView itself, so each page
        // is attached to the container exactly once.
        switch (position)
        {
            case 0:

                // Page 0 is a static layout with no video.
                currentView[0] = this.layoutInflater.inflate(R.layout.activity_on_boarding_1_view, container, false);
                container.addView(currentView[0]);

                break;

            case 1:

                currentView[0] = this.layoutInflater.inflate(R.layout.activity_on_boarding_2_view, container, false);

                FrameVideoView frameVideoViewPage2 = currentView[0].findViewById(R.id.activity_on_boarding_2_view_imageview);
                frameVideoViewPage2.setup(
                        Uri.parse("android.resource://" + context.getPackageName() + "/2131623939"), -1);

                // Playback begins only after the player reports it is prepared. The empty failure
                // callback means a failed preparation leaves the page without playback.
                frameVideoViewPage2.setFrameVideoViewListener(new FrameVideoViewListener() {

                    @Override
                    public void mediaPlayerPrepared(MediaPlayer mediaPlayer) {
                        mediaPlayer.start();
                    }

                    @Override
                    public void mediaPlayerPrepareFailed(MediaPlayer mediaPlayer, String msg) {

                    }
                });
                container.addView(currentView[0]);
                break;

            case 2:
                currentView[0] = this.layoutInflater.inflate(R.layout.activity_on_boarding_3_view, container, false);
                FrameVideoView frameVideoViewPage3 = currentView[0].findViewById(R.id.activity_on_boarding_3_view_imageview);
                // Same steps as page 1, each with its own layout, view id and resource id; the
                // pages that follow repeat this pattern.
                frameVideoViewPage3.setup(
                        Uri.parse("android.resource://" + context.getPackageName() + "/2131623940"), -1);

                frameVideoViewPage3.setFrameVideoViewListener(new FrameVideoViewListener() {

                    @Override
                    public void mediaPlayerPrepared(MediaPlayer mediaPlayer) {
                        mediaPlayer.start();
                    }

                    @Override
                    public void mediaPlayerPrepareFailed(MediaPlayer mediaPlayer, String msg) {

                    }
                });
                container.addView(currentView[0]);
                break;

            case 3:
                currentView[0] = this.layoutInflater.inflate(R.layout.activity_on_boarding_4_view, container, false);
                FrameVideoView frameVideoViewPage4 = currentView[0].findViewById(R.id.activity_on_boarding_4_view_imageview);
                frameVideoViewPage4.setup(
                        Uri.parse("android.resource://" + context.getPackageName() + "/2131623948"), -1);


                frameVideoViewPage4.setFrameVideoViewListener(new FrameVideoViewListener() {

                    @Override
                    public void mediaPlayerPrepared(MediaPlayer mediaPlayer) {
                        mediaPlayer.start();
                    }

                    @Override
                    public void mediaPlayerPrepareFailed(MediaPlayer mediaPlayer, String msg) {

                    }
                });
                container.addView(currentView[0]);
                break;

            case 4:
                currentView[0] = this.layoutInflater.inflate(R.layout.activity_on_boarding_5_view, container, false);
                FrameVideoView frameVideoViewPage5 = currentView[0].findViewById(R.id.activity_on_boarding_5_view_imageview);
                frameVideoViewPage5.setup(
                        Uri.parse("android.resource://" + context.getPackageName() + "/2131623941"), -1);

                frameVideoViewPage5.setFrameVideoViewListener(new FrameVideoViewListener() {

                    @Override
                    public void mediaPlayerPrepared(MediaPlayer mediaPlayer) {
                        mediaPlayer.start();
                    }

                    @Override
                    public void mediaPlayerPrepareFailed(MediaPlayer mediaPlayer, String msg) {

                    }
                });
                container.addView(currentView[0]);
                break;

            case 5:
                currentView[0] = this.layoutInflater.inflate(R.layout.activity_on_boarding_6_view, container, false);
                FrameVideoView frameVideoViewPage6 = currentView[0].findViewById(R.id.activity_on_boarding_6_view_imageview);
                frameVideoViewPage6.setup(
                        Uri.parse("android.resource://" + context.getPackageName() + "/2131623942"), -1);

                frameVideoViewPage6.setFrameVideoViewListener(new FrameVideoViewListener() {

                    @Override
                    public void mediaPlayerPrepared(MediaPlayer mediaPlayer) {
                        mediaPlayer.start();
                    }

                    @Override
                    public void mediaPlayerPrepareFailed(MediaPlayer mediaPlayer, String msg) {

                    }
                });
                container.addView(currentView[0]);
                break;

            case 6:
                currentView[0] = this.layoutInflater.inflate(R.layout.activity_on_boarding_7_view, container, false);
                FrameVideoView frameVideoViewPage7 = currentView[0].findViewById(R.id.activity_on_boarding_7_view_imageview);
                frameVideoViewPage7.setup(
                        Uri.parse("android.resource://" + context.getPackageName() + "/2131623943"), -1);

                frameVideoViewPage7.setFrameVideoViewListener(new FrameVideoViewListener() {

                    @Override
                    public void mediaPlayerPrepared(MediaPlayer mediaPlayer) {
                        mediaPlayer.start();
                    }

                    @Override
                    public void mediaPlayerPrepareFailed(MediaPlayer mediaPlayer, String msg) {

                    }
                });

                container.addView(currentView[0]);
                break;
        }

        return currentView[0];
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object)
    {
        // Removes the same view that instantiateItem added; the cast holds because instantiateItem
        // hands back the inflated View as the key.
        container.removeView((View) object);
    }

    /**
     * Reports the position from the most recent instantiateItem call, not the page the user has
     * selected.
     */
    public int getCurrentPosistion() {
        return this.currentPosistion;
    }
}
