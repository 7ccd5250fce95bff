package com.alibaba.mobileim.kit.chat.base;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.mobileim.WXAPI;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.util.LogUtil;
import com.alibaba.mobileim.contact.ContactProfileCallback;
import com.alibaba.mobileim.contact.CrossContactProfileCallback;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.conversation.ContactConversation;
import com.alibaba.mobileim.conversation.ConversationListener2;
import com.alibaba.mobileim.conversation.Conversation;
import com.alibaba.mobileim.conversation.TribeConversation;
import com.alibaba.mobileim.conversation.UnreadCountListener;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.kit.chat.view.ChatContext;
import com.alibaba.mobileim.kit.chat.view.ChatWindow;
import com.alibaba.mobileim.lib.presenter.conversation.InputStateSender;
import com.alibaba.mobileim.utility.ResourceUtils;

import java.util.List;

public class ChatInputPresenter extends ChatPresenter {


    private boolean audioInputActive;
    private boolean pictureInputActive;
    private boolean textInputActive;
    private static final String TAG = ChatInputPresenter.class.getSimpleName();
    private boolean inputNameShown = false;
    private ChatWindow chatWindow;

    public ChatInputPresenter(Activity activity, Bundle bundle, View view, ChatWindow chatWindow) {
        super(activity, bundle, view, chatWindow);

        this.chatWindow = chatWindow;
    }

    @Override
    public void setTopConversation() {
        super.setTopConversation();

        refreshConversationName();
    }

    @Override
    public boolean initConversation() {
        if (!super.initConversation()) {
            return false;
        }

        chatWindow.cancelAnimation();
        refreshConversationName();
        return true;
    }

    @Override
    public List<YWMessage> startChat(ChatContext context) {
        if (conversation != null) {
            conversation.getListenerManager().addListener(inputStatusListener);
        }

        int unreadMsgCount = 0;
        if (conversationManager != null) {
            conversationManager.addTotalUnreadChangeListener(unreadListener);
            int count = conversationManager.getAllUnreadCount();

            unreadMsgCount = count - conversation.getUnreadCount();
        }

        chatWindow.setUnReadCount(unreadMsgCount);

        return super.startChat(context);
    }

    private void showInputStatus(final int type, final String key) {

        handler.post(new Runnable() {
            @Override
            public void run() {

                switch (type) {

                    case 1:
                        chatWindow.setConversationName(activity.getResources().getString(ResourceUtils.getIdentifier(activity, "string", "aliwx_sender_selecting_picture")));
                        break;
                    case 2:
                        chatWindow
                                .setConversationName(activity.getResources().getString(ResourceUtils.getIdentifier(activity, "string", "aliwx_sender_speaking")));
                        break;
                    case 0:
                        chatWindow.setConversationName(activity.getResources().getString(ResourceUtils.getIdentifier(activity, "string", "aliwx_sender_inputing")));
                        break;
                }

                if (!inputNameShown) {
                    chatView.scrollToPosition(messages.size());
                    inputNameShown = true;
                }
            }
        });
    }

    private void restoreConversationName() {

        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    refreshConversationName();

                    inputNameShown = false;
                }
            });
        }
    }

    private void refreshConversationName() {
        chatWindow.setConversationName(showPasswordDialog());
    }

    private UnreadCountListener unreadListener = new UnreadCountListener() {

        @Override
        public void onUnreadChange() {
            int unreadMsgCount = 0;
            if (conversationManager != null) {

                int count = conversationManager.getAllUnreadCount();
                unreadMsgCount = count - conversation.getUnreadCount();
            }

            chatWindow.setUnReadCount(unreadMsgCount);
        }
    };

    private ConversationListener2 inputStatusListener = new ConversationListener2() {
        @Override
        public void onUpdated() {
        }

        @Override
        public void onReceived() {
        }

        @Override
        public void onInputStatus(final byte inputStatus) {

            if (!ChatInputPresenter.this.activity.isFinishing()) {

                LogUtil.debug(TAG, "onInputStatus" + inputStatus);

                // 0 idle, 1 typing text, 2 speaking, 4 selecting a picture
                switch (inputStatus) {

                    case 4: {
                        showInputStatus(1, conversationId);
                        break;
                    }
                    case 2: {
                        showInputStatus(2, conversationId);
                        break;
                    }
                    case 0: {
                        restoreConversationName();

                        break;
                    }
                    case 1: {

                        showInputStatus(0, conversationId);

                        break;

                    }


                }

                if (adapter != null) {
                    adapter.notifyDataSetChangedWithAsyncLoad();
                }
            }
        }
    };

    public String showPasswordDialog() {
        if (!TextUtils.isEmpty(chatTitle)) {
            return chatTitle;
        }
        if (conversation == null) {
            return "";
        }
        YWConversationType cnvType = conversation.getConversationType();
        if (cnvType == YWConversationType.Tribe) {
            TribeConversation tribeConversation = (TribeConversation) conversation.getConversationBody();
            chatTitle = tribeConversation.getTribe().getTribeName();
        } else {
            ContactConversation cnv = (ContactConversation) conversation.getConversationBody();
            IYWContact contact = cnv.getContact();
            String user = contact.getUserId();
            String appkey = contact.getAppKey();

            chatTitle = user;
            CrossContactProfileCallback profileCallback = WXAPI.getInstance().getCrossContactProfileCallback();
            if (profileCallback != null) {
                IYWContact profileContact = profileCallback.getContactProfile(user, appkey);
                if (profileContact != null && !TextUtils.isEmpty(profileContact.getShowName())) {
                    chatTitle = profileContact.getShowName();
                    return chatTitle;
                }
            } else {
                ContactProfileCallback profile = WXAPI.getInstance().getContactProfileCallback();
                if (profile != null) {
                    IYWContact profileContact = profile.getContactProfile(user);
                    if (profileContact != null && !TextUtils.isEmpty(profileContact.getShowName())) {
                        chatTitle = profileContact.getShowName();
                        return chatTitle;
                    }
                }
            }

            IYWContact icontact = WXAPI.getInstance().getWXIMContact(user);
            if (icontact != null && !TextUtils.isEmpty(icontact.getShowName())) {
                chatTitle = icontact.getShowName();
            }
        }
        return chatTitle;
    }

    private Runnable resetTextInputRunnable = new Runnable() {
        @Override
        public void run() {
            textInputActive = false;
        }
    };

    private Runnable resetPictureInputRunnable = new Runnable() {
        @Override
        public void run() {
            pictureInputActive = false;
        }
    };

    // state: 0 text, 1 picture, 2 audio
    public void setInputState(int state) {
        if (!textInputActive && state == 0) {
            textInputActive = true;
            pictureInputActive = false;
            audioInputActive = false;

            handler.removeCallbacks(resetPictureInputRunnable);
            ((InputStateSender) conversation).sendInputStatus(WXType.WXInpuState.inputText);
            handler.postDelayed(resetTextInputRunnable, 30 * 1000);
        } else if (!pictureInputActive && state == 1) {
            pictureInputActive = true;
            audioInputActive = false;
            textInputActive = false;
            handler.removeCallbacks(resetTextInputRunnable);
            ((InputStateSender) conversation).sendInputStatus(WXType.WXInpuState.inputPicture);
            handler.postDelayed(resetPictureInputRunnable, 30 * 1000);
        } else if (!audioInputActive && state == 2) {
            audioInputActive = true;
            pictureInputActive = false;
            textInputActive = false;
            handler.removeCallbacks(resetTextInputRunnable);
            handler.removeCallbacks(resetPictureInputRunnable);
            ((InputStateSender) conversation).sendInputStatus(WXType.WXInpuState.inputAudio);
        }
        LogUtil.debug(TAG, "onPrepareMsg" + state);

    }

    public void onInputIdle(int state) {

    }

    @Override
    public void detachListeners() {
        super.detachListeners();
        if (conversationManager != null) {
            conversationManager.removeTotalUnreadChangeListener(unreadListener);
        }

        if (conversation != null && conversation.getListenerManager() != null) {
            conversation.getListenerManager().removeListener(inputStatusListener);
        }
    }

    public void handleItemLongClick(int position, View view) {
        super.showMessageMenu(position, showPasswordDialog(), view);
    }

    public void closeChat() {
        activity.finish();
        activity.overridePendingTransition(0, 0);

        if (conversationManager != null) {
            conversationManager.removeTotalUnreadChangeListener(unreadListener);
        }
    }

    @Override
    public void clearTopConversation() {
        super.clearTopConversation();
        if (conversationManager != null) {
            conversationManager.removeTotalUnreadChangeListener(unreadListener);
        }

    }

    @Override
    public void openImageViewer(int position, View view) {
        if (position < 0 || position >= messages.size()) {
            return;
        }
        YWMessage msg = messages.get(position);
        if (msg == null) {
            return;
        }
        // sub type 2 is an audio message
        if (msg.getSubType() == 2) {
            chatWindow.playAudio(msg, (View) view.getParent(), position);
        } else {
            super.openImageViewer(position, view);
        }
    }

    public Conversation getConversation() {
        return conversation;
    }
}
