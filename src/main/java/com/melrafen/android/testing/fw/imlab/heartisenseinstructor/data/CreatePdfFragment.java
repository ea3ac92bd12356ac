/*
 * Builds a multi-page PDF report for one training session by laying out this fragment's own
 * inflated view once per page and drawing it onto PdfDocument page canvases. newInstance passes in
 * the session record, the per-cycle detail list, a key used in the file name, and a callback.
 * onCreateView fills the header fields from the session record, and onViewCreated posts createPDF
 * so that it runs after the view exists. When the detail list is non-empty, createPDF sums the
 * cycles into summary averages and renders summary pages of up to 15 rows through ListviewAdapter.
 * It then hides the summary layout, renders graph pages of five graph views each, writes the file
 * to external storage, and reports the result through the callback.
 */
package com.melrafen.android.testing.fw.imlab.heartisenseinstructor.data;

import android.content.Context;
import android.graphics.pdf.PdfDocument;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.R;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.algorithm.AokSenseLib;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.enums.CPR_GUIDELINE;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.enums.HSManikinAge;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.view.PdfGraphView;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.viewmodel.StudentDetailDbbHelper;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.viewmodel.StudentMainDbHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CreatePdfFragment extends Fragment{

    /**
     * Used only to build the output file name, as in "AoK-<key>.pdf".
     */
    public int key;
    public StudentMainDbHelper studentMainDbHelper;
    /**
     * One entry per cycle. During summary paging this field is replaced by shorter sublists, and
     * it is restored to the full list before the graph pages are drawn.
     */
    public List<StudentDetailDbbHelper> studentDetailDbbHelperList;

    /**
     * The same ListView is reused for every summary page; each page gets a new adapter over that
     * page's rows.
     */
    public ListView firstPageListview;
    private TextView compressAverageDepthTextview,compressAverageRateTextview,compressAverageAccuracyTextview,breathAverageVolumeTextview,breathAverageAccuracyTextview,handOffTimeTextview;
    /**
     * Only one of these is visible at a time. The summary layout is shown while list pages are
     * drawn, and the graph layout while graph pages are drawn.
     */
    private LinearLayout createSummaryLinearLayout,createGraphLinearLayout;

    /**
     * Holds the cycle header cells and graph views for the graph page being filled. It is emptied
     * each time a graph page is written.
     */
    private LinearLayout graphAddView;

    private TextView averageCycleCountTextview;

    private TextView pageNumberTextView;

    private TextView topDocumentTextview,bottoDocumentTextview,timeTextview,manikinTextview,guidelineTextview,durationTextview,totalScoreTextview,compressScoreTextview,breathScoreTextview,handoffTimeSocreTextview;
    private String timeStr;

    private CPR_GUIDELINE cpr_guideline;
    /**
     * Stays null when manikin_age is none of "A", "C" or "I". It is passed as is to PdfGraphView.
     */
    private HSManikinAge hsManikinAge;

    /**
     * Receives (fileName, file) after a successful write, or (null, null) when PDF creation or
     * writing fails.
     */
    public ICreatePdfFragment iCreatePdfFragment;

    /**
     * The root inflated view. It is both the on-screen layout and the content drawn onto every PDF
     * page.
     */
    private View view;

    /**
     * Fields set by newInstance are not restored when the fragment is re-created through this
     * constructor. The list is then null, so onCreateView skips its setup and createPDF does
     * nothing.
     */
    public CreatePdfFragment()
    {

    }

    public interface ICreatePdfFragment
    {
        /**
         * fileName and to_file are either both set (success) or both null (failure).
         */
        void iCreatePdfFragment(String fileName, File to_file);
    }

    /**
     * Takes a zero-based month index from 0 to 11; for example, theMonth(2) returns "March".
     */
    public static String theMonth(int month){
        String[] monthNames = {
                "January", "February", "March", "April", "May",
                "June", "July", "August", "September", "October",
                "November", "December"
        };
        return monthNames[month];
    }

    /**
     * Assigns the fields directly rather than through an arguments bundle, so they exist only on
     * this instance.
     */
    public static CreatePdfFragment newInstance(ICreatePdfFragment iCreatePdfFragment, int key, StudentMainDbHelper student_main_db, List<StudentDetailDbbHelper> student_detail_list) {
        CreatePdfFragment fragment = new CreatePdfFragment();
        fragment.key = key;
        fragment.iCreatePdfFragment = iCreatePdfFragment;
        fragment.studentMainDbHelper = student_main_db;
        fragment.studentDetailDbbHelperList = student_detail_list;
        return fragment;
    }

    /**
     * Builds a "minute/hour/day/month/year" string from the stored fields, parses it, and
     * re-formats the date with the current configuration locale's LONG date and SHORT time styles.
     * For example, year 124, month 3, day 5, hour 14 and minute 7 become "7/14/5/3/2024", which
     * parses as 14:07 on 5 March 2024.
     */
    private String getDateString(StudentMainDbHelper student_main)
    {
        // The stored year is an offset from 1900, so 124 becomes 2024.
        int _year = student_main.year + 1900;
        // Passed straight to the MM field, which counts months from 1.
        int _month = student_main.month;
        int _day = student_main.day;
        String _time = String.valueOf(student_main.minute) + "/";
        _time = _time + String.valueOf(student_main.hour);
        _time = _time + "/";
        _time = _time + String.valueOf(_day);
        _time = _time + "/";
        _time = _time + String.valueOf(_month);
        _time = _time + "/";
        _time = _time + String.valueOf(_year);

        // The pattern's field order must match the string built above: minute/hour/day/month/year.
        // The HH field takes the hour of 0 to 23 as it is stored.
        String myFormat = "mm/HH/dd/MM/yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat);
        Date dateObject = null;
        try {
            dateObject = sdf.parse(_time);
        } catch (ParseException e) {
        }
        // Uses the device's configured locale, so the header date follows the user's language
        // settings.
        DateFormat sdf_america = DateFormat.getDateTimeInstance(
                DateFormat.LONG, DateFormat.SHORT, getResources().getConfiguration().locale);

        return sdf_america.format(dateObject);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_create_pdf, container, false);

        // With no detail list, the bare inflated view is returned with none of its fields filled
        // or looked up.
        if(studentDetailDbbHelperList != null) {

            // exportedSign is filled with the app name and the formatted session date.
            String exported = getString(R.string.exportedSign, getString(R.string.app_name),getDateString(studentMainDbHelper));
            topDocumentTextview = (TextView) view.findViewById(R.id.create_pdf_view_layout_top_text_view);
            topDocumentTextview.setText(exported);


            timeStr = timeStr + theMonth(studentMainDbHelper.month - 1);
            timeStr = timeStr + ". " + String.valueOf(studentMainDbHelper.day);
            timeStr = timeStr + ", " + String.valueOf(studentMainDbHelper.year + 1900);

            timeStr = getDateString(studentMainDbHelper);

            timeTextview = (TextView) view.findViewById(R.id.create_pdf_view_layout_time_text_view);
            timeTextview.setText(timeStr);

            manikinTextview = (TextView) view.findViewById(R.id.create_pdf_view_layout_manikin_value_textview);
            manikinTextview.setText(studentMainDbHelper.manikin_name);

            // The guideline is derived from the stored manikin integer, and its display text comes
            // from CPR_GUIDELINE.toString(Context).
            cpr_guideline = CPR_GUIDELINE.getGuidelineFromRawInt(studentMainDbHelper.manikin);
            guidelineTextview = (TextView) view.findViewById(R.id.create_pdf_view_layout_guideline_value_textview);
            guidelineTextview.setText(cpr_guideline.toString(getActivity()));

            // Maps the stored one-letter age code to the enum used by the graph views.
            if(studentMainDbHelper.manikin_age.compareTo("A") == 0)
                hsManikinAge = HSManikinAge.Adult;
            else if(studentMainDbHelper.manikin_age.compareTo("C") == 0)
                hsManikinAge = HSManikinAge.Child;
            else if(studentMainDbHelper.manikin_age.compareTo("I") == 0)
                hsManikinAge = HSManikinAge.Infant;


            // Produces "<cycles><Set_cycle>, MM:SS". For example, cycle_count 3, using_minute 2
            // and using_sec 5 give "3" + Set_cycle + ", 02:05".
            String durationStr = String.valueOf(studentMainDbHelper.cycle_count) + getString(R.string.Set_cycle) + ", ";
            // Values of 9 or less get a leading "0" so that minutes and seconds always show two
            // digits.
            if(studentMainDbHelper.using_minute > 9)
                durationStr = durationStr + String.valueOf(studentMainDbHelper.using_minute);
            else
                durationStr = durationStr + "0" + studentMainDbHelper.using_minute;

            durationStr = durationStr + ":";

            if(studentMainDbHelper.using_sec > 9)
                durationStr = durationStr + String.valueOf(studentMainDbHelper.using_sec);
            else
                durationStr = durationStr + "0" + studentMainDbHelper.using_sec;

            durationTextview = (TextView) view.findViewById(R.id.create_pdf_view_layout_duration_value_textview);
            durationTextview.setText(durationStr);





            // The four scores are shown exactly as stored in the session record.
            totalScoreTextview = (TextView) view.findViewById(R.id.fragment_create_pdf_total_score_textview);
            totalScoreTextview.setText(String.valueOf(studentMainDbHelper.main_score));
            compressScoreTextview = (TextView) view.findViewById(R.id.fragment_create_pdf_compress_total_score_textview);
            compressScoreTextview.setText(String.valueOf(studentMainDbHelper.compress_main_score));
            breathScoreTextview = (TextView) view.findViewById(R.id.fragment_create_pdf_breath_total_score_textview);
            breathScoreTextview.setText(String.valueOf(studentMainDbHelper.breath_main_score));
            handoffTimeSocreTextview = (TextView) view.findViewById(R.id.fragment_create_pdf_hand_off_time_total_score_textview);
            handoffTimeSocreTextview.setText(String.valueOf(studentMainDbHelper.hand_off_time_main_score));


            // export_totalcycle is a format string that takes the cycle count.
            String cycle_str = String.format(getActivity().getString(R.string.export_totalcycle),studentMainDbHelper.cycle_count);
            averageCycleCountTextview = (TextView) view.findViewById(R.id.fragment_create_pdf_cycle_average_cycle_value_textview);
            averageCycleCountTextview.setText(cycle_str);

            // These average fields are only looked up here. createPDF fills them once the cycle
            // totals are known.
            compressAverageDepthTextview = (TextView) view.findViewById(R.id.fragment_create_pdf_depth_average_textview);
            compressAverageRateTextview = (TextView) view.findViewById(R.id.fragment_create_pdf_rate_average_textview);
            compressAverageAccuracyTextview = (TextView) view.findViewById(R.id.fragment_create_pdf_accuracy_average_textview);
            breathAverageVolumeTextview = (TextView) view.findViewById(R.id.fragment_create_pdf_breath_volume_average_textview);
            breathAverageAccuracyTextview = (TextView) view.findViewById(R.id.fragment_create_pdf_breath_accuracy_average_textview);
            handOffTimeTextview = (TextView) view.findViewById(R.id.fragment_create_pdf_hand_off_time_average_textview);

            firstPageListview = (ListView) view.findViewById(R.id.fragment_create_pdf_first_page_listview);

            pageNumberTextView = (TextView) view.findViewById(R.id.fragment_create_pdf_page_number_textview);



            createSummaryLinearLayout = (LinearLayout) view.findViewById(R.id.fragment_create_pdf_summary_layout);
            createGraphLinearLayout = (LinearLayout) view.findViewById(R.id.fragment_create_pdf_graph_layout);
            // Hidden so that the first pages drawn show the summary layout.
            createGraphLinearLayout.setVisibility(View.GONE);

            graphAddView = (LinearLayout) view.findViewById(R.id.fragment_create_pdf_graph_linear_layout);
        }
        return view;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Posting defers createPDF to a later main-thread pass, after the view has been attached.
        // createPDF takes the page size from the view's width and height.
        view.post(new Runnable() {
            @Override
            public void run() {
                //Start create PDF
                createPDF();
            }
        });

    }

    /**
     * Runs on the main thread because it measures, lays out and draws live views. Summary pages
     * always come before graph pages, and the callback is not called at all when the list is null
     * or empty.
     */
    private void createPDF()
    {
        //Create PDF file
        if(studentDetailDbbHelperList != null && studentDetailDbbHelperList.size() > 0)
        {
            PdfDocument document = new PdfDocument();

            // Running totals over all cycles, later turned into the summary averages shown on the
            // first page.
            float totalHandOffTime = 0f;


            DecimalFormat decimal = new DecimalFormat("0.0");


            int coutCompressCycle = 0;
            int totalDepth = 0;
            int totalCPM = 0;
            int totalCompressCorrect = 0;
            int totalCompresCount = 0;
            int totalCompreesRate = 0;

            int totalbreathVolume = 0;
            int totalbreathCorrectCount = 0;
            int totalBreathTotalCount = 0;

            int count = 0;
            // The expected number of summary pages, printed on each summary page as the total.
            int pageCount = 1;

            // Compression totals include only cycles that have compression counts, while breath
            // and hand-off totals include every cycle.
            for(int i=0; i<studentDetailDbbHelperList.size(); i++)
            {
                StudentDetailDbbHelper tmp = studentDetailDbbHelperList.get(i);
                // Cycles with no compressions are left out so they do not lower the compression
                // averages.
                if(tmp.compress_correct_count > 0 || tmp.compress_total_count > 0)
                {
                    totalCompreesRate = totalCompreesRate + tmp.compress_rate;
                    totalCPM = totalCPM + tmp.compress_rate_cpm;
                    totalDepth = totalDepth + tmp.compress_depth;
                    totalCompressCorrect = totalCompressCorrect + tmp.compress_correct_count;
                    totalCompresCount = totalCompresCount + tmp.compress_total_count;
                    coutCompressCycle++;
                }
                totalbreathVolume = totalbreathVolume + tmp.breath_volume;
                totalbreathCorrectCount =  totalbreathCorrectCount + tmp.breath_correct_count;
                totalBreathTotalCount = totalBreathTotalCount + tmp.breath_total_count;

                totalHandOffTime = totalHandOffTime + tmp.hand_off_time;
                count++;
                // Counts summary pages the same way the page loop splits them: 15 rows a page, so
                // a 16th row starts the next page as its first row.
                if(count > 15)
                {
                    count = 1;
                    pageCount++;
                }
            }
            // Forcing 1 avoids dividing by zero when no cycle had compressions; the compression
            // averages then show 0.
            if(coutCompressCycle == 0)
                coutCompressCycle = 1;

            // Depth is stored in tenths, and the integer division happens before the float
            // conversion. For example, depths 95 and 101 give 196 / 2 = 98, which shows as "9.8".
            float depth = ((float) (totalDepth / coutCompressCycle) / 10f);
            String depthStr = decimal.format(depth);
            compressAverageDepthTextview.setText(depthStr + getString(R.string.Feed_depthUnit));

            double rate = (double) (totalCompreesRate / coutCompressCycle) / 100;
            // The displayed rate is the integer mean of compress_rate_cpm. For example, 110 and
            // 115 give 225 / 2 = 112.
            rate = totalCPM / coutCompressCycle;
            String rateStr = String.valueOf((int) rate) + "/" + getString(R.string.Feed_timeUnit_min);
            compressAverageRateTextview.setText(rateStr);

            // Shown as "correct/total(percent%)" with the percent truncated. For example, 45 of 50
            // gives "45/50(90%)".
            String accuracyStr = String.valueOf(totalCompressCorrect) + "/" + String.valueOf(totalCompresCount) + "(" + String.valueOf((int)(((float) totalCompressCorrect / (float) totalCompresCount) * 100f)) + "%)";
            compressAverageAccuracyTextview.setText(accuracyStr);

            // Averaged over every cycle, including cycles without compressions, using integer
            // division.
            int ventVolume = totalbreathVolume / studentDetailDbbHelperList.size();
            String ventVolumeStr = String.valueOf(ventVolume) + getString(R.string.Feed_volumeUnit);
            breathAverageVolumeTextview.setText(ventVolumeStr);


            String ventAccuracyStr = String.valueOf(totalbreathCorrectCount) + "/" + String.valueOf(totalBreathTotalCount) + "(" + String.valueOf((int)(((float) totalbreathCorrectCount / (float) totalBreathTotalCount) * 100f)) + "%)";
            breathAverageAccuracyTextview.setText(ventAccuracyStr);

            // Averaged over every cycle and shown with one decimal.
            float hand_off_avg = totalHandOffTime / studentDetailDbbHelperList.size();
            String hand_off_avg_str = decimal.format(hand_off_avg);
            handOffTimeTextview.setText(hand_off_avg_str + getString(R.string.Feed_timeUnit));


            PdfDocument.PageInfo pageInfo = null;
            try {
                // The page size in PDF points equals the view's pixel size. The Builder throws
                // when either size is not positive, and in that case the caller gets (null, null)
                // before any page is drawn.
                pageInfo = new PdfDocument.PageInfo.Builder(view.getWidth(), view.getHeight(), 1).create();
            }catch (Exception e)
            {
                if(iCreatePdfFragment != null)
                    iCreatePdfFragment.iCreatePdfFragment(null,null);
                Toast.makeText(getActivity(), "Error : " + e.toString(), Toast.LENGTH_SHORT).show();
                return;
            }

            // The summary pages consume the list, so keep the full list for the graph pages
            List<StudentDetailDbbHelper> allCycleList = studentDetailDbbHelperList;

            PdfDocument.Page page = null;
            try{
                int currentPageNumber = 0;
                // pageInfo is non-null here, so the loop ends only through the break or an
                // exception. Each pass draws one page of up to 15 rows.
                while(pageInfo != null)
                {
                    // Fewer than 16 rows remain, so they all fit on this final summary page. For
                    // example, 32 cycles give pages of 15, 15 and 2 rows, which matches pageCount
                    // 3.
                    if(studentDetailDbbHelperList.size() < 16)
                    {
                        page = document.startPage(pageInfo);

                        // export_page takes the total summary page count and the current page
                        // number counting from 1.
                        String export_page_str = String.format(getActivity().getString(R.string.export_page),pageCount,(currentPageNumber+1));
                        pageNumberTextView.setText(export_page_str);

                        // currentPageNumber lets the adapter keep numbering rows across pages.
                        ListviewAdapter firstPageListartAdapter = new ListviewAdapter(currentPageNumber,getActivity(), studentDetailDbbHelperList);
                        firstPageListview.setAdapter(firstPageListartAdapter);
                        firstPageListartAdapter.notifyDataSetChanged();

                        // EXACTLY specs force the view to the canvas size, so the layout fills the
                        // page regardless of its on-screen size.
                        int measureWidth = View.MeasureSpec.makeMeasureSpec(page.getCanvas().getWidth(), View.MeasureSpec.EXACTLY);
                        int measuredHeight = View.MeasureSpec.makeMeasureSpec(page.getCanvas().getHeight(), View.MeasureSpec.EXACTLY);

                        view.measure(measureWidth, measuredHeight);
                        view.layout(0, 0, page.getCanvas().getWidth(), page.getCanvas().getHeight());
                        // Draws the whole view tree, including the header, averages and list, onto
                        // the page canvas.
                        view.draw(page.getCanvas());

                        // do final processing of the page
                        document.finishPage(page);

                        break;
                    }
                    else
                    {
                        page = document.startPage(pageInfo);

                        String export_page_str = String.format(getActivity().getString(R.string.export_page),pageCount,(currentPageNumber+1));

                        pageNumberTextView.setText(export_page_str);

                        // The first 15 remaining rows go on this page.
                        List<StudentDetailDbbHelper> studentDetailDbbHelperpageList = studentDetailDbbHelperList.subList(0,15);
                        ListviewAdapter firstPageListartAdapter = new ListviewAdapter(currentPageNumber,getActivity(), studentDetailDbbHelperpageList);
                        firstPageListview.setAdapter(firstPageListartAdapter);
                        firstPageListartAdapter.notifyDataSetChanged();

                        int measureWidth = View.MeasureSpec.makeMeasureSpec(page.getCanvas().getWidth(), View.MeasureSpec.EXACTLY);
                        int measuredHeight = View.MeasureSpec.makeMeasureSpec(page.getCanvas().getHeight(), View.MeasureSpec.EXACTLY);

                        view.invalidate();
                        view.measure(measureWidth, measuredHeight);
                        view.layout(0, 0, page.getCanvas().getWidth(), page.getCanvas().getHeight());
                        view.draw(page.getCanvas());

                        // do final processing of the page
                        document.finishPage(page);


                        // Drops the 15 rows just drawn, so the next pass sees the rest. For
                        // example, with 32 rows the next pass sees 17, and the one after that sees
                        // 2.
                        studentDetailDbbHelperList = studentDetailDbbHelperList.subList(15, studentDetailDbbHelperList.size());
                        currentPageNumber++;
                    }
                }
            }
            catch (Exception e)
            {
                if(iCreatePdfFragment != null)
                    iCreatePdfFragment.iCreatePdfFragment(null,null);

                Toast.makeText(getActivity(), "Error : " + e.toString(), Toast.LENGTH_SHORT).show();
                return;
            }

            studentDetailDbbHelperList = allCycleList;



            // Switches the view to the graph layout for all remaining pages.
            createSummaryLinearLayout.setVisibility(View.GONE);
            createGraphLinearLayout.setVisibility(View.VISIBLE);

            int cycleCount = 0;
            int CompressCount = 0;
            view.invalidate();
            // For each cycle, one header cell is added, followed by graphSetCount graph views that
            // each show one horizontal segment of that cycle.
            while(cycleCount < studentDetailDbbHelperList.size())
            {
                PdfGraphView pdfGraphView = new PdfGraphView(getActivity());
                // This first view is only used for its return value, which is taken as the number
                // of segments to draw for this cycle.
                int graphSetCount = pdfGraphView.updateDetailStudentData(cycleCount,hsManikinAge,true,cpr_guideline, studentDetailDbbHelperList);
                Log.i("GraphCycleCount",graphSetCount + " count");

                LayoutInflater inflater = getActivity().getLayoutInflater();
                View recordView = inflater.inflate(R.layout.fragment_create_pdf_graph_cell, null);

                TextView graphTitleTextView = (TextView) recordView.findViewById(R.id.fragment_create_pdf_graph_cell_cycle_textview);
                // Cycle numbers shown in the header count from 1.
                String cycle_str = getString(R.string.Set_cycle) + " " + (cycleCount+1);
                graphTitleTextView.setText(cycle_str);

                // Built as "correct/total   depth   rate time-unit(cpm)". The depth is divided by
                // 10, and the rate by 100; for example, compress_rate 55 shows as 0.55.
                String compress_str = String.valueOf(studentDetailDbbHelperList.get(cycleCount).compress_correct_count) + "/" + String.valueOf(studentDetailDbbHelperList.get(cycleCount).compress_total_count);
                compress_str = compress_str + "   ";
                compress_str = compress_str + decimal.format(studentDetailDbbHelperList.get(cycleCount).compress_depth / 10f) + getString(R.string.Feed_depthUnit);

                compress_str = compress_str + "   ";

                double rateCycle = (double) studentDetailDbbHelperList.get(cycleCount).compress_rate / 100;
                compress_str = compress_str + String.valueOf(rateCycle) + " " + getString(R.string.Feed_timeUnit) + "(" + String.valueOf(studentDetailDbbHelperList.get(cycleCount).compress_rate_cpm) + getString(R.string.Feed_CPM) + ")";

                TextView compress_value_textview = (TextView) recordView.findViewById(R.id.fragment_create_pdf_graph_cell_compress_data_textview);
                compress_value_textview.setText(compress_str);

                // Shows breath volume and hand-off time exactly as stored for this cycle.
                String vent_data_str = studentDetailDbbHelperList.get(cycleCount).breath_volume + getString(R.string.Feed_volumeUnit);
                vent_data_str = vent_data_str + "   ";

                vent_data_str = vent_data_str + studentDetailDbbHelperList.get(cycleCount).hand_off_time + getString(R.string.Feed_timeUnit);
                TextView ventValueTextView = (TextView) recordView.findViewById(R.id.fragment_create_pdf_graph_cell_vent_data_textview);
                ventValueTextView.setText(vent_data_str);

                graphAddView.addView(recordView);
                graphAddView.invalidate();

                // Each segment is 570 dp wide, converted to pixels for this device.
                float segmentWidth = 570;
                float segmentWidthPx = AokSenseLib.convertDpToPixel(segmentWidth,getActivity());


                for(int j=0; j<graphSetCount; j++)
                {
                    PdfGraphView graphView = new PdfGraphView(getActivity());
                    graphView.updateDetailStudentData(cycleCount,hsManikinAge,true,cpr_guideline, studentDetailDbbHelperList);
                    // Scrolling by j segment widths shows the j-th segment; for example, j = 2
                    // starts the view at 2 × segmentWidthPx.
                    graphView.setScrollX((int) (j * segmentWidthPx));
                    graphAddView.addView(graphView);
                    graphAddView.invalidate();
                    // Counts only graph views, not header cells, and it is not reset between
                    // cycles, so one page can hold segments from several cycles.
                    CompressCount++;

                    // Once five graph views have been added, the current graph layout is drawn as
                    // a page and the container is emptied.
                    if(CompressCount > 4)
                    {
                        PdfDocument.Page pageCuv = document.startPage(pageInfo);

                        int measureWidth = View.MeasureSpec.makeMeasureSpec(pageCuv.getCanvas().getWidth(), View.MeasureSpec.EXACTLY);
                        int measuredHeight = View.MeasureSpec.makeMeasureSpec(pageCuv.getCanvas().getHeight(), View.MeasureSpec.EXACTLY);

                        view.invalidate();
                        view.measure(measureWidth, measuredHeight);
                        view.layout(0, 0, pageCuv.getCanvas().getWidth(), pageCuv.getCanvas().getHeight());
                        view.draw(pageCuv.getCanvas());

                        // do final processing of the page
                        document.finishPage(pageCuv);

                        CompressCount = 0;
                        // Clears the headers and graphs just drawn so the next page starts empty.
                        graphAddView.removeAllViews();
                        graphAddView.invalidate();
                    }
                }
                cycleCount++;
            }

            // Draws the last, partly filled graph page, if it holds any graph views.
            if(CompressCount != 0)
            {
                PdfDocument.Page pageCuv = document.startPage(pageInfo);

                int measureWidth = View.MeasureSpec.makeMeasureSpec(pageCuv.getCanvas().getWidth(), View.MeasureSpec.EXACTLY);
                int measuredHeight = View.MeasureSpec.makeMeasureSpec(pageCuv.getCanvas().getHeight(), View.MeasureSpec.EXACTLY);

                view.invalidate();
                view.measure(measureWidth, measuredHeight);
                view.layout(0, 0, pageCuv.getCanvas().getWidth(), pageCuv.getCanvas().getHeight());
                view.draw(pageCuv.getCanvas());

                // do final processing of the page
                document.finishPage(pageCuv);
            }


            // Check of external storage is available for writing
            String state = Environment.getExternalStorageState();
            // Without mounted external storage no file is written, and the caller gets (null,
            // null).
            if (!Environment.MEDIA_MOUNTED.equals(state))
            {
                if(iCreatePdfFragment != null)
                    iCreatePdfFragment.iCreatePdfFragment(null,null);
                return;
            }


            try
            {
                // The file goes to the root of the external storage directory. For example, key 42
                // gives "AoK-42.pdf"; FileOutputStream replaces any existing file with that name.
                String pdfFileName = "AoK-" + String.valueOf(key) + ".pdf";
                File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), pdfFileName);
                document.writeTo(new FileOutputStream(file));
                document.close();

                // Success is reported only after writeTo and close have both returned.
                if(iCreatePdfFragment != null)
                    iCreatePdfFragment.iCreatePdfFragment(pdfFileName,file);
            }
            catch (IOException e)
            {
                e.printStackTrace();
                if(iCreatePdfFragment != null)
                    iCreatePdfFragment.iCreatePdfFragment(null,null);
                Toast.makeText(getActivity(), "Error : " + e.toString(), Toast.LENGTH_SHORT).show();
            }


        }
    }

    /**
     * Supplies one summary row per cycle in the page slice it is given. A new row is inflated for
     * every call, and the recycled view is not reused.
     */
    class ListviewAdapter extends BaseAdapter {

        private Context context;
        /**
         * The zero-based summary page this adapter serves, used to offset row numbers by 15 per
         * page.
         */
        private int pageIndex = 0;
        private List<StudentDetailDbbHelper> studentDetailDbbHelperList;

        public ListviewAdapter(int pageIndex,Context c, List<StudentDetailDbbHelper> list ) {
            super();
            this.pageIndex = pageIndex;
            this.context= c;

            this.studentDetailDbbHelperList = list;
        }
        @Override
        public int getCount() {
            return studentDetailDbbHelperList.size();
        }

        @Override
        public Object getItem(int i) {
            return studentDetailDbbHelperList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int index, View view, ViewGroup viewGroup) {

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View recordView = inflater.inflate(R.layout.create_pdf_view_layout, null);

            DecimalFormat decimal = new DecimalFormat("0.0");

            TextView number_textview = (TextView) recordView.findViewById(R.id.create_pdf_view_layout_number_textview);
            // The row number counts across pages; for example, pageIndex 2 and index 4 give 4 + 1
            // + 30 = 35.
            number_textview.setText( String.valueOf(index + 1 + ( pageIndex * 15 )));

            // Depth is stored in tenths; for example, 52 shows as "5.2".
            float depth = ((float) studentDetailDbbHelperList.get(index).compress_depth / 10f);
            String depthStr = decimal.format(depth);
            TextView compression_depth_textview = (TextView) recordView.findViewById(R.id.create_pdf_view_layout_compression_depth_textview);
            compression_depth_textview.setText(depthStr + getString(R.string.Feed_depthUnit));

            String rateStr = String.valueOf(studentDetailDbbHelperList.get(index).compress_rate_cpm) + "/" + getString(R.string.Feed_timeUnit_min);
            TextView compression_rate_textview = (TextView) recordView.findViewById(R.id.create_pdf_view_layout_compression_rate_textview);
            compression_rate_textview.setText(rateStr);

            String accuracy = "";
            // The percent is truncated toward zero by the int cast when it is shown; for example,
            // 2 of 3 shows 66%.
            float correct_percent = ((float) studentDetailDbbHelperList.get(index).compress_correct_count /(float) studentDetailDbbHelperList.get(index).compress_total_count) * 100f;
            accuracy = String.valueOf(studentDetailDbbHelperList.get(index).compress_correct_count) + "/" + String.valueOf(studentDetailDbbHelperList.get(index).compress_total_count) + "(" + String.valueOf((int) correct_percent) + "%)";
            TextView compression_accuracy_textview = (TextView) recordView.findViewById(R.id.create_pdf_view_layout_compression_accuracy_textview);
            compression_accuracy_textview.setText(accuracy);

            String volumeStr = String.valueOf(studentDetailDbbHelperList.get(index).breath_volume) + getString(R.string.Feed_volumeUnit);
            TextView breath_volume_textview = (TextView) recordView.findViewById(R.id.create_pdf_view_layout_breath_volume_textview);
            breath_volume_textview.setText(volumeStr);

            String accuracy_breath_str = "";
            float breath_correct_percent = ((float) studentDetailDbbHelperList.get(index).breath_correct_count /(float) studentDetailDbbHelperList.get(index).breath_total_count) * 100f;
            accuracy_breath_str = String.valueOf(studentDetailDbbHelperList.get(index).breath_correct_count) + "/" + String.valueOf(studentDetailDbbHelperList.get(index).breath_total_count) + "(" + String.valueOf((int) breath_correct_percent) + "%)";
            TextView breath_accuracy_textview = (TextView) recordView.findViewById(R.id.create_pdf_view_layout_breath_accuracy_textview);
            breath_accuracy_textview.setText(accuracy_breath_str);

            String hand_off_time_str = String.valueOf(studentDetailDbbHelperList.get(index).hand_off_time) + getString(R.string.Feed_timeUnit);
            TextView hand_off_time_textview = (TextView) recordView.findViewById(R.id.create_pdf_view_layout_hand_off_time_textview);
            hand_off_time_textview.setText(hand_off_time_str);

            // The end line is shown under the last row of the page, except when the page has only
            // one row (index 0).
            if(index != 0 && (index==(studentDetailDbbHelperList.size() -1)))
                recordView.findViewById(R.id.create_pdf_view_layout_end_line_view).setVisibility(View.VISIBLE);

            return recordView;
        }
    }


}
