/*
 * Launch screen: each onCreate sets the layout and makes the settings button open
 * SettingsActivity. It then hands the consent step to PrivacyAgreementDialog, and
 * requestPermissionsAfterAgreement initialises IdManager.
 */
package com.cyralia.app;

import android.content.Intent;
import android.os.Bundle;

/**
 * 启动界面：先征得用户对隐私政策的同意，再进入应用。
 */
public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        findViewById(R.id.btnSettings).setOnClickListener(view ->
                startActivity(new Intent(this, SettingsActivity.class)));

        new PrivacyAgreementDialog(this).showDialog();
    }

    /**
     * 用户同意隐私政策后调用。应用的功能不需要运行时权限，这里只初始化设备标识。
     */
    public void requestPermissionsAfterAgreement() {
        IdManager.getInstance().init(this);
    }
}
