/*
 * Wraps a ChannelResult. A successful result whose first element is a non-empty List triggers a
 * fetch of the latest conversation messages through the account's conversation manager, and that
 * fetch's outcome, not the original result, reaches the wrapped callback. Any other success is
 * forwarded unchanged, failures are forwarded directly, and the outer call's progress is not
 * forwarded.
 */
package com.alibaba.mobileim.lib.presenter.conversation;

import com.alibaba.mobileim.channel.callback.ChannelResult;
import com.alibaba.mobileim.channel.util.LogUtil;
import com.alibaba.mobileim.lib.presenter.account.Account;

import java.util.List;

public class PresenterResultCallback implements ChannelResult {
  ChannelResult callback;
  Account presenterContext;
  String tag = PresenterResultCallback.class.getSimpleName();
  public PresenterResultCallback(ChannelResult callback, Account presenterContext) {
    this.callback = callback;
    this.presenterContext = presenterContext;
  }

  @Override
  public void onSuccess(Object... result) {
    LogUtil.info(tag, "PresenterResultCallBack\u6210\u529f");
    if (result != null && result.length > 0) {
      // result[0] must be a List here. A non-empty list replaces the outcome with that of the
      // follow-up request, whose progress, unlike the outer call's, is forwarded.
      List list = (List) result[0];
      if (list != null && list.size() > 0) {
        presenterContext.getConversationManager().getLatestConversationMessages(new ChannelResult() {

          @Override
          public void onSuccess(Object... result) {
            LogUtil.info(tag, "getLatestConversationMessages\u6210\u529f");
            callback.onSuccess(result);
          }

          @Override
          public void onProgress(int progress) {
            callback.onProgress(progress);
          }

          @Override
          public void onFailure(int code, String info) {
            LogUtil.info(tag, "getLatestConversationMessages\u5931\u8d25");
            callback.onFailure(code, info);
          }

        });
      } else {
        LogUtil.info(tag, "getLatestConversationMessages\u6210\u529f");
        callback.onSuccess(result);
      }
    } else {
      LogUtil.info(tag, "getLatestConversationMessages\u6210\u529f");
      callback.onSuccess(result);
    }
  }

  @Override
  public void onProgress(int progress) {

  }

  @Override
  public void onFailure(int code, String info) {
    LogUtil.info(tag, "PresenterResultCallBack\u5931\u8d25");
    callback.onFailure(code, info);
  }

}
