/*
 * Shows a one-time privacy consent dialog, keyed on a boolean flag in the "AppPreferences" shared
 * preferences. If the flag is unset, showDialog builds a dialog that cannot be cancelled and
 * attaches its button handlers once it is shown. If the flag is already set, it goes straight to
 * the host activity's permission request. Agreeing stores the flag and then requests permissions,
 * and declining finishes the host activity. The neutral button opens the policy page in a browser
 * and leaves the dialog open, so the user still has to choose.
 */
package com.cyralia.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.Button;
import android.widget.Toast;

public class PrivacyAgreementDialog {

    private Context context;
    /**
     * The same preferences file is read in showDialog and written by the agree button, so a later
     * call sees the stored answer.
     */
    private SharedPreferences sharedPreferences;

    public PrivacyAgreementDialog(Context context) {
        this.context = context;
        this.sharedPreferences = context.getSharedPreferences("AppPreferences", Context.MODE_PRIVATE);
    }

    public void showDialog() {
        // 从SharedPreferences中读取隐私政策是否已接受的标志
        boolean isAccepted = sharedPreferences.getBoolean("PrivacyAgreementAccepted", false);

        if (!isAccepted) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("隐私政策");
            builder.setMessage("        请你务必审慎阅读、充分理解“隐私政策”各条款，包括但不限于：为了更好的向你提供服务，我们需要收集你的设备标识、操作日志等信息用于分析、优化应用性能。你可阅读《隐私政策》了解详细信息。如果你同意，请点击下面按钮开始接受我们的服务。");

            // 设置按钮
            builder.setNegativeButton("不同意", null);
            // Null listeners here mean no handler is passed in at build time. The real click
            // handlers are set on the Button views after the dialog is shown, which stops a click
            // from dismissing the dialog automatically.
            builder.setNeutralButton("查看隐私政策", null);
            builder.setPositiveButton("同意", null);

            final AlertDialog dialog = builder.create();
            // getButton only returns usable views once the dialog exists on screen, so the wiring
            // happens in the show listener.
            dialog.setOnShowListener(dialogInterface -> {
                Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                Button neutralButton = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
                Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);

                // Handlers are attached only if all three buttons were found.
                if (positiveButton != null && neutralButton != null && negativeButton != null) {
                    neutralButton.setOnClickListener(view -> openPrivacyAgreementUrl());

                    positiveButton.setOnClickListener(view -> {
                        // 保存用户接受隐私政策的状态
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putBoolean("PrivacyAgreementAccepted", true);
                        // apply() writes to disk in the background, but the new value is visible
                        // to reads at once.
                        editor.apply();

                        // 处理用户同意后的逻辑（例如，继续加载应用）
                        if (context instanceof MainActivity) {
                            ((MainActivity) context).requestPermissionsAfterAgreement(); // 调用权限请求方法
                        }
                        dialog.dismiss();
                    });

                    negativeButton.setOnClickListener(view -> {
                        // 处理用户不同意后的逻辑（例如，退出应用）
                        ((MainActivity) context).finish(); // 退出应用
                        dialog.dismiss();
                    });
                }
            });

            // Together with the replaced click handlers, this leaves agree or decline as the only
            // ways to close the dialog.
            dialog.setCancelable(false); // 用户必须点击按钮才能关闭对话框
            dialog.show();
        } else {
            // 如果用户已经接受过隐私政策，则直接请求权限
            ((MainActivity) context).requestPermissionsAfterAgreement();
        }
    }

    /**
     * If no app can handle the view intent, startActivity throws, and the exception is turned into
     * a short toast.
     */
    private void openPrivacyAgreementUrl() {
        // 打开《隐私政策》界面的逻辑
        try {
            Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse("http://app.example/ysxy.html"));
            context.startActivity(in);
        } catch (Exception e) {
            Toast.makeText(context, "未找到可用的浏览器", Toast.LENGTH_SHORT).show();
        }
    }
}
