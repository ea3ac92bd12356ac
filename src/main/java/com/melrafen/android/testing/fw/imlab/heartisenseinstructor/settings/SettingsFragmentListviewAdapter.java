/*
 * Builds a fixed ten-row settings list made of section title rows and menu rows, where each menu
 * row can show its current value in an info text on the right. getView picks the row's layout and
 * text from its position alone. It reads the current language, guideline, patient and cycle values
 * from one AokSenseLib instance each time a row is bound. The connectionCount given to the
 * constructor is used only by the target row, which shows either the manikin age or a generic
 * label.
 */
package com.melrafen.android.testing.fw.imlab.heartisenseinstructor.settings;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.R;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.algorithm.AokSenseLib;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.enums.CPR_GUIDELINE;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.enums.HSManikinAge;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.enums.Language;

public class SettingsFragmentListviewAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Fixed at 10 to match positions 0 to 9 in getView; a larger value would send the extra
     * positions to the default branch and show empty menu rows.
     */
    private int settingsCount = 10;
    /**
     * Set once from the constructor; it is read only at position 5 to choose between the stored
     * manikin age and the generic types label.
     */
    private int connectionCount;

    /**
     * getView calls this on each bind, so a row that is rebound after a setting changes shows the
     * new value.
     */
    private AokSenseLib aokSenseLib = new AokSenseLib();

    public SettingsFragmentListviewAdapter(Activity activity, int connectionCount) {
        inflater = activity.getLayoutInflater();
        this.connectionCount = connectionCount;
    }

    @Override
    public int getCount() {
        return settingsCount;
    }

    @Override
    public Object getItem(int i) {
        // There is no backing data list; the position itself serves as the item.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        Context context = viewGroup.getContext();
        TextView textView;
        int index = i;
        // Positions 0, 3 and 7 are section titles (general, training, application); the other
        // positions are tappable-style menu rows built on the menu cell layout.
        switch (index) {
            case 0:
                view = inflater.inflate(R.layout.fragment_settings_listview_title_cell, viewGroup, false);
                textView = (TextView) view.findViewById(R.id.fragment_settings_listview_title_cell_title_textview);
                textView.setText(R.string.set_general);
                break;
            case 1:
                view = inflater.inflate(R.layout.fragment_settings_listview_menu_cell, viewGroup, false);
                textView = (TextView) view.findViewById(R.id.fragment_settings_listview_menu_cell_title_textview);
                if (textView != null) {
                    textView.setText(R.string.Set_Language);
                }
                // The language postfix is mapped to a Language value, and that value's toString is
                // shown as the info text.
                String languagePostfix = aokSenseLib.getLanguageInfo(context);
                String lang = Language.getLanguageFromPostFix(languagePostfix).toString();
                textView = (TextView) view.findViewById(R.id.fragment_settings_listview_menu_cell_info_textview);
                if (textView != null) {
                    textView.setText(lang);
                }
                break;
            case 2:
                view = inflater.inflate(R.layout.fragment_settings_listview_menu_cell, viewGroup, false);
                textView = (TextView) view.findViewById(R.id.fragment_settings_listview_menu_cell_title_textview);
                textView.setText(R.string.Set_score);
                textView = (TextView) view.findViewById(R.id.fragment_settings_listview_menu_cell_info_textview);
                // This row has no value to show, so the info text is set to GONE and takes no
                // space in the row.
                textView.setVisibility(View.GONE);
                break;
            case 3:
                view = inflater.inflate(R.layout.fragment_settings_listview_title_cell, viewGroup, false);
                textView = (TextView) view.findViewById(R.id.fragment_settings_listview_title_cell_title_textview);
                textView.setText(R.string.set_training);
                break;
            case 4:
                view = inflater.inflate(R.layout.fragment_settings_listview_menu_cell, viewGroup, false);
                textView = (TextView) view.findViewById(R.id.fragment_settings_listview_menu_cell_title_textview);
                textView.setText(R.string.Set_guideline);
                CPR_GUIDELINE guideline =
                        CPR_GUIDELINE.getGuidelineFromRawInt(aokSenseLib.getGuideLine(context));
                textView = (TextView) view.findViewById(R.id.fragment_settings_listview_menu_cell_info_textview);
                textView.setText(guideline.toString(context));
                break;
            case 5:
                view = inflater.inflate(R.layout.fragment_settings_listview_menu_cell, viewGroup, false);
                textView = (TextView) view.findViewById(R.id.fragment_settings_listview_menu_cell_title_textview);
                textView.setText(R.string.Set_target);

                String manikin = aokSenseLib.getPatient(context);
                HSManikinAge age = HSManikinAge.getEnumFromString(manikin);
                // Logs the raw patient string under the tag "Manikin Type" before it is displayed.
                Log.i("Manikin Type", manikin);

                textView = (TextView) view.findViewById(R.id.fragment_settings_listview_menu_cell_info_textview);

                // With 0 or 1 connections, the age name is shown when the string parses, for
                // example connectionCount 1 showing the stored age. With 3 connections the types
                // string is shown instead. If age is null, the layout's default info text stays.
                if(this.connectionCount == 0 || this.connectionCount == 1){
                    if(age != null){
                        textView.setText(HSManikinAge.getNameStringValue(context, age));
                    }
                }else{
                    textView.setText(R.string.types);
                }
                break;
            case 6:
                view = inflater.inflate(R.layout.fragment_settings_listview_menu_cell, viewGroup, false);
                textView = (TextView) view.findViewById(R.id.fragment_settings_listview_menu_cell_title_textview);
                textView.setText(R.string.Set_cycle);

                textView = (TextView) view.findViewById(R.id.fragment_settings_listview_menu_cell_info_textview);
                // stored cycle setting is zero-based; 5 means unlimited
                switch (aokSenseLib.getCycle(context)) {
                    case 0:
                        textView.setText("1");
                        break;
                    case 1:
                        textView.setText("2");
                        break;
                    case 2:
                        textView.setText("3");
                        break;
                    case 3:
                        textView.setText("4");
                        break;
                    case 4:
                        textView.setText("5");
                        break;
                    case 5:
                        textView.setText(R.string.Set_unlimit);
                        break;
                }
                break;
            case 7:
                view = inflater.inflate(R.layout.fragment_settings_listview_title_cell, viewGroup, false);
                textView = (TextView) view.findViewById(R.id.fragment_settings_listview_title_cell_title_textview);
                textView.setText(R.string.set_application);
                break;
            case 8:
                view = inflater.inflate(R.layout.fragment_settings_listview_menu_cell, viewGroup, false);
                textView = (TextView) view.findViewById(R.id.fragment_settings_listview_menu_cell_title_textview);
                textView.setText(R.string.Set_version);
                textView = (TextView) view.findViewById(R.id.fragment_settings_listview_menu_cell_info_textview);
                textView.setVisibility(View.GONE);
                break;
            case 9:
                view = inflater.inflate(R.layout.fragment_settings_listview_menu_cell, viewGroup, false);
                textView = (TextView) view.findViewById(R.id.fragment_settings_listview_menu_cell_title_textview);
                textView.setText(R.string.Set_tutorial);
                textView = (TextView) view.findViewById(R.id.fragment_settings_listview_menu_cell_info_textview);
                textView.setVisibility(View.GONE);
                break;
            // Not reached while getCount returns 10; it would return an unlabelled menu row.
            default:
                view = inflater.inflate(R.layout.fragment_settings_listview_menu_cell, viewGroup, false);

                break;
        }

        return view;
    }
}
