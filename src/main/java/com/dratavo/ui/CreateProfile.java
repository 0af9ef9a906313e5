/*
 * Shows one finished foot measurement and saves it as a named contact. onCreate reads the gender
 * and a JSON string of the measurement from the intent, and initViews needs both set first.
 * initViews colours the buttons by gender, then showProfileDetails fills in the status, the ID and
 * the left-foot size. Save needs a non-blank name. It writes the name and gender into that same
 * JSON object, stores it through ContactDatabase and replaces the task with ProfileList. Close
 * replaces the task with StartMeasurment and saves nothing.
 */
package com.dratavo.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dratavo.R;
import com.dratavo.database.ContactDatabase;
import com.dratavo.utils.TouchHighlighter;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateProfile extends AppCompatActivity implements View.OnClickListener {

    TextView saveButton;
    ImageView closeButton;
    private String gender;
    EditText nameInput;
    TextView txt_footid;
    TextView txt_length;
    private JSONObject profiledetails;
    TextView txt_status;

    private void initViews() {
        nameInput = (EditText) findViewById(R.id.edt_name);

        saveButton = (TextView) findViewById(R.id.txt_save);
        saveButton.setOnTouchListener(new TouchHighlighter(saveButton, true));
        closeButton = (ImageView) findViewById(R.id.img_close);
        closeButton.setOnTouchListener(new TouchHighlighter(closeButton));

        // Any value other than male, including an empty string, gets the female drawables.
        if (gender.equalsIgnoreCase(AppKeys.GENDER_MALE)) {
            saveButton.setBackgroundResource(R.drawable.savebutton_male);
            closeButton.setImageResource(R.drawable.closebutton_male);
        } else {
            saveButton.setBackgroundResource(R.drawable.savebutton_female);
            closeButton.setImageResource(R.drawable.closebutton_female);
        }

        txt_status = (TextView) findViewById(R.id.txt_status);
        txt_footid = (TextView) findViewById(R.id.txt_footid);
        txt_length = (TextView) findViewById(R.id.txt_length);

        saveButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        // Runs last because it writes into the three text views that are looked up just above.
        showProfileDetails();
    }

    private void showProfileDetails() {

        Log.e("TAG ", " object " + profiledetails);

        try {
            String status = profiledetails.getString("status");
            // Only "success", in any letter case, clears the status line. Any other status shows
            // FAILED!, but the ID and sizes below are still filled in.
            if (status.equalsIgnoreCase("success")) {
                txt_status.setText("");
            } else {
                txt_status.setText("FAILED!");
            }
            txt_footid.setText(getString(R.string.FootIDLabel) + profiledetails.getString("dratavoId"));

            JSONObject leftFoot = profiledetails.getJSONObject("left");

            // Fixing '.' as the decimal separator lets Double.parseDouble read the formatted
            // string back. With locale symbols, a German phone would format "26,3", which
            // parseDouble rejects.
            DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
            otherSymbols.setDecimalSeparator('.');
            otherSymbols.setGroupingSeparator(',');
            DecimalFormat decimalFormat = new DecimalFormat("##0.0", otherSymbols);

            // sizes are divided by 10 and shown in cm with one decimal
            double leftLength = Double.parseDouble(decimalFormat.format(Double.parseDouble(leftFoot.getString("footLength")) / 10));
            // For example, a footLength of "263" becomes 26.3 and "265.4" becomes 26.54, which
            // formats to "26.5". Only the left foot is shown.
            double leftWidth = Double.parseDouble(decimalFormat.format(Double.parseDouble(leftFoot.getString("footWidth")) / 10));

            txt_length.setText(getResources().getString(R.string.LengthLabel) + " " + leftLength + "cm | " + getResources().getString(R.string.WidthLabel) + " " + leftWidth + "cm");

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * A new database helper is opened and closed for each insert, so no connection stays open
     * after saving.
     */
    private void saveProfile(JSONObject contact) {
        ContactDatabase cdb = new ContactDatabase(this);
        cdb.insertContact(contact);
        cdb.close();
    }

    @Override
    public void onClick(View view) {
        if (view == saveButton) {
            // Trimming only decides whether the name is blank. The stored name at the next line
            // keeps any leading or trailing spaces.
            if (nameInput.getText().toString().trim().length() > 0) {
                String name = nameInput.getText().toString();
                try {
                    // The measurement object from the intent is changed in place, so the name and
                    // gender are stored together with the measurement fields.
                    profiledetails.put("name", name);
                    profiledetails.put("gender", gender);
                    saveProfile(profiledetails);

                    Intent intent = new Intent(CreateProfile.this, ProfileList.class);
                    // Clearing the task means Back cannot return to this unsaved screen after the
                    // contact is saved.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra(AppKeys.EXTRA_GENDER, gender);
                    startActivity(intent);
                    finish();
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            } else {
                Toast.makeText(getApplicationContext(), "Please enter name", Toast.LENGTH_SHORT).show();
            }
        } else if (view == closeButton) {
            // Closing discards the measurement and starts over, again with a cleared task.
            Intent intent = new Intent(CreateProfile.this, StartMeasurment.class);
            intent.putExtra(AppKeys.EXTRA_GENDER, gender);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_profile);
        gender = getIntent().getStringExtra(AppKeys.EXTRA_GENDER);
        try {
            // If the extra fails to parse, the stack trace is printed and profiledetails stays
            // null.
            profiledetails = new JSONObject(getIntent().getStringExtra("profiledetails"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        initViews();
    }

}
