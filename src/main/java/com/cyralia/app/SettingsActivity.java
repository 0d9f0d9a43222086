/*
 * Settings screen that fetches setup data from the server on creation and uses it to bind three
 * link buttons and two info texts. Submitting an activation code sends it with the device id. On
 * success it fetches the setup data again, so the info text reflects the new activation state. The
 * back button finishes the screen, and the privacy entry opens the policy page in a browser.
 * Server responses arrive through NetworkUtils callbacks that update views held in fields.
 */
package com.cyralia.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

public class SettingsActivity extends BaseActivity {
    /**
     * These views are kept as fields because the network callbacks update them after onCreate
     * returns.
     */
    TextView activeInfoMsgTextView;
    TextView bottomTip;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        View btnBack = findViewById(R.id.setupBtnBack);
        btnBack.setOnClickListener(view -> finish());

        activeInfoMsgTextView = findViewById(R.id.activeInfoMsg);

        View btnActivate = findViewById(R.id.btnActivate);
        btnActivate.setOnClickListener(view -> activateDevice());
        bottomTip = findViewById(R.id.bottomTip);

        View privacyPolicy = findViewById(R.id.privacyPolicy);
        privacyPolicy.setOnClickListener(view -> readPrivacyPolicy());

        // Until this request succeeds, the three link buttons have no click handler and do
        // nothing.
        getSetupInfo();
    }

    private void readPrivacyPolicy() {

        try {
            Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse("http://app.example/ysxy.html"));
            startActivity(in);
        } catch (Exception e) {
            Toast.makeText(this, "未找到可用的浏览器", Toast.LENGTH_SHORT).show();
        }
    }

    private void showToast(String message) {
        Toast.makeText(SettingsActivity.this, message, Toast.LENGTH_SHORT).show();
    }
    private void getSetupInfo() {
        // The setup request carries no parameters.
        Map<String, Object> map = new HashMap<>();
        NetworkUtils.getSetupInfo(map, new NetworkUtils.NetworkCallback<ApiResponse<VideoSetupInfoEntity>>() {
            @Override
            public void onSuccess(ApiResponse<VideoSetupInfoEntity> response) {
                // A code of 0 counts as success. Any other code shows the server's msg text
                // instead of changing the views.
                if (response.getCode() == 0) {
                    VideoSetupInfoEntity data = response.getData();
                    setupUrlButton(R.id.btnUrl1, data.getVideoCooperateUrl()); // 合作链接
                    setupUrlButton(R.id.btnUrl2, data.getVideoAppUpdateUrl()); // APP更新
                    setupUrlButton(R.id.btnUrl3, data.getVideoActiveCodeUrl()); // 获取激活码

                    // 更新激活信息
                    activeInfoMsgTextView.setText(data.getVideoNumMsg());
                    bottomTip.setText(data.getVideoBottomTip());
                } else {
                    showToast(response.getMsg());
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                // Transport or parse failures get one generic message, whatever the cause.
                showToast("数据请求异常！请稍后再试");
            }
        });
    }

    /**
     * The handler captures the URL at bind time. A later refresh rebinds the button, which
     * replaces the previous handler.
     */
    private void setupUrlButton(int buttonId, String url) {
        View button = findViewById(buttonId);
        button.setOnClickListener(view -> openUrlInBrowser(url));
    }

    /**
     * The URL is parsed exactly as the server sent it. If no activity can open it, the exception
     * is caught and a toast is shown.
     */
    private void openUrlInBrowser(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(this, "无法打开链接", Toast.LENGTH_SHORT).show();
        }
    }

    private void activateDevice() {
        EditText etActivationCode = findViewById(R.id.etActivationCode);
        // The code is sent exactly as typed, untrimmed. Empty input is still submitted and left
        // for the server to reject.
        String activationCode = etActivationCode.getText().toString();
        Map<String, Object> map = new HashMap<>();
        map.put("deviceId", IdManager.getInstance().getDeviceId());
        map.put("activeCode", activationCode);
        NetworkUtils.activateDevice(map, new NetworkUtils.NetworkCallback<ApiResponse<Object>>() {
            @Override
            public void onSuccess(ApiResponse<Object> response) {
                if (response.getCode() == 0) {
                    showToast("激活成功");
                    // Reloading setup data after activation refreshes the texts without the user
                    // reopening the screen.
                    getSetupInfo();
                } else {
                    showToast(response.getMsg());
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                showToast("数据请求异常！请稍后再试");
            }
        });
    }
}
