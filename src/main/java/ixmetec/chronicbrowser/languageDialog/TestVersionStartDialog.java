/*
 * Shows a start dialog where the user picks a content language from a spinner and a version from a
 * second spinner, and sets three checkboxes. The constructor inflates the layout and fills the
 * language spinner with only the supported languages. showDialog wraps the view in an AlertDialog;
 * on OK it maps the chosen name back to a language id, passes all choices to the
 * iTestStartDialogPostProcess callback, and dismisses the dialog.
 */
package ixmetec.chronicbrowser.languageDialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import ixmetec.chronicbrowser.AppProperties;
import ixmetec.chronicbrowser.MainActivityHelperClass;
import ixmetec.chronicbrowser.R;

public class TestVersionStartDialog {

    CheckBox wipedata ;
    TextView label;
    Button languageOk;
    Spinner languageSpinner;
    AppProperties appProperties;
    String [] spinnerArray ;
    HashMap<String, String> spinnerMap ;
    Context context;
    iTestStartDialogPostProcess languageDialogPostProcess;
    View mView;
    CheckBox checklicence ;
    CheckBox arrangerTimeline ;

    /**
     * assignTexts uses the views found by assignResources, so the two calls must stay in this
     * order.
     */
    public TestVersionStartDialog(iTestStartDialogPostProcess languageDialog, Context ctxt, AppProperties appProps){
        context = ctxt;
        languageDialogPostProcess = languageDialog;
        appProperties = appProps;
        assignResources();
        assignTexts();
    }

    private void assignResources(){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent; the view becomes the dialog content in showDialog.
        mView = inflater.inflate(R.layout.languagedialogandchooseversion, null);
        languageSpinner = mView.findViewById(R.id.languageSpinner);
        checklicence = mView.findViewById(R.id.checklicence);
        wipedata = mView.findViewById(R.id.wipedata);
        arrangerTimeline = mView.findViewById(R.id.arrangetimeline);

        label = mView.findViewById(R.id.labellanguage);
        languageOk = mView.findViewById(R.id.languageOk);
    }

    private void assignTexts(){
        // The label language comes from the AppProperties singleton, not from the appProperties
        // passed in.
        String llabel = "contentlanguage_"+ AppProperties.getInstance().getAppLanguage();

        String labeltext = MainActivityHelperClass.getStringResourceByName(llabel);
        label.setText(labeltext);

        int spinnerid = MainActivityHelperClass.getResourceIdArray("languages");
        int languageSpinnerPosition = 0;

        // Each entry has the form "name;id"; an entry without ';' would make splitInfo[1] throw
        // ArrayIndexOutOfBoundsException.
        String [] spinnerValues =  MainActivityHelperClass.getResourceStringArray(spinnerid);

        List<String> Valuelist =Arrays.asList(spinnerValues);

        spinnerMap=new HashMap<String, String>();

        List<String> useableLanguages = appProperties.getSupportedLanguages();
        int index = 0;

        spinnerArray = new String[useableLanguages.size()];

        String lid = appProperties.getAppLanguage();
        for(String el : Valuelist)
        {
            String[] splitInfo = el.split(";");

            String sName = splitInfo[0];
            String sid = splitInfo[1];

            // index counts only the supported entries added so far. For example, with "English;en"
            // and "Deutsch;de" both supported and current language "de", en fills slot 0 and de
            // matches at index 1, so the selection is 1.
            if (sid.equals(lid))
                languageSpinnerPosition = index;

            // A repeated display name overwrites its earlier id in spinnerMap.
            if (useableLanguages.contains(sid)) {
                spinnerMap.put(sName, sid);
                spinnerArray[index] = sName;
                index++;
            }
        }

        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(context,
                android.R.layout.simple_spinner_item, spinnerArray);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        languageSpinner.setAdapter(spinnerArrayAdapter);
        languageSpinner.setSelection(languageSpinnerPosition);
    }

    public void showDialog(){
        final AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.TransparentDialogStyle);
        builder.setView(mView);

        final AlertDialog mDialog = builder.create();
        mDialog.show();

        // The listener reads the displayed language name and turns it back into an id through
        // spinnerMap. It looks up the version spinner at click time and passes its selected item's
        // text unchanged.
        languageOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String languageName = languageSpinner.getSelectedItem().toString();
                String lid = spinnerMap.get(languageName);
                String sversionspinnerid = ((Spinner)mView.findViewById(R.id.versionSpinner)).getSelectedItem().toString();

                languageDialogPostProcess.postProcessWithChooser(lid, sversionspinnerid, checklicence.isChecked(),arrangerTimeline.isChecked(),wipedata.isChecked());
                mDialog.dismiss();
            }
        });

       // The checkbox states matter only when OK is pressed, which reads isChecked on each.
       checklicence.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


            }
        });
        arrangerTimeline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


            }
        });
        wipedata.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


            }
        });
    }
}
