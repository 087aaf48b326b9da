/*
 * Shows the licence or the policy text in a QKAlertDialog with a localized title. Its single OK
 * button has no listener, so it only dismisses the dialog. Both texts are fixed strings held in
 * this class, not resources.
 */
package com.dalrira.position.crossing;

import android.content.Context;

import com.dalrira.android.app.QKAlertDialog;

/**
 * The notice dialog's two links: type 0 shows the user licence, 1 the privacy policy, each in a
 * dialog under its title.
 */
public class UserLicenseAndPolicy {
    public static final int TYPE_LICENSE = 0;
    public static final int TYPE_POLICY = 1;

    private static final String LICENSE_TEXT =
            "位置穿越用于把本机的系统位置设为您选择的地点。您可以选择地点、开始或停止穿越；"
            + "穿越期间，系统与您选择的应用读到的是所选地点。请勿将本功能用于违反法律法规或他人权益的用途。";
    private static final String POLICY_TEXT =
            "位置穿越会联网获取景点列表和图片，并在本机保存您的穿越记录和所选的共享应用。"
            + "这些记录只保存在本机，您可以在历史记录中随时清空。";

    public static void viewLicenseOrPolicy(Context context, int type) {
        // Any type other than TYPE_LICENSE shows the policy, not only TYPE_POLICY.
        boolean license = type == TYPE_LICENSE;
        new QKAlertDialog.Builder(context)
                .setTitle(context.getString(license ? R.string.str_dialog_user_license_title
                        : R.string.str_dialog_privacy_policy_title))
                .setMessage(license ? LICENSE_TEXT : POLICY_TEXT)
                .setPositiveButton(context.getString(R.string.ok), null)
                .show();
    }
}
