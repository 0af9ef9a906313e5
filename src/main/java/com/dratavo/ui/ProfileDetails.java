/*
 * Read-only detail screen for one saved contact, passed as the Serializable extra "contact". The
 * contact's own gender, not an intent extra, chooses the drawables. The screen shows the name, the
 * ID and the left foot's length and width in centimetres with one decimal. A click on the close
 * button finishes the screen.
 */
package com.dratavo.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratavo.R;
import com.dratavo.model.Contact;
import com.dratavo.utils.TouchHighlighter;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class ProfileDetails extends AppCompatActivity implements View.OnClickListener {
    ImageView closeButton, footImage;
    TextView nameText, footIdText, lengthText;
    Contact contact;
    private String gender;

    /**
     * Needs contact and gender set first, which onCreate does before calling it.
     */
    private void initViews() {
        nameText = (TextView) findViewById(R.id.txt_name);
        footIdText = (TextView) findViewById(R.id.txt_footid);
        lengthText = (TextView) findViewById(R.id.txt_length);
        closeButton = (ImageView) findViewById(R.id.img_close);
        closeButton.setOnTouchListener(new TouchHighlighter(closeButton));
        footImage = (ImageView) findViewById(R.id.imageView);
        if (gender.equalsIgnoreCase(AppKeys.GENDER_MALE)) {
            closeButton.setImageResource(R.drawable.closebutton_male);
            footImage.setImageResource(R.drawable.foot_male);
        } else {
            closeButton.setImageResource(R.drawable.closebutton_female);
            footImage.setImageResource(R.drawable.foot_female);
        }

        closeButton.setOnClickListener(this);

        nameText.setText(contact.name);
        footIdText.setText(getString(R.string.FootIDLabel) + contact.dratavoId);

        // A fixed '.' separator keeps the formatted text readable by Double.parseDouble whatever
        // the device locale is.
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
        otherSymbols.setDecimalSeparator('.');
        otherSymbols.setGroupingSeparator(',');
        DecimalFormat decimalFormat = new DecimalFormat("##0.0", otherSymbols);

        // sizes are divided by 10 and shown in cm with one decimal
        double leftLength = Double.parseDouble(decimalFormat.format(Double.parseDouble(contact.leftFootLength) / 10));
        // For example, a leftFootWidth of "98" shows as 9.8 cm. A string that is not a number
        // makes parseDouble throw NumberFormatException, which is not caught here.
        double leftWidth = Double.parseDouble(decimalFormat.format(Double.parseDouble(contact.leftFootWidth) / 10));

        lengthText.setText(getResources().getString(R.string.LengthLabel) + " " + leftLength + "cm | " + getResources().getString(R.string.WidthLabel) + " " + leftWidth + "cm");
    }

    @Override
    public void onClick(View v) {
        // Only the close button registers this listener, so every click that reaches here closes
        // the screen.
        finish();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_details);
        contact = (Contact) this.getIntent().getSerializableExtra("contact");
        // The theme colours follow the stored contact's gender, not the gender the user picked at
        // start-up.
        gender = contact.gender;
        initViews();
    }
}
