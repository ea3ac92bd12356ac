package com.melrafen.android.testing.fw.imlab.heartisenseinstructor.training;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.R;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.enums.SYSTEM_ENUMS;

/**
 * The type Training main fragment.
 * 主訓練頁面
 */
public class TrainingMainFragment extends Fragment
{
    public interface ITrainingMainFragment
    {
        void iTrainingMainFragment(SYSTEM_ENUMS whichMainFragment);
    }

    /**
     * Set only by newInstance and not saved, so it is null after the fragment is recreated by the
     * system.
     */
    public ITrainingMainFragment iTrainingMainFragment;

    /**
     * New instance main fragment.
     *
     * @param iTrainingMainFragment the i training main fragment
     * @return the training main fragment
     */
    public static TrainingMainFragment newInstance(ITrainingMainFragment iTrainingMainFragment)
    {
        TrainingMainFragment createFragment = new TrainingMainFragment();

        createFragment.iTrainingMainFragment = iTrainingMainFragment;
        return createFragment;
    }

    private View.OnClickListener mainMenuOnTouchListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Like the result fragment's listeners, this call is skipped when a recreated
            // fragment has no listener.
            if (iTrainingMainFragment != null)
            {
                iTrainingMainFragment.iTrainingMainFragment(SYSTEM_ENUMS.TRAINING_MAIN_FRAGMENT_CPR_TRAINING);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View createView = inflater.inflate(R.layout.fragment_training_main, container, false);

        // Only the CPR training layout is clickable; it always asks the host to open the CPR
        // training screen.
        createView.findViewById(R.id.fragment_training_main_cpr_training_layout).setOnClickListener(mainMenuOnTouchListener);

        return createView;
    }
}
