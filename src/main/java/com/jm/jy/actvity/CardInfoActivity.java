/*
 * Shows a contact's name and number from the intent extras and dials the number through
 * LinphoneHelper.call when the call button is tapped, passing the button view and the name along.
 */
package com.jm.jy.actvity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jm.jy.R;
import com.jm.jy.base.NtsBaseActivity;
import com.jm.jy.module.LinphoneHelper;

/**
 * A contact (extras "phone_name", "phone_number") with a button that calls it the way the call
 * setting says.
 */
public class CardInfoActivity extends NtsBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cardinfo);
        Back_Finsh();
        SetMidTitle("联系人详情");
        // Final so the click listener can read them.
        final String name = getIntent().getStringExtra("phone_name");
        final String number = getIntent().getStringExtra("phone_number");
        ((TextView) findViewById(R.id.contact_name)).setText(name);
        ((TextView) findViewById(R.id.contact_phone)).setText(number);
        findViewById(R.id.bt_call).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A missing or empty number makes the tap do nothing instead of calling
                // LinphoneHelper.
                if (number != null && number.length() > 0) {
                    LinphoneHelper.call(v, number, name);
                }
            }
        });
    }
}
