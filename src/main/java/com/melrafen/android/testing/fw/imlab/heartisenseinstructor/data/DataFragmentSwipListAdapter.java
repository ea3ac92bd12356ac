/*
 * Turns a flat list of saved results into list rows, placing a date header row before the first
 * result of each calendar day, and draws both kinds from one cell layout by switching visibility.
 * The constructor and updateStudentMainDbHelper build the rows with the same steps; the update
 * clears the old rows first. Every position the adapter takes or gives counts header rows too, so
 * callers check getSectionInfo before treating a row as a result. The selection flag only decides
 * whether result rows show their check box. Dates and times are rebuilt from the stored fields and
 * formatted in the configuration's locale.
 */
package com.melrafen.android.testing.fw.imlab.heartisenseinstructor.data;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.R;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.enums.CPR_GUIDELINE;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.enums.HSManikinAge;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.viewmodel.StudentMainDbHelper;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DataFragmentSwipListAdapter extends BaseSwipListAdapter {

    /**
     * Headers and results interleaved; for example results on days d1, d1, d2 give [header d1, r1,
     * r2, header d2, r3], a count of 5.
     */
    private List<DataFragmentSwipDataNode> dataFragmentSwipDataNodeList = new ArrayList<>();

    private Context context;

    /**
     * Read by getView; while true, result rows show their check box.
     */
    private boolean selection = false;

    /**
     * Maps index 0 to January through 11 to December; an index outside 0 to 11 throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String theMonth(int month){
        String[] monthNames = {"January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"};
        return monthNames[month];
    }

    /**
     * A day's header is added at its first result, and each result is then appended at the end in
     * input order, so results appear under their own day's header only when the input is ordered
     * by day.
     */
    public DataFragmentSwipListAdapter(List<StudentMainDbHelper> studentMainDbHelperList, Context context) {

        for (int index = 0; index < studentMainDbHelperList.size(); index++) {

            StudentMainDbHelper studentMainDbHelperCell = studentMainDbHelperList.get(index);

            boolean existInfo = false;

            //a section header is added only once per day
            int currentYear = studentMainDbHelperCell.year;
            int currentMonth = studentMainDbHelperCell.month;
            int currentDay = studentMainDbHelperCell.day;

            // Scans all header rows built so far, so each result costs a pass over the rows added
            // before it.
            for (int inIndex = 0; inIndex < dataFragmentSwipDataNodeList.size(); inIndex++) {

                DataFragmentSwipDataNode dataFragmentSwipDataNode = dataFragmentSwipDataNodeList.get(inIndex);

                if (dataFragmentSwipDataNode.section) {
                    if (currentYear == dataFragmentSwipDataNode.year &&
                            currentMonth == dataFragmentSwipDataNode.month &&
                            currentDay == dataFragmentSwipDataNode.day) {
                        existInfo = true;
                        break;
                    }
                }

            }

            if (existInfo) {
                DataFragmentSwipDataNode nodeDetail = new DataFragmentSwipDataNode();
                nodeDetail.section = false;
                nodeDetail.studentMainDbHelper = studentMainDbHelperList.get(index);
                dataFragmentSwipDataNodeList.add(nodeDetail);
            } else {
                DataFragmentSwipDataNode nodeTitle = new DataFragmentSwipDataNode();
                nodeTitle.section = true;
                nodeTitle.year = currentYear;
                nodeTitle.month = currentMonth;
                nodeTitle.day = currentDay;
                // The header keeps the record of its day's first result; getView formats the
                // header's date from that record.
                nodeTitle.studentMainDbHelper = studentMainDbHelperList.get(index);
                dataFragmentSwipDataNodeList.add(nodeTitle);
                DataFragmentSwipDataNode nodeDetail = new DataFragmentSwipDataNode();
                nodeDetail.section = false;
                nodeDetail.studentMainDbHelper = studentMainDbHelperList.get(index);
                dataFragmentSwipDataNodeList.add(nodeDetail);
            }


        }

        // Kept for inflating cells and for the locale used in date and time formatting.
        this.context = context;

    }

    @Override
    public int getCount() {
        return dataFragmentSwipDataNodeList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataFragmentSwipDataNodeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Header rows cannot be swiped, so only result rows reveal the delete item.
     */
    @Override
    public boolean getSwipEnableByPosition(int position)
    {
        Log.i("Swipe",position + " swipe position");

        return !dataFragmentSwipDataNodeList.get(position).section;
    }

    /**
     * True for a header row; callers use it to skip rows that have no result of their own.
     */
    public boolean getSectionInfo(int position){
        return dataFragmentSwipDataNodeList.get(position).section;
    }

    public StudentMainDbHelper getStudentMainDbHelper(int position){
        return dataFragmentSwipDataNodeList.get(position).studentMainDbHelper;
    }

    /**
     * Rebuilds every row from the given list with the same steps as the constructor; the caller
     * must call notifyDataSetChanged afterwards.
     */
    public void updateStudentMainDbHelper(List<StudentMainDbHelper> studentMainDbHelperList){

        dataFragmentSwipDataNodeList.clear();

        for (int index = 0; index < studentMainDbHelperList.size(); index++) {

            StudentMainDbHelper studentMainDbHelperCell = studentMainDbHelperList.get(index);

            boolean existInfo = false;

            //a section header is added only once per day
            int currentYear = studentMainDbHelperCell.year;
            int currentMonth = studentMainDbHelperCell.month;
            int currentDay = studentMainDbHelperCell.day;

            for (int inIndex = 0; inIndex < dataFragmentSwipDataNodeList.size(); inIndex++) {

                DataFragmentSwipDataNode dataFragmentSwipDataNode = dataFragmentSwipDataNodeList.get(inIndex);

                if (dataFragmentSwipDataNode.section) {
                    if (currentYear == dataFragmentSwipDataNode.year &&
                            currentMonth == dataFragmentSwipDataNode.month &&
                            currentDay == dataFragmentSwipDataNode.day) {
                        existInfo = true;
                        break;
                    }
                }

            }

            if (existInfo) {
                DataFragmentSwipDataNode nodeDetail = new DataFragmentSwipDataNode();
                nodeDetail.section = false;
                nodeDetail.studentMainDbHelper = studentMainDbHelperList.get(index);
                dataFragmentSwipDataNodeList.add(nodeDetail);
            } else {
                DataFragmentSwipDataNode nodeTitle = new DataFragmentSwipDataNode();
                nodeTitle.section = true;
                nodeTitle.year = currentYear;
                nodeTitle.month = currentMonth;
                nodeTitle.day = currentDay;
                nodeTitle.studentMainDbHelper = studentMainDbHelperList.get(index);
                dataFragmentSwipDataNodeList.add(nodeTitle);
                DataFragmentSwipDataNode nodeDetail = new DataFragmentSwipDataNode();
                nodeDetail.section = false;
                nodeDetail.studentMainDbHelper = studentMainDbHelperList.get(index);
                dataFragmentSwipDataNodeList.add(nodeDetail);
            }


        }

    }
    public void setSelection(boolean selection) {
        this.selection = selection;
    }

    /**
     * Writes the stored day, month and 1900 plus year as text and parses it with pattern
     * dd/MM/yyyy; for example day 7 and month 5 read as the seventh of May. The date is then
     * formatted in the locale's long style.
     */
    private String getSectionString(StudentMainDbHelper studentMainDbHelper){
        int year = 1900 + studentMainDbHelper.year;
        int month = studentMainDbHelper.month;
        String day = String.valueOf(studentMainDbHelper.day) + "/";
        day = day + String.valueOf(month);
        day = day + "/";
        day = day + String.valueOf(year);

        SimpleDateFormat formatterInput = new SimpleDateFormat("dd/MM/yyyy");
        Date date = null;

        try {
            date = formatterInput.parse(day);
        } catch(ParseException ex) {}

        String currentDateTimeString = DateFormat.getDateInstance(DateFormat.LONG,context.getResources().getConfiguration().locale).format(date);

        return currentDateTimeString;
    }

    /**
     * Writes minute and hour as text and parses it with pattern mm/HH, so minute 5 and hour 14
     * read as 14:05; the locale's short time style then gives, for example, 2:05 PM in US English.
     */
    private String getTimeString(StudentMainDbHelper studentMainDbHelper){
        String time = String.valueOf(studentMainDbHelper.minute) + "/";
        time = time + String.valueOf(studentMainDbHelper.hour);

        SimpleDateFormat formatterInput = new SimpleDateFormat("mm/HH");
        Date date = null;

        try {
            date = formatterInput.parse(time);
        } catch(ParseException ex) {}


        return DateFormat.getTimeInstance(DateFormat.SHORT,context.getResources().getConfiguration().locale).format(date);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Only a new cell is inflated; its holder stores itself as the view's tag, which both
        // branches below read.
        if (convertView == null) {
            convertView = View.inflate(context,R.layout.fragment_data_swipe_list_adapter_cell,null);
            // the holder attaches itself to the view as its tag
            new ViewHolder(convertView);
        }

        // Cells are recycled between header and result rows, so each branch sets the visibility of
        // both the header text and the content layout.
        if(dataFragmentSwipDataNodeList.get(position).section){

            ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            viewHolder.sectionTextView.setVisibility(View.VISIBLE);
            viewHolder.contentLayout.setVisibility(View.INVISIBLE);

            String dateString = getSectionString(dataFragmentSwipDataNodeList.get(position).studentMainDbHelper);
            viewHolder.sectionTextView.setText(dateString);

        }else{

            //update datas
            ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            if(selection){
                viewHolder.mainDataCheckBox.setVisibility(View.VISIBLE);
            }else{
                // GONE removes the check box from the layout, while INVISIBLE on the section text
                // below keeps its space.
                viewHolder.mainDataCheckBox.setVisibility(View.GONE);
            }
            viewHolder.sectionTextView.setVisibility(View.INVISIBLE);
            viewHolder.contentLayout.setVisibility(View.VISIBLE);


            StudentMainDbHelper studentMainDbHelper = dataFragmentSwipDataNodeList.get(position).studentMainDbHelper;

            viewHolder.studentNameTextView.setText(studentMainDbHelper.student_name);
            viewHolder.mainScoreTextView.setText(String.valueOf(studentMainDbHelper.main_score));

            int hour = studentMainDbHelper.hour;
            int min = studentMainDbHelper.minute;

            String time = "";
            if(hour > 12){
                int newHour = hour - 12;
                if(newHour < 10){
                    time = "PM 0" + String.valueOf(newHour);
                }else{
                    time = "PM " + String.valueOf(newHour);
                }
                Log.i("Result Hour 12 > ",time);
            }else if(hour == 12){
                time = "PM " + String.valueOf(hour);
                Log.i("Result Hour 12 == ",time);
            }else{
                if(hour < 10){
                    time = "AM 0" + String.valueOf(hour);
                }else{
                    time = "AM " + String.valueOf(hour);
                }
                Log.i("Result Hour 12 < ",time);
            }

            if(min < 10){
                time = time + ":0" + String.valueOf(min);
            }else{
                time = time + ":" + String.valueOf(min);
            }
            time = getTimeString(studentMainDbHelper);

            // Guideline and manikin age are looked up from their stored raw values and appended
            // after the time, giving text like "2:05 PM | guideline, age".
            CPR_GUIDELINE enums_guideline = CPR_GUIDELINE.getGuidelineFromRawInt(studentMainDbHelper.manikin);

            HSManikinAge hsManikinAge = HSManikinAge.getEnumFromString(studentMainDbHelper.manikin_age);

            time = time + " | " + enums_guideline.toString(context) + ", " + HSManikinAge.getNameStringValue(context,hsManikinAge);

            viewHolder.resultDetailInfoTextView.setText(time);
        }

        return convertView;
    }

    /**
     * Looks up the cell's views once; the constructor's setTag call is how getView finds it again.
     */
    class ViewHolder{

        TextView sectionTextView;
        RelativeLayout contentLayout;
        CheckBox mainDataCheckBox;
        TextView studentNameTextView;
        TextView mainScoreTextView;
        TextView resultDetailInfoTextView;

        public ViewHolder(View view) {

            sectionTextView = (TextView) view.findViewById(R.id.fragment_data_swipe_list_adapter_cell_main_result_section_title_textview);
            contentLayout = (RelativeLayout) view.findViewById(R.id.fragment_data_swipe_list_adapter_cell_main_result_detail_layout);

            mainDataCheckBox = (CheckBox) view.findViewById(R.id.fragment_data_swipe_list_adapter_cell_main_check_box);
            studentNameTextView = (TextView) view.findViewById(R.id.fragment_data_swipe_list_adapter_cell_main_student_name_textview);
            mainScoreTextView = (TextView) view.findViewById(R.id.fragment_data_swipe_list_adapter_cell_main_score_textview);
            resultDetailInfoTextView = (TextView) view.findViewById(R.id.fragment_data_swipe_list_adapter_cell_main_result_detail_info_textview);

            view.setTag(this);
        }
    }

    /**
     * One list row: a header when section is true, matched to results by year, month and day,
     * otherwise a single result.
     */
    class DataFragmentSwipDataNode{

        /**
         * True if this node is a day header shown as a section text view
         */
        public boolean section = false;
        /**
         * set only for section nodes
         */
        public int year;
        public int month;
        public int day;

        /**
         * the result this node belongs to
         */
        public StudentMainDbHelper studentMainDbHelper;

    }

}
