/*
 * Keeps a P2P conversation that has several candidate user ids pointed at one current target,
 * stored in the inherited targetId field that the base class sends to. The constructor seeds the
 * target from the last entry of the model's user id list. setTargetId accepts a requested id whose
 * contact status is 0; otherwise it falls back to another member, then a message author, with
 * status 0, and finally to the conversation id. After the base fetch, fetchMessage moves the
 * latest incoming author to the end of the model's user id list and may switch the target to that
 * author.
 */
package com.alibaba.mobileim.lib.presenter.conversation;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.message.ChannelMessage;
import com.alibaba.mobileim.channel.util.IdUtils;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.lib.model.conversation.ConversationModel;
import com.alibaba.mobileim.lib.presenter.account.Account;
import com.alibaba.mobileim.lib.presenter.contact.IIMContact;

public class MultiTargetP2PPresenter extends P2PConversationPresenter implements MultiTargetConversationContext {

  /**
   * Set by overrideTargetId when the target is forced to an id other than the conversation id.
   */
  private boolean targetOverridden;

  public MultiTargetP2PPresenter(Account account, ConversationUi.Listener uiListener, ConversationModel conversationModel, Context context) {
    super(account, uiListener, conversationModel, context);
    final String[] userIds = conversationModel.getUserIds();
    if (userIds != null && userIds.length > 0) {
      // The last entry is used because fetchMessage keeps the most recent incoming author at the
      // end of the list.
      setTargetId(userIds[userIds.length - 1]);
    }
  }

  @Override
  public void setTargetId(String toSetTargetID) {
    // Empty ids and this account's own id are ignored, leaving the current target unchanged.
    if (TextUtils.isEmpty(toSetTargetID)
        || TextUtils.equals(toSetTargetID, conversationContext.getUserId())) {
      return;
    }
    final IIMContact targetContact = contactManager.findContact(toSetTargetID);
    // A requested contact with status 0 is used directly; an unknown contact or any other status
    // goes to the fallbacks below.
    if (targetContact != null && targetContact.getOnlineStatus() == 0) {
      setTargetIdInternal(toSetTargetID);
      return;
    }
    // otherwise pick another member whose online status is 0
    boolean changeToOnline = false;
    final String[] userIds = conversationModel.getUserIds();
    if (userIds != null) {
      // Scans from the end so the most recently moved member wins; the requested id is skipped
      // because it already failed, and the conversation id is skipped because it is the last
      // resort.
      for (int i = userIds.length - 1; i >= 0; i--) {
        String id = userIds[i];
        if (TextUtils.equals(toSetTargetID, id) || TextUtils.equals(conversationModel.getConversationId(), id)) {
          continue;
        }
        final IIMContact contact = contactManager.findContact(id);
        if (contact == null || contact.getOnlineStatus() != 0) {
          continue;
        }
        setTargetIdInternal(id);
        changeToOnline = true;
        break;
      }
    }
    if (!changeToOnline) {
      // Second fallback: the first author in holder order who is not this account, the requested
      // id or the conversation id, and whose contact has status 0.
      for (YWMessage ywMessage : messageHolder.getMessages()) {
        ChannelMessage channelMsg = (ChannelMessage) ywMessage;
        String authorId = channelMsg.getAuthorId();
        if (IdUtils.isSameId(authorId, conversationContext.getUserId())
            || TextUtils.equals(authorId, toSetTargetID)
            || TextUtils.equals(authorId, conversationModel.getConversationId())) {
          continue;
        }
        IIMContact author = contactManager.findContact(authorId);
        if (author == null
            || author.getOnlineStatus() != 0) {
          continue;
        }
        setTargetIdInternal(authorId);
        changeToOnline = true;
        break;
      }
    }
    if (!changeToOnline) {
      // Last resort when no member or author qualified.
      setTargetIdInternal(conversationModel.getConversationId());
    }
  }

  /**
   * Writes the field directly, without the checks and fallbacks of setTargetId.
   */
  private void setTargetIdInternal(String toSetTargetID) {
    targetId = toSetTargetID;
  }

  @Override
  protected ChannelMessage fetchMessage(int conversationNewState, boolean needLoadContact,
      int limit, int needLoadMoreMinCnt) {
    final ChannelMessage result = super.fetchMessage(conversationNewState, needLoadContact, limit, needLoadMoreMinCnt);
    // dynamically update target id if needed
    final ChannelMessage lastMessage = (ChannelMessage) messageHolder.getLatestMessage();
    // Only a latest message written by someone other than this account updates the list and the
    // target.
    if (lastMessage != null && !IdUtils.isSameId(conversationContext.getUserId(), lastMessage.getAuthorId())) {
      String authorId = lastMessage.getAuthorId();
      String[] userIds = conversationModel.getUserIds();
      if (userIds == null || userIds.length == 0) {
        userIds = new String[] { authorId };
        conversationModel.setUserIds(userIds);
      } else if (!TextUtils.equals(userIds[userIds.length - 1], authorId)) {
        boolean exist = false;
        // Shifts every entry after the author's position one step left and puts the author last;
        // for [a, b, c] with author a this yields [b, c, a]. If the author is absent, the array is
        // left unchanged by this loop.
        for (int i = 0, count = userIds.length; i < count; i++) {
          String id = userIds[i];
          if (!exist && TextUtils.equals(id, authorId)) {
            exist = true;
          }
          if (exist) {
            if (i + 1 < count) {
              userIds[i] = userIds[i + 1];
            } else {
              userIds[i] = authorId;
            }
          }
        }
        // An author not yet in the list is appended, e.g. [a, b] with author d becomes [a, b, d].
        if (!exist) {
          String[] newValue = new String[userIds.length + 1];
          newValue[userIds.length] = authorId;
          for (int i = 0; i < userIds.length; i++) {
            newValue[i] = userIds[i];
          }
          conversationModel.setUserIds(newValue);
        } else {
          conversationModel.setUserIds(userIds);
        }
      }
      // The target follows the author only when contacts were requested and the new state is
      // positive.
      if (needLoadContact && conversationNewState > 0 && !TextUtils.equals(authorId, conversationContext.getUserId())) {
        setTargetIdInternal(authorId);
      }
    }
    return result;
  }

  @Override
  public boolean isP2P() {
    return true;
  }

  /**
   * Sets the target without the checks of setTargetId; the flag stays unset when the id equals the
   * conversation id.
   */
  protected void overrideTargetId(String userid) {
    targetId = userid;
    if (!TextUtils.equals(conversationModel.getConversationId(), userid)) {
      targetOverridden = true;
    }
  }
}
