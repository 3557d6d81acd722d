/*
 * Shows the app's version name in a text view and opens the service policy screen when the first
 * row is tapped.
 */
package com.example.smartouwei;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.example.smartouwei.base.BaseActivity;

import gicisy.aromehomes.R;

/*
个人信息类
 */
public class MySelfActivity extends BaseActivity {
    private TextView m_tvVersion;
    public static String getActivityName()
    {
        return "MySelfActivity";
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myself);
        Log.e("onCreate", "创建：" + getActivityName());
        String s =getVersion(this);

        m_tvVersion = (TextView)findViewById(R.id.tvVersion);
        // The label is the string resource, then the version, then a closing parenthesis; for
        // version 1.2 it ends in "1.2)".
        m_tvVersion.setText(getString(R.string.banben_xinxi)+s+")");
        findViewById(R.id.rlOne).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MySelfActivity.this, ServicePolicyInfoActivity.class));
            }
        });
    }

    /**
     *获取版本号
     */
    public static String getVersion(Context context) {
        // Returns "0.0" when the package lookup throws. Otherwise it returns the versionName from
        // this app's own package info, fetched with flags 0.
        String version = "0.0";
        PackageInfo info = null;
        try {
            info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }
}
