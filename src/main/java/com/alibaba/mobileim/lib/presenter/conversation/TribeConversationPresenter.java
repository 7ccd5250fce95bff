/*
 * Handles a tribe conversation by building its own message holder for the tribe id, marked by
 * whether the tribe info reports itself available. Messages already sent are refused; others go to
 * the base sendMessage and then to the tribe id. Tribe information comes from the account's
 * TribeManager. The contact provider turns the conversation id into a tribe id and substitutes an
 * EmptyTribeInfo when no info is found. Input state is never sent, and dispatchToListeners passes
 * a method name only to listeners that implement TribeListener.
 */
package com.alibaba.mobileim.lib.presenter.conversation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.callback.ChannelResult;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.conversation.ContactProvider;
import com.alibaba.mobileim.conversation.ConversationListener2;
import com.alibaba.mobileim.conversation.TribeConversation;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageType;
import com.alibaba.mobileim.gingko.model.tribe.EmptyTribeInfo;
import com.alibaba.mobileim.gingko.model.tribe.TribeContact;
import com.alibaba.mobileim.gingko.model.tribe.TribeInfo;
import com.alibaba.mobileim.gingko.presenter.tribe.TribeManager;
import com.alibaba.mobileim.lib.model.conversation.ConversationModel;
import com.alibaba.mobileim.lib.presenter.account.Account;
import com.alibaba.mobileim.lib.presenter.message.MessageHolder;
import com.alibaba.mobileim.log.Log2;

public class TribeConversationPresenter extends BaseConversationPresenter implements TribeConversationContext {

  /**
   * Taken from the account in the constructor; it may be null, and each use checks for that.
   */
  private TribeManager tribeManager;

  protected TribeConversationPresenter(Account account, ConversationUi.Listener uiListener, ConversationModel conversationModel, Context context) {
    super(account, uiListener, conversationModel, context);
    tribeManager = account.getTribeManager();
    // Replaces the holder with one built for this tribe. tribeManager must be set before this line
    // because isTribeAvailable reads it; the last argument is true when the tribe is unavailable
    // or has no info.
    messageHolder = new MessageHolder(this.context, account, this.conversationModel.getConversationId(), this.conversationModel.getType(),
        this.conversationModel.getTribeId(), !isTribeAvailable());
    messageHolder.setListener(tribeListener);
    new Handler(Looper.getMainLooper());
  }

  @Override
  public void sendMessage(final YWMessage tribeMessage, long timeOut, final ChannelResult callback) {
    YWMessageType.SendState sendState = tribeMessage.getHasSend();
    // Already sent messages fail with code 100, but only when a callback is present; the tribe
    // send below receives no timeout, unlike the base call.
    if (sendState == YWMessageType.SendState.sended) {
      if (callback != null) {
        Log2.info("im@msgsend", "[MsgSend-sendMessage]\u7fa4\u804a\u6d88\u606f\u5df2\u7ecf\u53d1\u9001\u8fc7");
        callback.onFailure(100, "");
      }
    } else {
      if (tribeMessage != null && tribeMessage.getMessageBody() != null) {
        Log2.debug("im@msgsend", "[MsgSend-sendMessage]sendTribeMessage content=" + tribeMessage.getMessageBody().getContent() + " tribeId=" + conversationModel.getTribeId());
      }
      super.sendMessage(tribeMessage, timeOut, callback);
      Log2.info("im@msgsend", "[MsgSend-sendMessage]\u53d1\u9001\u7fa4\u804a\u6d88\u606f\u4e2d ");
      messageSender.send(conversationContext.getAccount(), conversationModel.getTribeId(), tribeMessage, new BaseSendCallback(tribeMessage, callback));

    }

  }

  @Override
  public long getTribeId() {
    return conversationModel.getTribeId();
  }

  @Override
  public void sendInputState(final WXType.WXInpuState state) {
    // do nothing
  }

  public boolean isTribeAvailable() {
    boolean result = false;
    // Defaults to false when there is no manager or no stored info for the tribe id.
    if (tribeManager != null) {
      TribeInfo tribeInfo = tribeManager.getTribeInfo(getTribeId());
      if (tribeInfo != null) {
        result = tribeInfo.isAvailable();
      }
    }
    return result;
  }

  /**
   * Returns whether any listener implements TribeListener, so a caller can tell if the dispatch
   * reached one.
   */
  protected boolean dispatchToListeners(final String method) {
    boolean hasTribeListener = false;
    for (ConversationListener2 listener: listeners) {
      if (listener instanceof TribeConversationContext.TribeListener) {
        hasTribeListener = true;
        TribeConversationContext.TribeListener tribeListener = (TribeConversationContext.TribeListener) listener;
        tribeListener.onDispatch(method);
      }
    }
    return hasTribeListener;
  }



  @Override
  public ContactProvider createContactProvider() {
    return new TribeConversation() {
      @Override
      public TribeContact getContact() {
        // Removes the text "tribe" from the conversation id; if the rest is all digits it is
        // parsed as the tribe id, e.g. "tribe123" gives 123.
        String cId = conversationModel.getConversationId();
        String content = cId.replace("tribe", "");
        TribeInfo conversationContact = null;
        long tribeId = 0;
        if (TextUtils.isDigitsOnly(content)) {
          tribeId = Long.valueOf(content);
          if (tribeManager != null) {
            conversationContact = tribeManager.getTribeInfo(tribeId);
          }
        }

        // Never returns null: missing info becomes an EmptyTribeInfo carrying the parsed id, or 0
        // when no id was parsed.
        if (conversationContact == null) {
          EmptyTribeInfo empty = new EmptyTribeInfo();
          empty.setTribeId(tribeId);
          conversationContact = empty;
        }
        return conversationContact;
      }

    };
  }
}
