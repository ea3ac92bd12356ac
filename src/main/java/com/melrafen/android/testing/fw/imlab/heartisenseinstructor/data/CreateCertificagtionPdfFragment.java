/*
 * Fills a certificate layout for one student record, then draws that laid-out view onto a single
 * PDF page and saves it to external storage. newInstance stores the result callback and the
 * student record. onCreateView fills in the title image, chosen by language, and text fields taken
 * from the record and from AokSenseLib settings such as guideline and patient type. onViewCreated
 * posts createPDF so it runs after the first layout pass. The outcome goes back through the
 * callback: file name and File on success, both null otherwise.
 */
package com.melrafen.android.testing.fw.imlab.heartisenseinstructor.data;

import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.R;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.algorithm.AokSenseLib;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.enums.CPR_GUIDELINE;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.enums.HSManikinAge;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.enums.Language;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.viewmodel.StudentMainDbHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CreateCertificagtionPdfFragment extends Fragment
{
    /**
     * The inflated certificate layout, kept so createPDF can measure, lay out and draw the same
     * view onto the PDF canvas.
     */
    private View                        view;
    public StudentMainDbHelper          studentMainDbHelper;
    /**
     * Receives the PDF result. It may be null; every call site checks for that before calling it.
     */
    public ICreateCertificationPdfFragment iCreateCertificationPdfFragment;

    /**
     * Both values are set straight on the fields rather than through an arguments Bundle. A
     * fragment built without them keeps a null helper, and onCreateView then returns no view.
     */
    public static CreateCertificagtionPdfFragment newInstance(ICreateCertificationPdfFragment iCreateCertificationPdfFragment,
                                                              StudentMainDbHelper _studentMainDbHelper)
    {
        CreateCertificagtionPdfFragment fragment = new CreateCertificagtionPdfFragment();
        fragment.iCreateCertificationPdfFragment = iCreateCertificationPdfFragment;
        fragment.studentMainDbHelper = _studentMainDbHelper;
        return fragment;
    }

    /**
     * Rebuilds the record's day, month and year as a "day/month/year" string. It parses that with
     * dd/MM/yyyy and reformats the result as a LONG date in the current resource locale.
     */
    private String getDateFormatText(StudentMainDbHelper _studentMainDbHelper)
    {
        // The stored year is an offset that needs 1900 added to give the full calendar year. The
        // month is passed through unchanged.
        int year = _studentMainDbHelper.year + 1900;
        int month = _studentMainDbHelper.month;

        int day = _studentMainDbHelper.day;
        String s = String.valueOf(day) + "/";
        s += String.valueOf(month);
        s += "/";
        s += String.valueOf(year);
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");

        Date date = null;

        try
        {
            date = sdf.parse(s);
        }
        catch (ParseException e)
        {

        }

        String strDate = DateFormat.getDateInstance(DateFormat.LONG, getResources().getConfiguration().locale).format(date);

        return strDate;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Without a student record there is nothing to show. Returning null means onViewCreated is
        // not called, so no PDF is attempted.
        if (studentMainDbHelper == null)
        {
            return null;
        }
        view = inflater.inflate(R.layout.fragment_create_certificagtion_pdf, container, false);
        AokSenseLib aokSenseLib = new AokSenseLib();

        // Maps the language postfix reported by AokSenseLib to its enum's raw integer, which picks
        // the localized title artwork below.
        int nLanguage = Language.getLanguageFromPostFix(aokSenseLib.getLanguageInfo(getActivity())).getRawIntValue();
        ImageView fragment_create_certification_pdf_title_imageview = view.findViewById(R.id.fragment_create_certification_pdf_title_imageview);

        // Values 0 to 8 each select a title drawable, and 1 and 6 share the same one. Any other
        // value leaves the background defined in the layout.
        switch(nLanguage)
        {
            case 0:
                fragment_create_certification_pdf_title_imageview.setBackgroundResource(R.drawable.certificate_of_completion_en);
                break;
            case 1:
                fragment_create_certification_pdf_title_imageview.setBackgroundResource(R.drawable.certificate_of_completion);
                break;
            case 2:
                fragment_create_certification_pdf_title_imageview.setBackgroundResource(R.drawable.certificate_of_completion_de);
                break;
            case 3:
                fragment_create_certification_pdf_title_imageview.setBackgroundResource(R.drawable.certificate_of_completion_es);
                break;
            case 4:
                fragment_create_certification_pdf_title_imageview.setBackgroundResource(R.drawable.certificate_of_completion_fr);
                break;
            case 5:
                fragment_create_certification_pdf_title_imageview.setBackgroundResource(R.drawable.certificate_of_completion_zn);
                break;
            case 6:
                fragment_create_certification_pdf_title_imageview.setBackgroundResource(R.drawable.certificate_of_completion);
                break;

            case 7:
                fragment_create_certification_pdf_title_imageview.setBackgroundResource(R.drawable.certificate_of_completion_pt);
                break;
            case 8:
                fragment_create_certification_pdf_title_imageview.setBackgroundResource(R.drawable.certificate_of_completion_ja);
                break;
        }

        TextView fragment_create_certification_pdf_body_top_textview = (TextView)view.findViewById(R.id.fragment_create_certification_pdf_body_top_textview);
        TextView fragment_create_certification_pdf_name_textview = (TextView)view.findViewById(R.id.fragment_create_certification_pdf_name_textview);
        TextView fragment_create_certification_pdf_body_bottom_textview = (TextView)view.findViewById(R.id.fragment_create_certification_pdf_body_bottom_textview);
        TextView fragment_create_certification_pdf_date_textview = (TextView)view.findViewById(R.id.fragment_create_certification_pdf_date_textview);
        TextView fragment_create_certification_pdf_guideline_textview = (TextView)view.findViewById(R.id.fragment_create_certification_pdf_guideline_textview);
        TextView fragment_create_certification_pdf_device_textview = (TextView)view.findViewById(R.id.fragment_create_certification_pdf_device_textview);

        fragment_create_certification_pdf_body_top_textview.setText(getString(R.string.certificate_body1));
        fragment_create_certification_pdf_name_textview.setText(studentMainDbHelper.student_name);

        // ORs the underline flag into the existing paint flags, so the name is underlined and the
        // other flags are kept.
        fragment_create_certification_pdf_name_textview.setPaintFlags(fragment_create_certification_pdf_name_textview.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        fragment_create_certification_pdf_body_bottom_textview.setText(getString(R.string.certificate_body2));

        String strDateFormat = getString(R.string.certificate_item_date) + " : ";
        strDateFormat += getDateFormatText(studentMainDbHelper);
        fragment_create_certification_pdf_date_textview.setText(strDateFormat);

        // The guideline line joins the guideline name and the manikin type, for example "<label> :
        // <guideline>, <manikin name>".
        CPR_GUIDELINE cpr_guideline = CPR_GUIDELINE.getGuidelineFromRawInt(aokSenseLib.getGuideLine(getActivity()));

        String strGuidelineFormat = getString(R.string.certificate_item_guideline) + " : ";
        strGuidelineFormat += cpr_guideline.toString(getActivity());
        strGuidelineFormat += ", ";

        String strPatient = aokSenseLib.getPatient(getActivity());

        // The patient setting string is turned into an HSManikinAge value, and then into its
        // localized display name.
        HSManikinAge hsManikinAge = HSManikinAge.getEnumFromString(strPatient);

        String strManikinName = HSManikinAge.getNameStringValue(getActivity(), hsManikinAge);

        strGuidelineFormat += strManikinName;
        fragment_create_certification_pdf_guideline_textview.setText(strGuidelineFormat);

        String strDeviceFormat = getString(R.string.certificate_item_device) + " : ";
        strDeviceFormat += studentMainDbHelper.manikin_name;
        strDeviceFormat += " powered by heartisense";

        fragment_create_certification_pdf_device_textview.setText(strDeviceFormat);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Posting defers createPDF until the view has been laid out. Run directly here,
        // view.getWidth() and getHeight() could still be 0, and the PDF page would have no size.
        view.post(new Runnable()
        {
            @Override
            public void run()
            {
                createPDF();
            }
        });
    }

    /**
     * Draws the current view onto one PDF page and writes it to the external storage root.
     * Failures and unmounted storage are reported through the callback with nulls.
     */
    public void createPDF()
    {
        // create a new document
        PdfDocument document = new PdfDocument();
        try
        {
            // create a page description
            PdfDocument.PageInfo.Builder builder = new PdfDocument.PageInfo.Builder(view.getWidth(),
                    view.getHeight(), 1);
            PdfDocument.PageInfo pageInfo = builder.create();

            // start a page
            PdfDocument.Page page = document.startPage(pageInfo);

            int pageWidth = page.getCanvas().getWidth();
            int pageHeight = page.getCanvas().getHeight();

            // EXACTLY specs force the view to measure at the page canvas size, so the following
            // layout and draw fill the page one to one.
            int measureWidth = View.MeasureSpec.makeMeasureSpec(pageWidth, View.MeasureSpec.EXACTLY);
            int measuredHeight = View.MeasureSpec.makeMeasureSpec(pageHeight, View.MeasureSpec.EXACTLY);

            view.measure(measureWidth, measuredHeight);
            view.layout(0, 0, page.getCanvas().getWidth(), page.getCanvas().getHeight());
            // Drawing must happen between startPage and finishPage. A page's canvas cannot be used
            // once finishPage has been called on it.
            view.draw(page.getCanvas());

            // finish the page
            document.finishPage(page);

            // Files are written only when external storage is mounted for reading and writing.
            // Otherwise the callback gets nulls and nothing is written.
            if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
            {
                // The file name comes from the student name, so two certificates for the same name
                // go to the same path. FileOutputStream replaces an existing file there.
                String strCreateCertification = "AoK-Certification-" + studentMainDbHelper.student_name;
                strCreateCertification += ".pdf";

                File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), strCreateCertification);
                document.writeTo(new FileOutputStream(file));
                document.close();
                if(iCreateCertificationPdfFragment != null)
                {
                    iCreateCertificationPdfFragment.iCreateCertificationPdfFragment(strCreateCertification, file);
                }
            }
            else
            {
                if(iCreateCertificationPdfFragment != null)
                {
                    iCreateCertificationPdfFragment.iCreateCertificationPdfFragment(null, null);
                }
            }
        }
        catch (Exception e)
        {
            Toast.makeText(getActivity(), "Error : " + e.toString(), Toast.LENGTH_SHORT).show();
            if(iCreateCertificationPdfFragment != null)
            {
                iCreateCertificationPdfFragment.iCreateCertificationPdfFragment(null, null);
            }
        }
    }

    /**
     * Looks up an English month name by zero-based index, so 0 gives "January" and 11 gives
     * "December". Any index outside 0 to 11 throws ArrayIndexOutOfBoundsException.
     */
    public static String theMonth(int month)
    {
        String[] monthNames = {"January", "February", "March", "April", "May",
                "June", "July", "August", "September", "October", "November", "December"};
        return monthNames[month];
    }


    /**
     * Callback for the PDF outcome. On success it receives the bare file name and the full File;
     * on failure both arguments are null.
     */
    public interface ICreateCertificationPdfFragment
    {
        public void iCreateCertificationPdfFragment(String strCreateFile, File file);
    }
}
