/*
 * Offers the QQ customer-service chat through a fixed chat URI: if some app can resolve it, a
 * confirmation dialog opens it on request, and otherwise a toast asks the user to install QQ.
 */
package com.android.pba.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.android.pba.R;
import com.android.pba.dialog.TipBriefDialog;
import com.android.pba.module.analytics.ZhugeAnalytics;

public class QqServiceHelper {

    /**
     * Returns true only when the dialog is shown, and false for a null context or when no app
     * handles the URI. The chat starts only from the confirm button, which dismisses the dialog,
     * launches the intent and records an analytics event; cancel only dismisses.
     */
    public static boolean showQqService(final Context context) {
        if (context == null) {
            return false;
        }
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=123456789"));
        if (IntentUtil.canResolveIntent(context, intent)) {
            final TipBriefDialog dialog = new TipBriefDialog(context);
            dialog.getmContentTextView().setText("即将打开QQ客户端，我们会为您自动接通示例商城客服");
            dialog.getmCancleButton().setText("取消");
            dialog.getmSureButton().setText("打开QQ");
            dialog.getmCancleButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.getmSureButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    context.startActivity(intent);
                    ZhugeAnalytics.trackEvent(R.string.zhuge_kefu);
                }
            });
            dialog.show();
            return true;
        }
        ToastUtils.showShortToast("请先安装QQ, 我们的客服会以QQ反馈");
        return false;
    }
}
