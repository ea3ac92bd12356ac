package com.melrafen.android.testing.fw.imlab.heartisenseinstructor.training;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.R;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.viewmodel.CprTrainingFeedResultFragmentDataModel;

import java.util.ArrayList;

/**
 * The type Cpr training feed result fragment adapter.
 * 訓練結果主陣列管理
 */
public class CprTrainingFeedResultFragmentAdapter extends BaseAdapter
{
    /**
     * The inflate context for each row's cell layout.
     */
    private Context context;
    /**
     * Held by reference, not copied, so changes the fragment makes to items appear on the next
     * refresh.
     */
    private ArrayList<CprTrainingFeedResultFragmentDataModel> cprTrainingFeedResultFragmentDataModelArrayList;

    /**
     * Instantiates a new Cpr training feed result fragment adapter.
     *
     * @param context                                   the context
     * @param cprTrainingFeedResultFragmentDataModelArrayList the cpr training feed result fragment data model array list
     */
    public CprTrainingFeedResultFragmentAdapter(Context context, ArrayList<CprTrainingFeedResultFragmentDataModel> cprTrainingFeedResultFragmentDataModelArrayList)
    {
        super();
        this.context = context;
        this.cprTrainingFeedResultFragmentDataModelArrayList = cprTrainingFeedResultFragmentDataModelArrayList;
    }

    @Override
    public int getCount()
    {
        return this.cprTrainingFeedResultFragmentDataModelArrayList.size();
    }

    @Override
    public Object getItem(int position)
    {
        return this.cprTrainingFeedResultFragmentDataModelArrayList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The position doubles as the id, so ids are not stable across list changes.
        return position;
    }

    /**
     * Get view view.
     *
     * @param position     the position
     * @param convertView  the convert view
     * @param parent       the parent
     * @return the view
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder viewHolder;
        // A new cell is inflated only when there is no recycled view; its holder stores itself as
        // the view tag.
        if (convertView == null)
        {
            convertView = View.inflate(context, R.layout.fragment_cpr_training_feed_result_result_listview_cell, null);
            viewHolder = new CprTrainingFeedResultFragmentAdapter.ViewHolder(convertView);
        }

        // Read from the tag in both cases, which relies on every cell having been made with the
        // ViewHolder constructor that sets the tag.
        viewHolder = (ViewHolder) convertView.getTag();
        viewHolder.studentTypeTextView.setText(cprTrainingFeedResultFragmentDataModelArrayList.get(position).getStudentType());
        viewHolder.studentNameTextView.setText(cprTrainingFeedResultFragmentDataModelArrayList.get(position).getStudentMainDbHelper().student_name);
        // The raw main score is shown as is, unlike the header, which shows the average with one
        // decimal.
        viewHolder.mainScoreTextView.setText(String.valueOf(cprTrainingFeedResultFragmentDataModelArrayList.get(position).getStudentMainDbHelper().main_score));
        return convertView;
    }

    class ViewHolder
    {
        TextView studentTypeTextView;
        TextView studentNameTextView;
        TextView mainScoreTextView;

        /**
         * Instantiates a new View holder.
         *
         * @param convertView the convert view
         */
        public ViewHolder(View convertView)
        {
            studentTypeTextView = convertView.findViewById(R.id.fragment_cpr_training_feed_result_result_listview_cell_student_type_textview);
            studentNameTextView = convertView.findViewById(R.id.fragment_cpr_training_feed_result_result_listview_cell_student_name_textview);
            mainScoreTextView = convertView.findViewById(R.id.fragment_cpr_training_feed_result_result_listview_cell_student_score_textview);

            //存入 tag，重用 view 時直接取回
            convertView.setTag(this);
        }
    }
}
