/*
 * Shows saved student results in a swipeable list grouped by day, loaded from the Room database on
 * a background task, and lets the user open or delete a result. onCreateView wires the views and
 * starts LoadStudentMainDataTask, whose onPostExecute builds the adapter, sets the row tap
 * listener and picks the ViewFlipper page. Confirming a swipe delete runs
 * DeleteStudentMainDataTask, which removes the main and detail rows by key, then drops the entry
 * from the shared studentMainDbHelperList and rebuilds the adapter's rows from it. Tapping a
 * result row passes its key and record to the IDataFragment callback. The adapter and list stay
 * null until the first load has finished.
 */
package com.melrafen.android.testing.fw.imlab.heartisenseinstructor.data;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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
import android.widget.ImageView;
import android.widget.ViewFlipper;

import androidx.fragment.app.Fragment;

import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.R;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.enums.SYSTEM_ENUMS;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.swipelistview.SwipeMenu;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.swipelistview.SwipeMenuCreator;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.swipelistview.SwipeMenuItem;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.swipelistview.SwipeMenuListView;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.viewmodel.StudentDataManager;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.viewmodel.StudentMainDbHelper;

import java.util.ArrayList;
import java.util.List;

public class DataFragment extends Fragment {

    /**
     * Receiver of row taps; only newInstance sets it, and the tap listener checks it for null
     * before calling it.
     */
    public IDataFragment iDataFragment;

    private SwipeMenuListView swipeMenuListView;

    /**
     * Turns on selection mode so result rows show their check boxes on the next redraw; before the
     * load finishes the adapter is null and the tap does nothing.
     */
    private View.OnClickListener selectionOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(dataFragmentSwipListAdapter != null){
                dataFragmentSwipListAdapter.setSelection(true);
                dataFragmentSwipListAdapter.notifyDataSetChanged();
            }
        }
    };

    private ImageView selectionImageView;
    private ImageView selectionCancelImageView;

    private ViewFlipper dataViewFlipper;

    private DataFragmentSwipListAdapter dataFragmentSwipListAdapter;

    /**
     * The list the adapter was built from; the delete task removes entries from this same list and
     * rebuilds the adapter's rows from it.
     */
    private List<StudentMainDbHelper> studentMainDbHelperList;

    /**
     * Builds the one swipe item each row gets; it needs an attached activity for its context and
     * colour, and its 85dp width goes through dp2px.
     */
    private SwipeMenuCreator creator = new SwipeMenuCreator() {
        @Override
        public void create(SwipeMenu menu) {
            Log.i("Menu",menu.getViewType() + " Type");
            // create "delete" item
            SwipeMenuItem openItem = new SwipeMenuItem(
                    getActivity().getApplicationContext());
            // set item background
            openItem.setBackground(new ColorDrawable(getActivity().getResources().getColor(R.color.hs_100)));
            // set item width
            openItem.setWidth(dp2px(85));
            // set item title
            openItem.setTitle(R.string.list_delete);
            // set item title fontsize
            openItem.setTitleSize(18);
            // set item title font color
            openItem.setTitleColor(Color.WHITE);
            // add to menu
            menu.addMenuItem(openItem);
        }
    };

    private SwipeMenuListView.OnMenuItemClickListener onMenuItemClickListener = new SwipeMenuListView.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
            // Positions count header rows too; a header row has no result behind it, so only
            // result rows get the confirm dialog.
            if(dataFragmentSwipListAdapter.getSectionInfo(position) == false){
                String studentName = dataFragmentSwipListAdapter.getStudentMainDbHelper(position).student_name;
                String text = String.format(getResources().getString(R.string.Text_deleteList), studentName);
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.Title_deleteList).setMessage(text)
                        .setCancelable(false)
                        .setPositiveButton(R.string.list_delete, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Log.i("Delete", position + "index");
                                // The key is read by position when Delete is pressed, and the
                                // whole removal runs off the main thread in the task.
                                DeleteStudentMainDataTask deleteStudentMainDataTask = new DeleteStudentMainDataTask(dataFragmentSwipListAdapter.getStudentMainDbHelper(position).key);
                                deleteStudentMainDataTask.execute();
                            }
                        })
                        .setNegativeButton(
                                R.string.Action_cancel,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            final DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                }
                        );
                builder.show();
            }
            // false : close the menu; true : not close the menu
            return false;
        }
    };

    private AdapterView.OnItemClickListener dataResultOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Header rows are ignored; only a result row is handed to the callback, together with
            // its key.
            if(dataFragmentSwipListAdapter.getSectionInfo(position) == false) {
                StudentMainDbHelper studentMainDbHelper = dataFragmentSwipListAdapter.getStudentMainDbHelper(position);
                if(iDataFragment != null) {
                    iDataFragment.iDataFragment(SYSTEM_ENUMS.DATA_MAIN_RESULT_FRAGMENT_MAIN,studentMainDbHelper.key,studentMainDbHelper);
                }
            }
        }
    };

    /**
     * The callback is kept in a field, not in the fragment's arguments.
     */
    public static DataFragment newInstance(IDataFragment iDataFragment){

        DataFragment dataFragment =
                new DataFragment();

        dataFragment.iDataFragment = iDataFragment;

        return dataFragment;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_data,container,false);

        selectionImageView = (ImageView) rootView.findViewById(R.id.fragment_data_selection_imageview);
        selectionImageView.setOnClickListener(selectionOnClickListener);

        dataViewFlipper = rootView.findViewById(R.id.fragment_data_viewflipper);

        swipeMenuListView = (SwipeMenuListView) rootView.findViewById(R.id.fragment_data_show_data_listview);
        swipeMenuListView.setMenuCreator(creator);
        swipeMenuListView.setOnMenuItemClickListener(onMenuItemClickListener);

        // Runs on every onCreateView, so each time the view is built the list is reloaded from the
        // database.
        LoadStudentMainDataTask loadStudentMainDataTask = new LoadStudentMainDataTask();
        loadStudentMainDataTask.execute();

        return rootView;
    }

    /**
     * Converts density-independent pixels with the screen's metrics and truncates; for example
     * 85dp at density 2.0 gives 170px.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    class LoadStudentMainDataTask extends AsyncTask<Void,Void,Void> {

        private List<StudentMainDbHelper> loadStudentMainDbHelperList;

        public LoadStudentMainDataTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try{
                // Runs on a worker thread; the loop only logs each key.
                loadStudentMainDbHelperList = StudentDataManager.getInstance(getActivity()).getStudentMainRoomDb().studentMainDao().getAllStudentMainDb();
                for(int index = 0 ; index < loadStudentMainDbHelperList.size() ; index++){
                    Log.i("DataBase", loadStudentMainDbHelperList.get(index).key + " Key");
                }
            }catch(Exception e){
                // Also reached when the fragment was detached before loading: no activity to open
                // the database with. The empty page shows instead of a crash on a null list.
                Log.e("DataBase", "Loading the saved results failed", e);
                loadStudentMainDbHelperList = new ArrayList<>();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Back on the main thread, the loaded list becomes the shared list that delete later
            // edits.
            studentMainDbHelperList = loadStudentMainDbHelperList;

            dataFragmentSwipListAdapter = new DataFragmentSwipListAdapter(studentMainDbHelperList,getActivity());
            swipeMenuListView.setAdapter(dataFragmentSwipListAdapter);
            swipeMenuListView.setOnItemClickListener(dataResultOnItemClickListener);

            // Child 0 holds the list and child 1 the empty page, so an empty result list shows the
            // empty page.
            if(studentMainDbHelperList.size() > 0){
                dataViewFlipper.setDisplayedChild(0);
            }else{
                dataViewFlipper.setDisplayedChild(1);
            }

        }

    }

    class DeleteStudentMainDataTask extends AsyncTask<Void,Void,Void> {

        private int key;
        /**
         * Created in the constructor, so the task must be built while the fragment has an
         * activity.
         */
        private ProgressDialog asyncDialog = new ProgressDialog(getActivity());

        public DeleteStudentMainDataTask(int key) {
            this.key = key;
        }

        @Override
        protected void onPreExecute() {
            asyncDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

            //set the loading message
            asyncDialog.setMessage(getString(R.string.wait));

            //show the loading dialog
            asyncDialog.show();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Deletes the main record, then the detail records with the same key.
            StudentDataManager.getInstance(getActivity()).getStudentMainRoomDb().studentMainDao().deleteStudentMainDb(key);
            StudentDataManager.getInstance(getActivity()).getStudentDetailRoomDb().studentDetailDao().deleteStudentDetailDb(key);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            asyncDialog.dismiss();

            // Removes only the first entry with the deleted key; rebuilding the rows afterwards
            // also drops a day header whose last result is gone.
            for(int index = 0 ; index < studentMainDbHelperList.size() ; index++){
                if(studentMainDbHelperList.get(index).key == key){
                    studentMainDbHelperList.remove(index);
                    break;
                }
            }

            dataFragmentSwipListAdapter.updateStudentMainDbHelper(studentMainDbHelperList);
            dataFragmentSwipListAdapter.notifyDataSetChanged();
            if(dataFragmentSwipListAdapter != null) {
                if (dataFragmentSwipListAdapter.getCount() > 0) {
                    dataViewFlipper.setDisplayedChild(0);
                } else {
                    dataViewFlipper.setDisplayedChild(1);
                }
            }
        }

    }

    /**
     * Callback for an opened result: a screen value, the result's key and its record.
     */
    public interface IDataFragment {
        public void iDataFragment(SYSTEM_ENUMS iloss_enums, int key,StudentMainDbHelper studentMainDbHelper);
    }

}
