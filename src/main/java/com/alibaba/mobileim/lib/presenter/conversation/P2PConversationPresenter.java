/*
 * Handles outgoing messages for a one-to-one conversation, choosing the path by subtype and send
 * state before handing the message to the message sender addressed to targetId. Some subtypes are
 * only stored locally. Messages already sent, and those whose conversation contact is blocked or
 * unknown, fail through the callback with a code. Other messages go through the base sendMessage
 * and then the network send. Peer typing is shown through the message holder and cleared by a
 * runnable posted 30 seconds later, and a wrapped send callback reports that input has stopped on
 * the first progress of text-like messages.
 */
package com.alibaba.mobileim.lib.presenter.conversation;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.ChannelManager2;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.callback.ChannelResult;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.exception.WXRuntimeException;
import com.alibaba.mobileim.channel.message.ChannelMessage;
import com.alibaba.mobileim.channel.util.ChannelTraceLogger;
import com.alibaba.mobileim.channel.util.IdUtils;
import com.alibaba.mobileim.contact.Contact;
import com.alibaba.mobileim.contact.ContactManager;
import com.alibaba.mobileim.contact.YWAppContactImpl;
import com.alibaba.mobileim.conversation.ContactConversation;
import com.alibaba.mobileim.conversation.ContactProvider;
import com.alibaba.mobileim.conversation.ConversationListener2;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageType;
import com.alibaba.mobileim.lib.model.conversation.ConversationModel;
import com.alibaba.mobileim.lib.model.message.Message;
import com.alibaba.mobileim.lib.presenter.account.Account;
import com.alibaba.mobileim.lib.presenter.contact.ContactListener;
import com.alibaba.mobileim.lib.presenter.contact.IIMContact;
import com.alibaba.mobileim.log.Log2;
import com.alibaba.mobileim.utility.AccountStore;
import com.alibaba.mobileim.utility.AppKeyLookup;

public class P2PConversationPresenter extends BaseConversationPresenter implements P2PConversationContext {

  /**
   * Id that outgoing messages and input states are addressed to; it starts as the conversation id
   * and subclasses may replace it through setTargetId.
   */
  protected String targetId;

  /**
   * Posted by updateTypingState with a 30 second delay, so the typing display clears on its own if
   * no stop state arrives; it also notifies listeners with state 0.
   */
  private Runnable stopTypingRunnable = new Runnable() {

    @Override
    public void run() {
      messageHolder.clearTyping();
      for (ConversationListener2 listener: listeners) {
        listener.onTypingStateChanged((byte) 0);
      }
    }
  };

  public P2PConversationPresenter(Account account, ConversationUi.Listener uiListener, ConversationModel conversationModel, Context context) {
    super(account, uiListener, conversationModel, context);
    targetId = conversationModel.getConversationId();
    // Registration runs later on the handler's thread; each time contacts load, contactId is reset
    // to empty.
    handler.post(new Runnable() {
      @Override
      public void run() {
        contactManager.addListener(new ContactListener() {

          @Override
          public void onContactLoaded(int status) {
            contactId = "";
          }

        });
      }
    });
  }

  @Override
  public void sendMessage(final YWMessage p2pMessage, long timeOut, final ChannelResult callback) {
    if (p2pMessage != null && p2pMessage.getMessageBody() != null) {
      Log2.debug("im@msgsend", "[MsgSend-sendMessage]sendP2PMessage content=" + p2pMessage.getMessageBody().getContent());
    }
    // Subtype 67 skips every check below and is sent through the overload that takes no target id.
    if (p2pMessage.getSubType() == 67) {
      Log2.debug("im@msgsend", "[MsgSend-sendMessage]sendP2PMessage content=" + p2pMessage.getMessageBody().getContent());
      messageSender.send(conversationContext.getAccount(), p2pMessage, timeOut, callback);
    } else {
      // For subtype -4 the extra data holds an Integer code. If it is null, the method returns
      // silently. Code 1 replaces the earlier -4 message, saves this one, copies its author id,
      // author name, built content and time into the model, and then continues to send. Code 2
      // only adds the message to the holder.
      if (p2pMessage.getSubType() == -4) {
        Object messageCode = p2pMessage.getMessageBody().getExtraData();
        if (messageCode == null) {
          return;
        }
        int code = (Integer) messageCode;
        if (code == 1) {
          YWMessage removeMsg = null;
          // Only the first earlier message of subtype -4 is removed, so at most one is replaced
          // per send.
          for (YWMessage msg : messageHolder.getMessages()) {
            if (msg.getSubType() == -4) {
              removeMsg = msg;
              break;
            }
          }
          if (removeMsg != null) {
            messageHolder.removeMessage((ChannelMessage) removeMsg, false);
          }
          persistMessage(p2pMessage);
          messageHolder.addMessage(p2pMessage, false);
          conversationModel.setDraft(p2pMessage.getAuthorUserId());
          conversationModel.setSubtitle(p2pMessage.getAuthorUserName());
          String content = AppKeyLookup.buildContent(p2pMessage, conversationContext.getUserId(), this.getAppKey());
          conversationModel.setContent(content);
          conversationModel.setMessageTime(p2pMessage.getTime());
        } else if (code == 2) {
          messageHolder.addMessage(p2pMessage, true);
          return;
        }
      }

      // A message already marked sent is not sent again; the callback, if any, gets code 100.
      if (p2pMessage.getHasSend() == YWMessageType.SendState.sended) {
        Log2.info("im@msgsend", "[MsgSend-sendMessage]\u6d88\u606f\u5df2\u7ecf\u53d1\u9001\u8fc7");
        Log2.debug("im@msgsend", "[MsgSend-sendMessage]msg has send!");
        if (callback != null) {
          callback.onFailure(100, "");
        }
      } else {
        String cId = conversationModel.getConversationId();
        // The block check uses the conversation id rather than targetId; an unknown contact is
        // refused the same way as a blocked one, with code 101.
        IIMContact conversationContact = contactManager.findContact(cId);
        // 阻止如果是黑名单用户，则无法发送消息
        if (conversationContact == null || conversationContact.isBlocked()) {
          Log2.debug("im@msgsend", "[MsgSend-sendMessage]send msg targetId in backlist or contact is equal null ");
          if (callback != null) {
            Log2.info("im@msgsend", "[MsgSend-sendMessage]\u53d1\u9001\u6d88\u606f\u5931\u8d25\uff1a\u53d1\u9001\u7684\u6d88\u606f\u5bf9\u8c61\u4e3a\u9ed1\u540d\u5355\u5bf9\u8c61");
            callback.onFailure(101, "");
          }
          return;
        }

        // 这两种子类型只加入本地消息列表，不发送给服务器端
        if (p2pMessage.getSubType() == 56 ||
            p2pMessage.getSubType() == 57) {
          messageHolder.addMessage(p2pMessage, true);
          return;
        }

        // The base send runs before the target check, so it has already run when an empty target
        // fails below.
        super.sendMessage(p2pMessage, timeOut, callback);

        // With no target, the message is reset to init, failed with 103 and saved, but only when a
        // callback is given; debug builds then throw.
        if (TextUtils.isEmpty(targetId)) {
          Log2.debug("im@msgsend", "[MsgSend-sendMessage]send msg targetId is null");
          if (callback != null) {
            // 没有targetId时，不会发送消息给服务器，直接call fail
            Message message = (Message) p2pMessage;
            message.setHasSend(YWMessageType.SendState.init);
            Log2.info("im@msgsend", "[MsgSend-sendMessage]\u53d1\u9001\u6d88\u606f\u5931\u8d25\uff1a\u65e0\u6548\u7684\u6d88\u606f\uff0c\u53ea\u663e\u793a\u4e0d\u53d1\u9001");
            callback.onFailure(103, "");
            saveMessage(message);
          }
          if (IMChannel.isDebug) {
            throw new WXRuntimeException("mTarget id is empty");
          }
        } else {
          Log2.info("im@msgsend", "[MsgSend-sendMessage]\u6d88\u606f\u53d1\u9001\u4e2d");
          // The id is normalised first, and the callback is wrapped so the first progress report
          // can also stop the input state.
          String id = ensureP2PUserId(targetId);
          Log2.debug("im@msgsend", "[MsgSend-sendMessage]check targetId =" + id);
          ChannelResult channelResult = new P2PSendCallback(p2pMessage, callback);
          messageSender.send(conversationContext.getAccount(), id, p2pMessage, timeOut, channelResult);
        }

      }
    }

  }

  @Override
  public void sendInputState(final WXType.WXInpuState state) {
    // Uses the same normalised targetId that messages are sent to.
    ChannelManager2.getInstance().sendInputState(conversationContext.getAccount(), null, state, ensureP2PUserId(targetId), 10);
  }

  /**
   * Returns empty, prefixed and numeric ids unchanged. Any other non-empty id throws in debug
   * builds; otherwise it is logged and given the fixed prefix.
   */
  private String ensureP2PUserId(String userid) {
    // 既不带前缀也不是数字的id补上默认前缀
    if (!TextUtils.isEmpty(userid) && !IdUtils.isPrefixedId(userid) && !IdUtils.isNumericId(userid)) {
      if (IMChannel.isDebug) {
        throw new WXRuntimeException("incorrect conversationId");
      }
      ChannelTraceLogger.log(2, "P2PConversation", "userid:" + userid);
      userid = "cnhhupan" + userid;
    }
    return userid;
  }

  /**
   * State 0 cancels the pending auto-clear and clears typing at once; any other state shows the
   * contact for userId and schedules the clear 30 seconds later.
   */
  protected void updateTypingState(byte state, String userId) {
    if (state == 0) {
      handler.removeCallbacks(stopTypingRunnable);
      messageHolder.clearTyping();
    } else {
      messageHolder.setContact(contactManager.findContact(userId));
      handler.postDelayed(stopTypingRunnable, 30 * 1000);
    }
    if (listeners != null) {
      for (ConversationListener2 listener: listeners) {
        listener.onTypingStateChanged(state);
      }
    }
  }

  @Override
  public boolean isP2P() {
    return conversationModel.getType() == YWConversationType.P2P;
  }

  protected void setTargetId(String targetId) {
    this.targetId = targetId;
  }

  /**
   * Returns the conversation id, not the targetId field used for sending.
   */
  @Override
  public String getTargetId() {
    return conversationModel.getConversationId();
  }

  /**
   * The argument must be a Message, since it is cast before saving.
   */
  public void persistMessage(YWMessage p2pMessage) {
    saveMessage((Message) p2pMessage);
  }

  /**
   * Wraps the caller's callback so the first progress call of a send with subtype 0, 1, 2 or 4
   * sends inputStop. The flag stops later progress calls from repeating it, and progress is always
   * passed on.
   */
  private class P2PSendCallback extends BaseSendCallback {
    private boolean inputStopped;

    protected P2PSendCallback(YWMessage p2pMessage, ChannelResult callback) {
      super(p2pMessage, callback);
    }

    @Override
    public void onProgress(int progress) {
      if (!inputStopped) {
        if (message.getSubType() == 0 ||
            message.getSubType() == 2 ||
            message.getSubType() == 1 ||
            message.getSubType() == 4) {
          sendInputState(WXType.WXInpuState.inputStop);
        }
        inputStopped = true;
      }
      super.onProgress(progress);
    }
  }

  @Override
  public ContactProvider createContactProvider() {
    // The contact is looked up once and then cached. The conversation id is split into an
    // 8-character prefix, used to find the account key, and the remaining user id.
    return new ContactConversation() {
      private YWAppContactImpl contact;

      @Override
      public Contact getContact() {
        if (contact == null) {
          String cId = conversationModel.getConversationId();
          String prefix = cId.substring(0, 8);
          contact = (YWAppContactImpl) ContactManager.getContact(cId.substring(8), AccountStore.getAccountKey(prefix));
          contact.setPrefix(prefix);
        }
        return contact;

      }

    };
  }
}
