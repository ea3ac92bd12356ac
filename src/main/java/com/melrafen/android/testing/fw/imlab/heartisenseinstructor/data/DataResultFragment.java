/*
 * Shows one stored training record: the header comes from the main record passed in, and the
 * per-cycle detail rows are loaded from the Room database on a background task. That task turns
 * the rows into summary averages, a horizontal list of cycles and a graph that the arrow buttons
 * step through one cycle at a time. The order of calls matters: newInstance sets the fields,
 * onCreateView binds every view and fills the header, and onViewCreated starts the load, whose
 * onPostExecute stores the list and fills the summary and graph. Leaving the screen, printing and
 * sharing are passed to the host through IDataResultFragment with a SYSTEM_ENUMS code. A name
 * edited in the dialog comes back through the dialog callback, is written in the background and
 * then shown in the title.
 */
package com.melrafen.android.testing.fw.imlab.heartisenseinstructor.data;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.R;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.dialog.DataStudentNameEditDialogFragment;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.enums.CPR_GUIDELINE;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.enums.HSManikinAge;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.enums.SYSTEM_ENUMS;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.view.GraphView;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.viewmodel.BleDeviceInfoModel;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.viewmodel.StudentDataManager;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.viewmodel.StudentDetailDbbHelper;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.viewmodel.StudentMainDbHelper;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;

/**
 * Implements the name-edit dialog's callback so that the dialog can return the edited record to
 * this fragment, which passes itself as the listener when it opens the dialog.
 */
public class DataResultFragment extends Fragment implements DataStudentNameEditDialogFragment.IDataStudentNameEditDialogFragment{
    /**
     * The host gets every request from this screen through this one method, with a SYSTEM_ENUMS
     * code saying what to do; back navigation passes -1 and nulls, while print and share pass the
     * key, the main record and the loaded detail list.
     */
    public interface IDataResultFragment
    {
        public void iDataResultFragment(SYSTEM_ENUMS system_enums, int key, StudentMainDbHelper studentMainDbHelper, List<StudentDetailDbbHelper> studentDetailDbbHelperList );
    };
    /**
     * May be null; each call through it is guarded by a null check, so a missing host just makes
     * the buttons do nothing.
     */
    public IDataResultFragment iDataResultFragment; //implemented interface
    /**
     * Tells which screen opened this result, and the back button uses it to choose where to
     * return.
     */
    public SYSTEM_ENUMS system_enums;
    /**
     * Record key handed to both DAO queries: it loads the detail rows and is the target of the
     * name update.
     */
    public int key;
    /**
     * Used here only as an argument to the name-edit dialog.
     */
    public BleDeviceInfoModel bleDeviceInfoModel;
    private View view;
    private TextView titleTextView;
    public StudentMainDbHelper studentMainDbHelper;
    /**
     * Stays null until LoadStudentDetailDataTask finishes, so a print or share chosen before then
     * passes null to the host.
     */
    public List<StudentDetailDbbHelper> studentDetailDbbHelperList;
    /**
     * Request code for the storage permission; because the request is made through the activity,
     * the result is delivered to the activity's onRequestPermissionsResult, not to this fragment.
     */
    private final static int REQUEST_ENABLE_WRITE = 101;
    /**
     * Fields are assigned directly, not through an arguments Bundle, so only an instance built
     * here has them; onCreateView reads studentMainDbHelper at once and needs it non-null.
     */
    public static DataResultFragment newInstance(IDataResultFragment iDataResultFragment, SYSTEM_ENUMS system_enums, BleDeviceInfoModel bleDeviceInfoModel, int key, StudentMainDbHelper studentMainDbHelper)
    {
        DataResultFragment fragment = new DataResultFragment();
        fragment.iDataResultFragment = iDataResultFragment;
        fragment.system_enums = system_enums;
        fragment.bleDeviceInfoModel = bleDeviceInfoModel;
        fragment.key = key;
        fragment.studentMainDbHelper = studentMainDbHelper;
        return fragment;
    }

    private RelativeLayout summaryTabLayout,graphTabLayout;
    private TextView summaryTabTextView,graphTabTextView;
    private ViewFlipper dataResultViewFlipper;
    private TextView summaryCompressAvgCpmTextview,summaryCompressAvgDepthTextview,summaryCompressAvgAccuracyTextveiw,summaryBreathAvgVolumeTextview,summaryBreathAvgAccurcyTextview,summaryHandOffTimeTextview;
    private RecyclerView summaryResultRecyclerView;
    private ImageButton graphLeftImageButton,graphRightImageButton;
    private TextView graphCycleTextView;
    private TextView graphCycleInfoTextView;
    private HorizontalScrollView graphHorizontalView;
    private GraphView graphView;
    private LinearLayout graphLinearLayout;
    /**
     * Zero-based index into studentDetailDbbHelperList of the cycle on the graph; the arrow
     * methods keep it within 0 to size-1, and it is shown to the user as index+1.
     */
    private int graphCycleIndex = 0;
    /**
     * Taken from the guideline in onCreateView and passed with every cycle change to
     * graphView.updateCycleIndex.
     */
    private boolean bystandard;
    private CPR_GUIDELINE cpr_guideline;
    /**
     * Stays null unless manikin_age is exactly "A", "C" or "I"; whatever it holds is passed on to
     * the graph.
     */
    private HSManikinAge hsManikinAge;
    /**
     * Data-list results go back to the data main screen and training results go back to the
     * training result screen; for any other system_enums value the click does nothing.
     */
    private View.OnClickListener cancelOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(iDataResultFragment != null)
            {
                if(system_enums.equals(SYSTEM_ENUMS.DATA_MAIN_RESULT_DATA_TYPE))
                {
                    iDataResultFragment.iDataResultFragment(SYSTEM_ENUMS.DATA_MAIN_FRAGMENT_MAIN, -1,null, null);
                }
                else if(system_enums.equals(SYSTEM_ENUMS.DATA_MAIN_RESULT_TRAINING_TYPE))
                {
                    iDataResultFragment.iDataResultFragment(SYSTEM_ENUMS.TRAINING_MAIN_FRAGMENT_RESULT, -1,null,null);
                }
            }
        }
    };
    /**
     * The dialog gets this fragment as its listener, so a confirmed edit returns through
     * iDataStudentNameEditDialogFragment below.
     */
    private View.OnClickListener editNameOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DataStudentNameEditDialogFragment.newInstance(bleDeviceInfoModel,studentMainDbHelper, DataResultFragment.this).show(getActivity().getSupportFragmentManager(), "EDIT_STUDENT_NAME");
        }
    };
    /**
     * Builds a new popup anchored to the tapped button on each click and routes item choices to
     * onMenuItemClickListener.
     */
    private View.OnClickListener shareOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PopupMenu popupMenu = new PopupMenu(getActivity(), v);
            getActivity().getMenuInflater().inflate(R.menu.result_top_menu, popupMenu.getMenu());
            popupMenu.setOnMenuItemClickListener(onMenuItemClickListener);
            popupMenu.show();
          }
    };
    /**
     * All three items need write access to external storage before the host is asked to print or
     * share.
     */
    private PopupMenu.OnMenuItemClickListener onMenuItemClickListener = new PopupMenu.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId())
            {
                case R.id.print_file:
                    // Without the permission this click only asks for it and never calls the host;
                    // the same item has to be chosen again once access is granted.
                    if(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED)
                    {
                        ActivityCompat.requestPermissions(getActivity(),new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},REQUEST_ENABLE_WRITE);
                        break;
                    }
                    else
                    {
                        if(iDataResultFragment!=null)
                        {
                            iDataResultFragment.iDataResultFragment(SYSTEM_ENUMS.DATA_MAIN_RESULT_DATA_PRINT_DATA, key, studentMainDbHelper, studentDetailDbbHelperList);
                        }
                    }
                    break;
                case R.id.send_certification:
                    if(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED)
                    {
                        ActivityCompat.requestPermissions(getActivity(),new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},REQUEST_ENABLE_WRITE);
                        break;
                    }
                    else
                    {
                        if(iDataResultFragment!=null)
                        {
                            iDataResultFragment.iDataResultFragment(SYSTEM_ENUMS.DATA_MAIN_RESULT_DATA_SHARE_CERTIFICATION, key,studentMainDbHelper, studentDetailDbbHelperList);
                        }
                    }
                    break;
                case R.id.send_file:
                    if(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED)
                    {
                        ActivityCompat.requestPermissions(getActivity(),new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},REQUEST_ENABLE_WRITE);
                        break;
                    }
                    else
                    {
                        if(iDataResultFragment!=null)
                        {
                            iDataResultFragment.iDataResultFragment(SYSTEM_ENUMS.DATA_MAIN_RESULT_DATA_SHARE_DATA, key, studentMainDbHelper, studentDetailDbbHelperList);
                        }
                    }
                    break;
                default:
                    break;
            }
            // Returns false for every item, including the handled ones.
            return false;
        }
    };
    /**
     * The summary layout selects flipper child 0; any other view attached to this listener is
     * treated as the graph tab and selects child 1, with the two tabs' backgrounds and text
     * colours swapped to match.
     */
    private View.OnClickListener summaryGraphTabOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getId() == R.id.fragment_data_result_main_summary_layout)
            {
                summaryTabLayout.setBackgroundResource(R.drawable.rect_boarder_summary_select);
                summaryTabTextView.setTextColor(getActivity().getResources().getColor(R.color.white));
                graphTabLayout.setBackgroundResource(R.drawable.rect_boarder_graph_unselect);
                graphTabTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                dataResultViewFlipper.setDisplayedChild(0);
            }
            else
            {
                summaryTabLayout.setBackgroundResource(R.drawable.rect_boarder_summary_unselect);
                summaryTabTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                graphTabLayout.setBackgroundResource(R.drawable.rect_boarder_graph_select);
                graphTabTextView.setTextColor(getActivity().getResources().getColor(R.color.white));
                dataResultViewFlipper.setDisplayedChild(1);
            }
        }
    };
    /**
     * After the cycle changes, the scroll view is reset to its left edge so that the new cycle's
     * graph is shown from its start.
     */
    private View.OnClickListener graphLeftRightOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getId() == R.id.fragment_data_result_left_imaegbutton)
            {
                graphCycleDataLeftUpdate();
                graphHorizontalView.scrollTo(0,0);
            }
            else  if(v.getId() == R.id.fragment_data_result_right_imaegbutton)
            {
                graphCycleDataRightUpdate();
                graphHorizontalView.scrollTo(0,0);
            }
        }
    };
    /*
    *  It is for set student name on actionbar
    *  It is activated with edit imbagebutton when it is clicked.
    *  key is unique id for sqlite datbase. It is integer value.
    * */
    class StudentNameStudentDetailDataTask extends AsyncTask<Void,Void,Void>
    {
        private ProgressDialog asyncDialog;
        private int key;
        private StudentMainDbHelper studentMainDbHelper;
        /**
         * The ProgressDialog is built here from getActivity(), so the task has to be created while
         * the fragment is attached.
         */
        public StudentNameStudentDetailDataTask(int key, StudentMainDbHelper studentMainDbHelper)
        {
            this.key = key;
            this.studentMainDbHelper = studentMainDbHelper;
            asyncDialog = new ProgressDialog(getActivity());
        }
        @Override
        protected void onPreExecute() {
            asyncDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

            //set message of the dialog
            asyncDialog.setMessage(getString(R.string.wait));
            //show dialog
            asyncDialog.show();
            super.onPreExecute();
        }
        @Override
        protected Void doInBackground(Void... voids) {
            // Runs off the main thread because Room does not allow database queries on the main
            // thread by default; only the name column of the row for key is written.
            StudentDataManager.getInstance(getActivity()).getStudentMainRoomDb().studentMainDao().updateStudentName(key, studentMainDbHelper.student_name);
            return null;
        }
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The title is set from the record the dialog returned, which is the same object the
            // database update used.
            titleTextView.setText(studentMainDbHelper.student_name);
            asyncDialog.dismiss();
        }
    }
    /*
    *  It is for loading data from database.
    *  key is unique id for sqlite datbase. It is integer value.
    * */
    class LoadStudentDetailDataTask extends AsyncTask<Void,Void,Void>
    {
        private ProgressDialog asyncDialog;
        private int key;
        private List<StudentDetailDbbHelper> loadStudentDetailDbbHelperList;
        /**
         * Like the name task, it needs an attached activity when constructed because the dialog is
         * created here.
         */
        public LoadStudentDetailDataTask(int key)
        {
            this.key = key;
            asyncDialog = new ProgressDialog(getActivity());
        }
        @Override
        protected void onPreExecute() {
            asyncDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

            //set message of the dialog
            asyncDialog.setMessage(getString(R.string.wait));
            //show dialog
            asyncDialog.show();
            super.onPreExecute();
        }
        @Override
        protected Void doInBackground(Void... voids) {
            // Gets every detail row for key in one query; the result is held in the task's own
            // field until onPostExecute publishes it on the main thread.
            loadStudentDetailDbbHelperList = StudentDataManager.getInstance(getActivity()).getStudentDetailRoomDb().studentDetailDao().getAllStudentDetailDb(key);
            return null;
        }
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            asyncDialog.dismiss();
            // Publishing the list here is what enables the arrow buttons and lets print and share
            // pass real data to the host.
            studentDetailDbbHelperList = loadStudentDetailDbbHelperList;
            Log.i("Data", key + " " + studentDetailDbbHelperList.size() + " detail size");
            // With no rows, the summary views keep their layout text and the graph is never set
            // up.
            if(studentDetailDbbHelperList != null && studentDetailDbbHelperList.size()>0)
            {
                //@@@ update data with percent of data

                // compress_rate_item_count counts cycles with compressions, compress_cpm__item_count counts rate samples
                double compress_rate_sum = 0, compress_rate_item_count = 0;
                int compress_cpm_sum = 0, compress_cpm__item_count = 0;
                int compress_max_depth_sum = 0;
                int compress_correct_count = 0;
                int compress_total_item_count = 0;
                int breath_volume_sum = 0, breath_volume_count = 0;
                int breath_correct_count = 0;
                int breath_total_count = 0;
                float hand_off_time_sum = 0;
                DecimalFormat decimalFormat = new DecimalFormat("0.0");
                for( int i =0; i<studentDetailDbbHelperList.size(); i++)
                {
                    StudentDetailDbbHelper studentDetailDbbHelper = studentDetailDbbHelperList.get(i);
                    // Only cycles with at least one compression add to compress_rate_item_count,
                    // which later divides the rate sum; for example, 3 cycles of which 1 has no
                    // compressions give a divisor of 2.
                    if(studentDetailDbbHelper.compress_correct_count>0 || studentDetailDbbHelper.compress_total_count>0) {
                        compress_correct_count+= studentDetailDbbHelper.compress_correct_count;
                        compress_total_item_count+= studentDetailDbbHelper.compress_total_count;
                        compress_rate_item_count++;
                    }
                    // Each of the four arrays is parsed in its own try block, so a malformed or
                    // non-numeric array only ends that array's loop: values already added stay in
                    // the sum, and the other arrays and counters of the cycle still count.
                    try {
                        String jsonArrAsStringRate = studentDetailDbbHelper.compress_rate_array;
                        Log.i("JSON", jsonArrAsStringRate);
                        if(jsonArrAsStringRate != null) {
                            JSONArray jsonArray = new JSONArray(jsonArrAsStringRate);
                            Log.i("JSON", jsonArray.toString());
                            Log.i("JSON", "Not NULl");
                            for(int k = 0; k< jsonArray.length(); k++)
                            {
                                // Every rate value also raises compress_cpm__item_count, and that
                                // count then divides the cpm sum and the depth sum as well.
                                compress_rate_sum+=  jsonArray.getDouble(k);
                                compress_cpm__item_count++;
                            }
                        }
                    }
                    catch (Exception ex)
                    {
                        Log.i("JSON",ex.toString());
                    }
                    try {
                        String jsonArrAsStringVolume = studentDetailDbbHelper.breath_volume_array;
                        if(jsonArrAsStringVolume != null) {
                            JSONArray jsonArray = new JSONArray(jsonArrAsStringVolume);
                            Log.i("JSON", jsonArray.toString());
                            Log.i("JSON", "Not NULl");
                            for(int k = 0; k< jsonArray.length(); k++)
                            {
                                breath_volume_sum+=  jsonArray.getInt(k);
                                breath_volume_count++;
                            }
                        }
                    }
                    catch (Exception ex)
                    {
                        Log.i("JSON",ex.toString());
                    }
                    // No count is kept for depth values; their sum is later divided by the rate
                    // sample count.
                    try {
                        String jsonArrAsStringMaxDepth = studentDetailDbbHelper.compress_max_depth_array;
                        if(jsonArrAsStringMaxDepth != null) {
                            JSONArray jsonArray = new JSONArray(jsonArrAsStringMaxDepth);
                            Log.i("JSON", jsonArray.toString());
                            Log.i("JSON", "Not NULl");
                            for(int k = 0; k< jsonArray.length(); k++)
                            {
                                compress_max_depth_sum+=  jsonArray.getInt(k);
                            }
                        }
                    }
                    catch (Exception ex)
                    {
                        Log.i("JSON",ex.toString());
                    }
                    // The cpm values are summed without a count of their own; cpm_avg below
                    // divides by the rate sample count.
                    try {
                        String jsonArrAsStringCpm = studentDetailDbbHelper.compress_rate_cpm_array;
                        if(jsonArrAsStringCpm != null) {
                            JSONArray jsonArray = new JSONArray(jsonArrAsStringCpm);
                            Log.i("JSON", jsonArray.toString());
                            Log.i("JSON", "Not NULl");
                            for (int k = 0; k < jsonArray.length(); k++) {
                                compress_cpm_sum += jsonArray.getInt(k);
                            }
                        }
                    }
                    catch (Exception ex)
                    {
                        Log.i("JSON",ex.toString());
                    }
                    // Breath counts and hand-off time are added for every cycle, including cycles
                    // with no compressions.
                    breath_correct_count+= studentDetailDbbHelper.breath_correct_count;
                    breath_total_count+= studentDetailDbbHelper.breath_total_count;
                    hand_off_time_sum += (float)studentDetailDbbHelper.hand_off_time;
                }
                // Replacing a zero count with 1 keeps the integer divisions below from throwing
                // ArithmeticException; because the matching sums are then 0, those averages show
                // 0.
                if(compress_rate_item_count == 0) compress_rate_item_count =1;
                if(compress_cpm__item_count == 0) compress_cpm__item_count =1;
                if(breath_volume_count == 0) breath_volume_count =1;
                // Rate sum per counted cycle, truncated to two decimals by scaling by 100, casting
                // to int and scaling back; for example, a sum of 1.237 over 1 cycle gives 123.7,
                // then 123, then 1.23.
                double rate_avg = compress_rate_sum;
                rate_avg = rate_avg*100;
                rate_avg = rate_avg/compress_rate_item_count;
                int rate_avg_s = (int)rate_avg;
                rate_avg = (double) rate_avg_s;
                rate_avg= rate_avg / 100.0;
                String rate_avg_string = String.valueOf(rate_avg);

                // Integer division drops the remainder; for example, a cpm sum of 331 over 3 rate
                // samples gives 110.
                int cpm_avg = compress_cpm_sum/compress_cpm__item_count;

                summaryCompressAvgCpmTextview.setText(rate_avg_string + "s" + "\n(" +String.valueOf(cpm_avg)+ ")");
                // The integer division by the sample count happens before the division by 10.0f;
                // for example, 463 over 3 samples gives 154, then "15.4".
                String compress_max_depth_sum_string = decimalFormat.format(compress_max_depth_sum/compress_cpm__item_count/10.0f);
                summaryCompressAvgDepthTextview.setText(compress_max_depth_sum_string  + getString(R.string.Feed_depthUnit));
                // For example, 27 correct of 30 gives 90%; when both counts are 0, 0f/0f is NaN
                // and the int cast turns it into 0, so 0% is shown.
                int compress_correct_rate_sum = (int)((float)compress_correct_count/(float)compress_total_item_count*100.0f);
                summaryCompressAvgAccuracyTextveiw.setText(String.valueOf(compress_correct_rate_sum) + "%");

                // Integer mean of all breath volumes; for example, 500 and 521 give 510.
                int breath_volume = breath_volume_sum / breath_volume_count;
                summaryBreathAvgVolumeTextview .setText(String.valueOf(breath_volume) + getString(R.string.Feed_volumeUnit));

                // Same formula as compression accuracy, and it shows 0% when both breath counts
                // are 0.
                int breath_correct_rate = (int) ((float)breath_correct_count / (float)breath_total_count * 100.0f);
                summaryBreathAvgAccurcyTextview.setText(String.valueOf(breath_correct_rate) + "%");

                // Mean hand-off time per cycle, divided by the number of rows, which the guard
                // above keeps above zero; for example, 4 cycles totalling 9 give "2.3".
                String handOffString = decimalFormat.format((hand_off_time_sum/(float)studentDetailDbbHelperList.size()));
                summaryHandOffTimeTextview.setText(handOffString +"s" );

                //@@ Rcyclerview

                DataResultSummaryAdapter dataResultSummaryAdapter = new DataResultSummaryAdapter(studentDetailDbbHelperList);
                // A horizontal layout manager shows one adapter item per cycle, in the order the
                // query returned them.
                LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
                summaryResultRecyclerView.setLayoutManager(mLayoutManager);
                summaryResultRecyclerView.setAdapter(dataResultSummaryAdapter);

                //@@ graph
                graphView.updateMainStudentData(studentMainDbHelper);
                // The graph gets the main and the detail data before graphCycleInitUpdate, which
                // needs that data to draw its first cycle.
                graphView.updateDetailStudentData(studentDetailDbbHelperList);
                graphCycleInitUpdate();
            }
        }
    }
    @Override
    public void iDataStudentNameEditDialogFragment(StudentMainDbHelper studentMainDbHelper) {
        new StudentNameStudentDetailDataTask(key,studentMainDbHelper).execute();
    }

    /**
     * Puts the stored fields into a string in minute/hour/day/month/year order and parses it with
     * a matching pattern so that the locale's date-time formatter can render it.
     */
    private String getDateString(StudentMainDbHelper studentMainDbHelper)
    {
        // The stored year is an offset from 1900, the same convention java.util.Date uses.
        int year = studentMainDbHelper.year + 1900;
        int month = studentMainDbHelper.month;
        int day = studentMainDbHelper.day;
        int hour = studentMainDbHelper.hour;
        int minute = studentMainDbHelper.minute;
        String stime = String.valueOf(minute) + "/";
        stime+=String.valueOf(hour) + "/";
        stime+=String.valueOf(day) + "/";
        stime+=String.valueOf(month) + "/";
        stime+=String.valueOf(year);

        // The pattern must follow the field order built above: minute, hour, day, month, year.
        // "HH" is the 0-23 hour, and the month is parsed as given, one-based.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("mm/HH/dd/MM/yyyy");
        Date date = null;
        try {
            date = simpleDateFormat.parse(stime);
        }
        catch (ParseException ex)
        {

        }
        // LONG date style with SHORT time style, in the locale of the current resource
        // configuration.
        DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT,getResources().getConfiguration().locale);
        return dateFormat.format(date);
    }



    /**
     * Fills the header from studentMainDbHelper at once and keeps references to every view that
     * the load task and the graph navigation use later.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.fragment_data_result, container, false);
        titleTextView = view.findViewById(R.id.fragment_data_result_title_textview);
        TextView main_score_textview = view.findViewById(R.id.fragment_data_result_main_score_textview);
        TextView time_textview = view.findViewById(R.id.fragment_data_result_main_time_textview);
        TextView manikin_name_textview = view.findViewById(R.id.fragment_data_result_main_manikin_name_textview);
        TextView guideline_textview = view.findViewById(R.id.fragment_data_result_main_guideline_textview);
        TextView cycle_table_time_textview = view.findViewById(R.id.fragment_data_result_main_cycle_using_time_textview);
        ProgressBar progressBar = view.findViewById(R.id.fragment_data_result_main_score_progress_bar);
        summaryTabLayout = view.findViewById(R.id.fragment_data_result_main_summary_layout);
        summaryTabTextView =view.findViewById(R.id.fragment_data_result_main_summary_textview);
        graphTabLayout = view.findViewById(R.id.fragment_data_result_main_graph_layout);
        graphTabTextView = view.findViewById(R.id.fragment_data_result_main_graph_textview);
        summaryTabLayout.setOnClickListener(summaryGraphTabOnClickListener);
        graphTabLayout.setOnClickListener(summaryGraphTabOnClickListener);
        dataResultViewFlipper = view.findViewById(R.id.fragment_data_result_main_view_flipper);

        titleTextView.setText(studentMainDbHelper.student_name);
        main_score_textview.setText(String.valueOf(studentMainDbHelper.main_score));
        String time_string = "";
        int hour = studentMainDbHelper.hour;
        int minute = studentMainDbHelper.minute;
        if(hour > 12)
        {
            hour = hour -12;
            if(hour < 10) {
                time_string += "PM 0" + String.valueOf(hour) + ":";
            }
            else
            {
                time_string += "PM " + String.valueOf(hour) + ":";
            }
        }
        else if(hour == 12)
        {
            time_string += "PM " + String.valueOf(hour) + ":";
        }
        else
        {
            if(hour < 10)
                time_string += "AM 0" + String.valueOf(hour) + ":";
            else
                time_string += "AM " + String.valueOf(hour) + ":";
        }
        if(minute <10)
        {
            time_string+= "0" + String.valueOf(minute)+ ", ";
        }
        else
        {
            time_string+=String.valueOf(minute)+ ", ";
        }
        int year = studentMainDbHelper.year+1900;
        int month = studentMainDbHelper.month;
        int day = studentMainDbHelper.day;
        time_string+= String.valueOf(year) +". ";
        time_string+= String.valueOf(month) +". ";
        time_string+= String.valueOf(day) +" ";

        // The header shows the locale-formatted text from getDateString; time_string is not placed
        // in any view.
        time_textview.setText(getDateString(studentMainDbHelper));


        manikin_name_textview.setText(studentMainDbHelper.manikin_name);

        // The guideline is decoded from the manikin field and then gives both the displayed name
        // and the bystander flag.
        cpr_guideline = CPR_GUIDELINE.getGuidelineFromRawInt(studentMainDbHelper.manikin);
        String guideline_string = cpr_guideline.toString(getActivity());
        guideline_textview.setText(guideline_string);


        bystandard = cpr_guideline.iSPerformerBystander();
        String using_time_string="";
        // compareTo returning 0 means an exact, case-sensitive match; any other code leaves
        // hsManikinAge unchanged.
        if (studentMainDbHelper.manikin_age.compareTo("A") == 0)     hsManikinAge = HSManikinAge.Adult;
        else if (studentMainDbHelper.manikin_age.compareTo("C") == 0)    hsManikinAge = HSManikinAge.Child;
        else if (studentMainDbHelper.manikin_age.compareTo("I") == 0)    hsManikinAge = HSManikinAge.Infant;
        // Builds "cycles label, MM:SS" with minutes and seconds padded to two digits; for example,
        // 5 cycles, 2 minutes and 7 seconds give "5" + label + ", 02:07".
        using_time_string+= String.valueOf(studentMainDbHelper.cycle_count) + getActivity().getResources().getString(R.string.Set_cycle) + ", ";
        if(studentMainDbHelper.using_minute >9)
        {
            using_time_string+= String.valueOf(studentMainDbHelper.using_minute) + ":";
        }
        else
        {
            using_time_string+= "0" + String.valueOf(studentMainDbHelper.using_minute) + ":";
        }
        cycle_table_time_textview.setText(studentMainDbHelper.using_sec>9 ? (using_time_string+String.valueOf(studentMainDbHelper.using_sec)) : using_time_string+"0"+studentMainDbHelper.using_sec);

        progressBar.setProgress(studentMainDbHelper.main_score);
        // Scores below 70 tint both the score text and the progress bar with the first colour, and
        // 70 or above with the second; SRC_IN keeps the bar's shape and replaces only its colour.
        if(studentMainDbHelper.main_score < 70)
        {
            main_score_textview.setTextColor(android.graphics.Color.parseColor("#e6aa64"));
            progressBar.getProgressDrawable().setColorFilter(android.graphics.Color.parseColor("#e6aa64"), android.graphics.PorterDuff.Mode.SRC_IN);
        }
        else
        {
            main_score_textview.setTextColor(android.graphics.Color.parseColor("#5f9b8c"));
            progressBar.getProgressDrawable().setColorFilter(android.graphics.Color.parseColor("#5f9b8c"), android.graphics.PorterDuff.Mode.SRC_IN);
        }

        TextView compress_main_score_textview = view.findViewById(R.id.fragment_data_result_result_summary_compress_main_score);
        TextView breath_main_score_textview  = view.findViewById(R.id.fragment_data_result_result_summary_breath_main_score);
        TextView hand_off_time_main_score_textview  = view.findViewById(R.id.fragment_data_result_result_summary_hand_off_time_main_score);

        compress_main_score_textview.setText(String.valueOf(studentMainDbHelper.compress_main_score));
        breath_main_score_textview.setText(String.valueOf(studentMainDbHelper.breath_main_score));
        hand_off_time_main_score_textview.setText(String.valueOf(studentMainDbHelper.hand_off_time_main_score));

        // These views are filled only later, by LoadStudentDetailDataTask, so they must be bound
        // here before onViewCreated starts that task.
        summaryCompressAvgCpmTextview = view.findViewById(R.id.fragment_data_result_result_summary_compress_cpm_avg_textview);
        summaryCompressAvgDepthTextview = view.findViewById(R.id.fragment_data_result_result_summary_compress_depth_avg_textview);
        summaryCompressAvgAccuracyTextveiw = view.findViewById(R.id.fragment_data_result_result_summary_compress_accuracy_avg_textview);
        summaryBreathAvgVolumeTextview= view.findViewById(R.id.fragment_data_result_result_summary_breath_volume_avg_textview);
        summaryBreathAvgAccurcyTextview = view.findViewById(R.id.fragment_data_result_result_summary_breath_accuracy_avg_textview);
        summaryHandOffTimeTextview = view.findViewById(R.id.fragment_data_result_result_summary_hand_off_avg_time_textview);
        summaryResultRecyclerView = view.findViewById(R.id.fragment_data_result_result_summary_recyclerview);

        graphLeftImageButton = view.findViewById(R.id.fragment_data_result_left_imaegbutton);
        graphRightImageButton = view.findViewById(R.id.fragment_data_result_right_imaegbutton);
        graphCycleTextView = view.findViewById(R.id.fragment_data_result_graph_cycle_textview);
        graphCycleInfoTextView = view.findViewById(R.id.fragment_data_result_graph_cycle_data_info_textview);
        // Both arrows share one listener, which tells them apart by view id.
        graphLeftImageButton.setOnClickListener(graphLeftRightOnClickListener);
        graphRightImageButton.setOnClickListener(graphLeftRightOnClickListener);
        graphHorizontalView = view.findViewById(R.id.fragment_data_result_horizontal_scroll_view);
        graphView = view.findViewById(R.id.fragment_data_result_graph_view);
        graphLinearLayout = view.findViewById(R.id.fragment_data_result_graph_linear_layout);



        // The back, edit and option buttons are found and wired on the spot without keeping
        // references.
        view.findViewById(R.id.fragment_data_result_back_imagebutton).setOnClickListener(cancelOnClickListener);
        view.findViewById(R.id.fragment_data_result_edit_imagebutton).setOnClickListener(editNameOnClickListener);
        view.findViewById(R.id.fragment_data_result_option_imagebutton).setOnClickListener(shareOnClickListener);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Started here because onCreateView has finished binding every view that onPostExecute
        // writes to.
        new LoadStudentDetailDataTask(key).execute();
    }

    /**
     * Draws the cycle at graphCycleIndex, which is 0 on the first load, and sets the arrows for a
     * first position: left hidden, and right hidden too when there is only one cycle.
     */
    private void graphCycleInitUpdate()
    {
        DecimalFormat df_one_dec = new DecimalFormat("0.0");
        if(studentDetailDbbHelperList.size() >0)
        {
            StudentDetailDbbHelper studentDetailDbbHelper = studentDetailDbbHelperList.get(graphCycleIndex);
            int cycle_compress_correct_count = studentDetailDbbHelper.compress_correct_count;
            int cycle_compress_total_count = studentDetailDbbHelper.compress_total_count;
            int cycle_compress_depth = studentDetailDbbHelper.compress_depth;
            int cycle_compress_rate = studentDetailDbbHelper.compress_rate;
            int cycle_compress_cpm = studentDetailDbbHelper.compress_rate_cpm;
            int cycle_breath_correct_count = studentDetailDbbHelper.breath_correct_count;
            int cycle_breath_total_count = studentDetailDbbHelper.breath_total_count;
            int cycle_breath_volume = studentDetailDbbHelper.breath_volume;
            int cycle_handoff_time = studentDetailDbbHelper.hand_off_time;
            // The graph gets the cycle index with the bystander flag, manikin age and guideline,
            // and requestLayout makes it measure and draw again for that cycle.
            graphView.updateCycleIndex(graphCycleIndex,bystandard,hsManikinAge,cpr_guideline);
            graphView.requestLayout();
            graphCycleTextView.setText(getString(R.string.Set_cycle) + " " +Integer.toString(graphCycleIndex+1));
            // Data_cycleInfo takes six values: correct over total for compressions and breaths
            // combined, depth / 10, rate / 100, cpm, volume and hand-off time, each decimal
            // rounded to one place by DecimalFormat's default half-even mode; for example, 27 + 2
            // correct of 30 + 2 gives "29/32", and depth 52 gives "5.2".
            String graphCycleInfo = getString(R.string.Data_cycleInfo,
                    String.valueOf(cycle_compress_correct_count + cycle_breath_correct_count) + "/" + String.valueOf(cycle_compress_total_count + cycle_breath_total_count),
                    df_one_dec.format((float) cycle_compress_depth / 10.0f),
                    df_one_dec.format((cycle_compress_rate) / 100.0f) ,
                    String.valueOf(cycle_compress_cpm) ,
                    String.valueOf(cycle_breath_volume)
                    ,df_one_dec.format((float)cycle_handoff_time));
            graphCycleInfoTextView.setText(graphCycleInfo);
            // The right arrow is not made visible here, so it keeps its layout visibility whenever
            // there are two or more cycles.
            graphLeftImageButton.setVisibility(View.INVISIBLE);
            if(studentDetailDbbHelperList.size() ==1)
            {
                graphRightImageButton.setVisibility(View.INVISIBLE);
            }
        }
    }
    /**
     * Steps back one cycle and redraws it with the same six values as the first load; at index 0
     * it does nothing.
     */
    private void graphCycleDataLeftUpdate()
    {
        DecimalFormat df_one_dec = new DecimalFormat("0.0");
        if(graphCycleIndex > 0)
        {
            graphCycleIndex--;
            StudentDetailDbbHelper studentDetailDbbHelper = studentDetailDbbHelperList.get(graphCycleIndex);
            int cycle_compress_correct_count = studentDetailDbbHelper.compress_correct_count;
            int cycle_compress_total_count = studentDetailDbbHelper.compress_total_count;
            int cycle_compress_depth = studentDetailDbbHelper.compress_depth;
            int cycle_compress_rate = studentDetailDbbHelper.compress_rate;
            int cycle_compress_cpm = studentDetailDbbHelper.compress_rate_cpm;
            int cycle_breath_correct_count = studentDetailDbbHelper.breath_correct_count;
            int cycle_breath_total_count = studentDetailDbbHelper.breath_total_count;
            int cycle_breath_volume = studentDetailDbbHelper.breath_volume;
            int cycle_handoff_time = studentDetailDbbHelper.hand_off_time;
            graphView.updateCycleIndex(graphCycleIndex,bystandard,hsManikinAge,cpr_guideline);
            graphView.requestLayout();
            graphCycleTextView.setText(getString(R.string.Set_cycle) + " " +Integer.toString(graphCycleIndex+1));
            String graphCycleInfo = getString(R.string.Data_cycleInfo,
                    String.valueOf(cycle_compress_correct_count + cycle_breath_correct_count) + "/" + String.valueOf(cycle_compress_total_count + cycle_breath_total_count),
                    df_one_dec.format((float) cycle_compress_depth / 10.0f),
                    df_one_dec.format((cycle_compress_rate) / 100.0f) ,
                    String.valueOf(cycle_compress_cpm) ,
                    String.valueOf(cycle_breath_volume)
                    ,df_one_dec.format((float)cycle_handoff_time));
            graphCycleInfoTextView.setText(graphCycleInfo);
            // Left hides on reaching the first cycle, and right always shows because a later cycle
            // now exists.
            if(graphCycleIndex == 0)
            {
                graphLeftImageButton.setVisibility(View.INVISIBLE);
            }
            else
            {
                graphLeftImageButton.setVisibility(View.VISIBLE);
            }
            graphRightImageButton.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Steps forward one cycle and redraws it; at the last index, size-1, it does nothing, and it
     * also does nothing before the list is loaded.
     */
    private void graphCycleDataRightUpdate()
    {
        DecimalFormat df_one_dec = new DecimalFormat("0.0");
        // Checking index+1 against the size keeps get() within bounds; for example, with 3 cycles
        // it allows moving from index 1 to 2, but not from 2.
        if((graphCycleIndex+1)<studentDetailDbbHelperList.size())
        {
            graphCycleIndex++;
            StudentDetailDbbHelper studentDetailDbbHelper = studentDetailDbbHelperList.get(graphCycleIndex);
            int cycle_compress_correct_count = studentDetailDbbHelper.compress_correct_count;
            int cycle_compress_total_count = studentDetailDbbHelper.compress_total_count;
            int cycle_compress_depth = studentDetailDbbHelper.compress_depth;
            int cycle_compress_rate = studentDetailDbbHelper.compress_rate;
            int cycle_compress_cpm = studentDetailDbbHelper.compress_rate_cpm;
            int cycle_breath_correct_count = studentDetailDbbHelper.breath_correct_count;
            int cycle_breath_total_count = studentDetailDbbHelper.breath_total_count;
            int cycle_breath_volume = studentDetailDbbHelper.breath_volume;
            int cycle_handoff_time = studentDetailDbbHelper.hand_off_time;
            graphView.updateCycleIndex(graphCycleIndex,bystandard,hsManikinAge,cpr_guideline);
            graphView.requestLayout();
            graphCycleTextView.setText(getString(R.string.Set_cycle) + " " +Integer.toString(graphCycleIndex+1));
            String graphCycleInfo = getString(R.string.Data_cycleInfo,
                    String.valueOf(cycle_compress_correct_count + cycle_breath_correct_count) + "/" + String.valueOf(cycle_compress_total_count + cycle_breath_total_count),
                    df_one_dec.format((float) cycle_compress_depth / 10.0f),
                    df_one_dec.format((cycle_compress_rate) / 100.0f) ,
                    String.valueOf(cycle_compress_cpm) ,
                    String.valueOf(cycle_breath_volume)
                    ,df_one_dec.format((float)cycle_handoff_time));
            graphCycleInfoTextView.setText(graphCycleInfo);
            // Right hides once the new index is the last one, and left always shows because an
            // earlier cycle now exists.
            if((graphCycleIndex+1)>= studentDetailDbbHelperList.size())
            {
                graphRightImageButton.setVisibility(View.INVISIBLE);
            }
            else
            {
                graphRightImageButton.setVisibility(View.VISIBLE);
            }
            graphLeftImageButton.setVisibility(View.VISIBLE);
        }
    }

}
