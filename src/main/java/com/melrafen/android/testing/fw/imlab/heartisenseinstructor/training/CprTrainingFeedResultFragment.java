/*
 * Shows the results of a CPR training session: the average main score of all records in a colored
 * ring, a swipeable list with one row per student, and the guideline in use, reporting row taps
 * and the done button to the host listener. Renaming runs in steps: a swipe-menu click saves the
 * row position in editNameIndex and opens the name dialog, whose callback writes the new name into
 * that row's model and starts a background task that stores it by the row's main key and then
 * refreshes the adapter. The listener and the list are plain fields set only by newInstance, so a
 * fragment rebuilt through the no-argument constructor has both null.
 */
package com.melrafen.android.testing.fw.imlab.heartisenseinstructor.training;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.R;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.algorithm.AokSenseLib;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.dialog.DataStudentNameEditDialogFragment;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.enums.CPR_GUIDELINE;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.enums.SYSTEM_ENUMS;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.swipelistview.SwipeMenu;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.swipelistview.SwipeMenuCreator;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.swipelistview.SwipeMenuItem;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.swipelistview.SwipeMenuListView;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.view.CircularProgressBar;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.viewmodel.CprTrainingFeedResultFragmentDataModel;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.viewmodel.StudentDataManager;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.viewmodel.StudentMainDbHelper;

import java.util.ArrayList;

/**
 * The type Cpr training feed result fragment.
 */
public class CprTrainingFeedResultFragment extends Fragment implements
    DataStudentNameEditDialogFragment.IDataStudentNameEditDialogFragment
{
    private SwipeMenuListView studentSlotResultListView;
    /**
     * Position of the row whose rename menu was opened last; the dialog callback reads it, so it
     * must still point at the same row when the dialog answers. Defaults to row 0.
     */
    private int editNameIndex = 0;

    /**
     * Created only when the list has records, so it stays null on an empty result; the rename task
     * checks for that before refreshing.
     */
    private CprTrainingFeedResultFragmentAdapter cprTrainingFeedResultFragmentAdapter;

    public interface ICprTrainingFeedResultFragment
    {
        /**
         * The host switches screens with this call; resultKey and studentMainDbHelper describe the
         * tapped row for the detail screen, while the done button passes 0 and null.
         */
        void iCprTrainingFeedResultFragment(SYSTEM_ENUMS whichMainFragment, int resultKey, StudentMainDbHelper studentMainDbHelper);
    }

    public ICprTrainingFeedResultFragment iCprTrainingFeedResultFragment;
    /**
     * Shared with the adapter, which is given this same reference, so changes made here through
     * the rename callback show up once the adapter is notified.
     */
    public ArrayList<CprTrainingFeedResultFragmentDataModel> cprTrainingFeedResultFragmentDataModelArrayList;

    /**
     * New instance cpr training feed result fragment.
     *
     * @param iCprTrainingFeedResultFragment            the i cpr training feed result fragment
     * @param cprTrainingFeedResultFragmentDataModelArrayList the data model array
     * @return the cpr training feed result fragment
     */
    public static CprTrainingFeedResultFragment newInstance(ICprTrainingFeedResultFragment iCprTrainingFeedResultFragment, ArrayList<CprTrainingFeedResultFragmentDataModel> cprTrainingFeedResultFragmentDataModelArrayList)
    {
        CprTrainingFeedResultFragment createFragment = new CprTrainingFeedResultFragment();

        createFragment.iCprTrainingFeedResultFragment = iCprTrainingFeedResultFragment;
        createFragment.cprTrainingFeedResultFragmentDataModelArrayList = cprTrainingFeedResultFragmentDataModelArrayList;
        return createFragment;
    }

    /**
     * Gives every row a single "Rename" item 85 dp wide, so the item index passed to the menu
     * click listener is not needed to tell items apart.
     */
    private SwipeMenuCreator creator = new SwipeMenuCreator()
    {

        @Override
        public void create(SwipeMenu menu)
        {
            // create "open" item
            SwipeMenuItem openItem = new SwipeMenuItem(getActivity().getApplicationContext());
            // set item background
            openItem.setBackground(new ColorDrawable(getActivity().getResources().getColor(R.color.black_60)));
            // set item width
            openItem.setWidth(dp2px(85));
            // set item title
            openItem.setTitle(R.string.Rename);
            // set item title fontsize
            openItem.setTitleSize(15);
            // set item title font color
            openItem.setTitleColor(Color.WHITE);
            // add to menu
            menu.addMenuItem(openItem);
        }
    };

    private int dp2px(int dp)
    {
        // Converts density-independent pixels using the screen density and truncates to int; for
        // example 85 dp at density 2.0 gives 170 px, and at 1.5 gives 127.5, cast down to 127.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());
    }

    private SwipeMenuListView.OnMenuItemClickListener studentSlotResultRenameOnItemClickListener = new SwipeMenuListView.OnMenuItemClickListener()
    {
        @Override
        public boolean onMenuItemClick(int position, SwipeMenu menu, int index)
        {
            // Saved before the dialog opens so the later callback knows which row to rename; the
            // dialog also receives this row's helper and this fragment as its callback target.
            editNameIndex = position;
            DataStudentNameEditDialogFragment dataStudentNameEditDialogFragment =  DataStudentNameEditDialogFragment.newInstance(null, cprTrainingFeedResultFragmentDataModelArrayList.get(editNameIndex).getStudentMainDbHelper(), CprTrainingFeedResultFragment.this);
            dataStudentNameEditDialogFragment.show(getActivity().getSupportFragmentManager(), "EDIT_STUDENT_NAME");
            return false;
        }
    };

    /**
     * 改名的回復
     * @param student_name  student_name 用戶填寫的名字
     */
    @Override
    public void iDataStudentNameEditDialogFragment(StudentMainDbHelper student_name)
    {
        // Nothing happens when the fragment has no list, as after being rebuilt without
        // newInstance.
        if (this.cprTrainingFeedResultFragmentDataModelArrayList != null)
        {
            //0.重設Name
            cprTrainingFeedResultFragmentDataModelArrayList.get(editNameIndex).getStudentMainDbHelper().student_name = student_name.student_name;
            //1.更新 DB
            new StudentNameStudentDetailDataTask(cprTrainingFeedResultFragmentDataModelArrayList.get(editNameIndex).getMainDbKey(), cprTrainingFeedResultFragmentDataModelArrayList.get(editNameIndex).getStudentMainDbHelper()).execute();
        }
    }

    private AdapterView.OnItemClickListener studentSlotResultOnItemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // Row taps are dropped when no listener is set.
            if (iCprTrainingFeedResultFragment != null)
            {
                Log.i("Slot Child", "Click");
                // Sends the detail-screen value together with the tapped row's key and helper,
                // looked up by the list position.
                iCprTrainingFeedResultFragment.iCprTrainingFeedResultFragment(SYSTEM_ENUMS.TRAINING_MAIN_FRAGMENT_RESULT_DETAIL, cprTrainingFeedResultFragmentDataModelArrayList.get(position).getMainDbKey(), cprTrainingFeedResultFragmentDataModelArrayList.get(position).getStudentMainDbHelper());
            }
        }
    };

    /**
     * On create view view.
     *
     * @param inflater           the inflater
     * @param container          the container
     * @param savedInstanceState the saved instance state
     * @return the view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View createView = inflater.inflate(R.layout.fragment_cpr_training_feed_result, container, false);

        CircularProgressBar circularMainScoreProgressBar = createView.findViewById(R.id.fragment_cpr_training_feed_result_circular_main_score_progress_bar);
        TextView circularMainScoreProgressBarText = createView.findViewById(R.id.fragment_cpr_training_feed_result_circular_main_score_textview);
        TextView trainingDateView = createView.findViewById(R.id.fragment_cpr_training_feed_result_year_montH_day_textview);
        TextView trainingTimeView = createView.findViewById(R.id.fragment_cpr_training_feed_result_training_using_time_textview);

        // The score ring, list listeners and adapter are set up only when there is at least one
        // record; an empty list takes the else branch.
        if (cprTrainingFeedResultFragmentDataModelArrayList != null && cprTrainingFeedResultFragmentDataModelArrayList.size() > 0)
        {
            float sumMainScore = 0;
            for (int trainingRecordCount = 0; trainingRecordCount < cprTrainingFeedResultFragmentDataModelArrayList.size(); trainingRecordCount++)
            {
                // Adds up each record's main score as float before averaging.
                sumMainScore += (float) cprTrainingFeedResultFragmentDataModelArrayList.get(trainingRecordCount).getStudentMainDbHelper().main_score;
            }

            // Example: scores 80, 70 and 90 sum to 240, so the average is 80.0; the text then
            // reads "80.0" and the ring progress is 80.
            float avgMainScore = sumMainScore / cprTrainingFeedResultFragmentDataModelArrayList.size();
            // Formatted with one decimal in the device's default locale, so the decimal separator
            // can differ between devices.
            circularMainScoreProgressBarText.setText(String.format("%.1f", avgMainScore));
            // The cast truncates, so an average of 79.9 fills the ring to 79.
            circularMainScoreProgressBar.setProgress((int) avgMainScore);
            circularMainScoreProgressBar.setProgressWidth(10);
            circularMainScoreProgressBar.showProgressText(false);

            // Strictly greater than 75: an average of exactly 75.0 is shown in yellow, 75.1 in
            // green.
            if (avgMainScore > 75)
            {
                circularMainScoreProgressBarText.setTextColor(getActivity().getResources().getColor(R.color.green_100));
                circularMainScoreProgressBar.setProgressColor(getActivity().getResources().getColor(R.color.green_100));
            } else
            {
                circularMainScoreProgressBarText.setTextColor(getActivity().getResources().getColor(R.color.yellow_100));
                circularMainScoreProgressBar.setProgressColor(getActivity().getResources().getColor(R.color.yellow_100));
            }

            studentSlotResultListView = createView.findViewById(R.id.fragment_cpr_training_feed_result_result_listview);
            // Row taps and the rename menu are wired only in this branch, so an empty result has
            // no list listeners at all.
            studentSlotResultListView.setOnItemClickListener(studentSlotResultOnItemClickListener);

            cprTrainingFeedResultFragmentAdapter = new CprTrainingFeedResultFragmentAdapter(getActivity(), cprTrainingFeedResultFragmentDataModelArrayList);

            studentSlotResultListView.setMenuCreator(creator);
            studentSlotResultListView.setOnMenuItemClickListener(studentSlotResultRenameOnItemClickListener);
            studentSlotResultListView.setAdapter(cprTrainingFeedResultFragmentAdapter);
        } else
        {
            // With no records the score, date and time texts are hidden and the ring is drawn
            // wider with no progress set.
            circularMainScoreProgressBarText.setVisibility(View.INVISIBLE);
            trainingDateView.setVisibility(View.INVISIBLE);
            trainingTimeView.setVisibility(View.INVISIBLE);

            circularMainScoreProgressBar.setProgressWidth(20);
            circularMainScoreProgressBar.showProgressText(false);
        }

        AokSenseLib aokSenseLib = new AokSenseLib();
        // The guideline label is shown in both branches, read from the saved setting through
        // AokSenseLib and turned into a CPR_GUIDELINE value.
        CPR_GUIDELINE cpr_guideline = CPR_GUIDELINE.getGuidelineFromRawInt(aokSenseLib.getGuideLine(getActivity()));

        TextView cprGuideLineTextView = createView.findViewById(R.id.fragment_cpr_training_feed_result_gudeline_textview);
        cprGuideLineTextView.setText(cpr_guideline.toString(getActivity()));

        View doneButton = createView.findViewById(R.id.fragment_cpr_training_feed_result_done_button);
        doneButton.setOnClickListener(doneButtonOnClickListener);

        return createView;
    }

    private View.OnClickListener doneButtonOnClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (iCprTrainingFeedResultFragment != null)
            {
                // Done returns to the training screen; key 0 and a null helper are sent because no
                // row is involved.
                iCprTrainingFeedResultFragment.iCprTrainingFeedResultFragment(SYSTEM_ENUMS.TRAINING_MAIN_FRAGMENT_CPR_TRAINING, 0, null);
            }
        }
    };

    /**
     * 修改學生資訊 (Student Name)
     */
    class StudentNameStudentDetailDataTask extends AsyncTask<Void, Void, Void>
    {
        /**
         * Main key of the student row to update, handed in from the model when the task is
         * created.
         */
        private int key;
        private StudentMainDbHelper studentMainDbHelper;

        public StudentNameStudentDetailDataTask(int key, StudentMainDbHelper studentMainDbHelper)
        {
            this.key = key;
            this.studentMainDbHelper = studentMainDbHelper;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids)
        {
            // Runs on a worker thread and updates only the name column for this key through the
            // Room DAO.
            StudentDataManager.getInstance(getActivity()).getStudentMainRoomDb().studentMainDao().updateStudentName(key, studentMainDbHelper.student_name);
            return null;
        }

        @Override
        protected void onPostExecute(Void param)
        {
            super.onPostExecute(param);
            // Called on the main thread after the write; the adapter is null when the list was
            // empty, so the refresh is skipped then.
            if (cprTrainingFeedResultFragmentAdapter != null)
            {
                cprTrainingFeedResultFragmentAdapter.notifyDataSetChanged();
            }
        }
    }
}
