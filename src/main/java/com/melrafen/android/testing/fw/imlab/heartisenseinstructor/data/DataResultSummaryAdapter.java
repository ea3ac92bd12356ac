/*
 * RecyclerView adapter that shows one summary row per stored detail record, in list order and
 * numbered from 1. Each bind scales the stored values for display: rate over 100 with the value
 * per minute in parentheses, correct over total compressions, depth over 10, breath volume and
 * counts, and hand-off time to one decimal. When either compression count is negative the three
 * compression cells are left blank, while the breath and hand-off cells are still filled. The
 * adapter keeps the list it was given rather than copying it.
 */
package com.melrafen.android.testing.fw.imlab.heartisenseinstructor.data;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.R;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.viewmodel.StudentDetailDbbHelper;

import java.text.DecimalFormat;
import java.util.List;

public class DataResultSummaryAdapter extends  RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The list passed to the constructor, kept as given; getItemCount and each bind read it
     * directly.
     */
    private List<StudentDetailDbbHelper> studentDetailDbbHelperList;

    public DataResultSummaryAdapter(List<StudentDetailDbbHelper> studentDetailDbbHelperList){
        this.studentDetailDbbHelperList = studentDetailDbbHelperList;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the parent for layout parameters but lets the RecyclerView attach the view
        // itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_data_result_summary_cell,parent,false);
        CPRTrainingResultFragmentAdapterViewHolder cprTrainingResultFragmentAdapterViewHolder = new CPRTrainingResultFragmentAdapterViewHolder(view);
        return cprTrainingResultFragmentAdapterViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        StudentDetailDbbHelper studentDetailDbbHelper = studentDetailDbbHelperList.get(position);

        CPRTrainingResultFragmentAdapterViewHolder cprTrainingResultFragmentAdapterViewHolder = (CPRTrainingResultFragmentAdapterViewHolder)holder;

        // Holders are reused, so each bind sets every cell visible again before filling it.
        cprTrainingResultFragmentAdapterViewHolder.countTextview.setVisibility(View.VISIBLE);
        // Row numbers start at 1, so position 0 shows "1".
        cprTrainingResultFragmentAdapterViewHolder.countTextview.setText(String.valueOf(position+1));

        cprTrainingResultFragmentAdapterViewHolder.rateTextview.setVisibility(View.VISIBLE);
        cprTrainingResultFragmentAdapterViewHolder.accuracyTextview.setVisibility(View.VISIBLE);
        cprTrainingResultFragmentAdapterViewHolder.depthTextview.setVisibility(View.VISIBLE);
        // A negative count in either field blanks the rate, accuracy and depth cells.
        if(studentDetailDbbHelper.compress_correct_count < 0 || studentDetailDbbHelper.compress_total_count < 0){
            cprTrainingResultFragmentAdapterViewHolder.rateTextview.setText("");
            cprTrainingResultFragmentAdapterViewHolder.accuracyTextview.setText("");
            cprTrainingResultFragmentAdapterViewHolder.depthTextview.setText("");
        }else{
            // Rate is stored times 100, so a stored 11050 shows as "110.5", with the per-minute
            // value on the next line in parentheses.
            String rateString = String.valueOf( studentDetailDbbHelper.compress_rate / 100.0 ) + "\n(" +  String.valueOf( studentDetailDbbHelper.compress_rate_cpm ) + ")";
            cprTrainingResultFragmentAdapterViewHolder.rateTextview.setText(rateString);
            cprTrainingResultFragmentAdapterViewHolder.accuracyTextview.setText( String.valueOf( studentDetailDbbHelper.compress_correct_count ) + "/" + String.valueOf( studentDetailDbbHelper.compress_total_count ) );
            // Depth is stored times 10, so a stored 52 shows as "5.2".
            float depth = studentDetailDbbHelper.compress_depth / 10.0F;
            cprTrainingResultFragmentAdapterViewHolder.depthTextview.setText( String.valueOf(depth) );
        }

        cprTrainingResultFragmentAdapterViewHolder.volumeTextview.setVisibility(View.VISIBLE);
        cprTrainingResultFragmentAdapterViewHolder.volumeTextview.setText(String.valueOf(studentDetailDbbHelper.breath_volume));

        cprTrainingResultFragmentAdapterViewHolder.volumeAccuracyTextview.setVisibility(View.VISIBLE);
        cprTrainingResultFragmentAdapterViewHolder.volumeAccuracyTextview.setText( String.valueOf(studentDetailDbbHelper.breath_correct_count) + "/" + String.valueOf(studentDetailDbbHelper.breath_total_count) );

        // Rounds to one decimal with DecimalFormat's default half-even rounding, so 12.34 shows as
        // "12.3".
        String handoffTimeString = new DecimalFormat("0.0").format(studentDetailDbbHelper.hand_off_time);

        cprTrainingResultFragmentAdapterViewHolder.handOffTimeTextview.setVisibility(View.VISIBLE);
        cprTrainingResultFragmentAdapterViewHolder.handOffTimeTextview.setText(handoffTimeString);

    }

    @Override
    public int getItemCount() {
        return studentDetailDbbHelperList.size();
    }

    /**
     * Static, so a holder keeps no reference to the adapter; it only caches the seven text views
     * of one cell.
     */
    public static class CPRTrainingResultFragmentAdapterViewHolder extends RecyclerView.ViewHolder{
        TextView countTextview;
        TextView rateTextview;
        TextView depthTextview;
        TextView accuracyTextview;
        TextView volumeTextview;
        TextView volumeAccuracyTextview;
        TextView handOffTimeTextview;

        CPRTrainingResultFragmentAdapterViewHolder(View itemView) {
            super(itemView);

            countTextview = (TextView)itemView.findViewById(R.id.fragment_data_result_summary_cell_count_textview);
            rateTextview = (TextView)itemView.findViewById(R.id.fragment_data_result_summary_cell_rate_textview);
            depthTextview = (TextView)itemView.findViewById(R.id.fragment_data_result_summary_cell_depth_textview);
            accuracyTextview = (TextView)itemView.findViewById(R.id.fragment_data_result_summary_cell_accuracy_textview);
            volumeTextview = (TextView)itemView.findViewById(R.id.fragment_data_result_summary_cell_volume_textview);
            volumeAccuracyTextview = (TextView)itemView.findViewById(R.id.fragment_data_result_summary_cell_volume_accuracy_textview);
            handOffTimeTextview = (TextView)itemView.findViewById(R.id.fragment_data_result_summary_cell_hand_off_time_textview);

        }
    }

}
