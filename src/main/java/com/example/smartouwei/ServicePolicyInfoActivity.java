/*
 * Shows the service policy layout and closes when the left image in it is tapped.
 */
package com.example.smartouwei;

import android.os.Bundle;
import android.view.View;

import com.example.smartouwei.base.BaseActivity;

import gicisy.aromehomes.R;

public class ServicePolicyInfoActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_policy);
        findViewById(R.id.img_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Finishing returns to the screen below on the back stack, such as the personal
                // info screen that opens this one.
                ServicePolicyInfoActivity.this.finish();
            }
        });
    }
}
