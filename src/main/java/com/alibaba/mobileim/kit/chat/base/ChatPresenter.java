/*
 * Presenter for one chat screen. It resolves or creates the conversation from the launch
 * arguments, loads messages in pages into a list that the adapter and chat view display, and sends
 * or resends messages with callbacks that broadcast upload progress and results locally. It also
 * builds the long-press menu and the confirm dialogs for messages. The expected order is:
 * construct, call initConversation (which finishes the activity and returns false when no
 * conversation can be found), setAdapter, then startChat, and detachListeners when leaving. The
 * listener and load callbacks call adapter and chatView without null checks, so those two must be
 * set before messages arrive. Work from those callbacks is posted to a main-looper handler.
 */
package com.alibaba.mobileim.kit.chat.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.alibaba.mobileim.AppEnv;
import com.alibaba.mobileim.WXAPI;
import com.alibaba.mobileim.callback.MessageCallback;
import com.alibaba.mobileim.channel.callback.ChannelResult;
import com.alibaba.mobileim.channel.util.FileNameUtils;
import com.alibaba.mobileim.channel.util.LogUtil;
import com.alibaba.mobileim.channel.util.UserTrackUtils;
import com.alibaba.mobileim.contact.Contact;
import com.alibaba.mobileim.contact.ContactManager;
import com.alibaba.mobileim.conversation.AuthCheckListener;
import com.alibaba.mobileim.conversation.Conversation;
import com.alibaba.mobileim.conversation.ConversationMessageSender;
import com.alibaba.mobileim.conversation.EServiceContact;
import com.alibaba.mobileim.conversation.MessageListener;
import com.alibaba.mobileim.conversation.P2PConversationContext;
import com.alibaba.mobileim.conversation.YWAudioMessageBody;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWFileMessageBody;
import com.alibaba.mobileim.conversation.YWImageMessageBody;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageType;
import com.alibaba.mobileim.fundamental.widget.WxAlertDialog;
import com.alibaba.mobileim.kit.chat.view.ChatContext;
import com.alibaba.mobileim.kit.chat.view.ChatUiCallback;
import com.alibaba.mobileim.kit.common.ContactListAdapter;
import com.alibaba.mobileim.kit.common.NotificationHelper;
import com.alibaba.mobileim.kit.imageviewer.ImageViewerActivity;
import com.alibaba.mobileim.lib.model.network.NetworkStatus;
import com.alibaba.mobileim.lib.presenter.conversation.TribeConversationContext;
import com.alibaba.mobileim.login.YWLoginState;
import com.alibaba.mobileim.log.Log2;
import com.alibaba.mobileim.utility.BitmapCache;
import com.alibaba.mobileim.utility.ImageCache;
import com.alibaba.mobileim.utility.ResourceUtils;
import com.alibaba.mobileim.utility.StoragePaths;
import com.alibaba.mobileim.utility.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds all per-screen state: the conversation, the shared message list, pending auth-check ids
 * and load flags, used by the inner callbacks below.
 */
public abstract class ChatPresenter {
	
	private static final String TAG = ChatPresenter.class.getSimpleName();	
	
	/**
	 * Set only in startChat; the load callbacks and message-count updates dereference it, so they
	 * rely on startChat having run.
	 */
	protected ChatContext chatView;
	protected String chatTitle;
	/**
	 * The list returned by the message loader's loadMessages; startChat hands out this same list,
	 * and openImageViewer and showMessageMenu index it by position after a bounds check.
	 */
	protected List<YWMessage> messages;
	protected P2PConversationContext conversationManager;
	protected Conversation conversation;
	protected MessageCallback cloudManager;
	protected ContactListAdapter adapter;
	/**
	 * Bound to the main looper, so runnables posted from listener or channel callbacks touch views
	 * on the UI thread.
	 */
	protected Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Starts empty, is reset to "" whenever initConversation fails, and is replaced by the
	 * resolved conversation's own id on success.
	 */
	protected volatile String conversationId = "";
    private ChatUiCallback chatUi;
    private boolean loadDone;
    private NetworkStatus networkStatus;
    
    /**
     * Read from the integer resource aliwx_once_read_msg_size in initConversation; both the first
     * load and every loadMoreMessages call use it as the page size.
     */
    private int onceReadSize;	// 单次读取消息数目
    /**
     * True while an auth-check request has been forwarded to the UI but not yet answered; later
     * requests then only queue their ids.
     */
    private boolean authCheckPendingFlag = false;
    /**
     * Filled by authListener, replayed by resendAuthCheckMsgs, and cleared by it or by
     * resetAuthCheck.
     */
    protected List<Long> pendingAuthMsgIds = new ArrayList<Long>();// 认证消息
    private boolean messageCountEnabled;
    /**
     * Kept so detachListeners can unregister it; it stays null unless a tribe conversation was
     * opened.
     */
    private TribeConversationContext.TribeListener tribeListener;
	
	protected Activity activity;
	protected View rootView;
	protected String moduleName;
	protected Bundle arguments;
	/**
	 * Only stores references; no conversation work happens until initConversation.
	 */
	public ChatPresenter(final Activity activity, Bundle args, View rootView, ChatUiCallback fragment) {
		this.activity = activity;
		this.rootView = rootView;
		this.arguments = args;
		this.chatUi = fragment;

		this.moduleName = "Chat";
	}

	/**
	 * Resolves the conversation from the arguments Bundle: it looks up an existing one first and
	 * creates one only if the lookup found nothing. Missing keys read as null or 0. Example: a
	 * tribe type with tribeId 7 tries getTribeConversation(7), then createTribeConversation(7). A
	 * P2P type with userid "u" and no appKey or groupId falls back to createConversation("u").
	 */
	public boolean initConversation() {
		int conversationType = arguments.getInt("conversationType");
		conversationId = arguments.getString("conversationId");
		String userid = arguments.getString("extraUserId");
		long tribeId = arguments.getLong("extraTribeId");
		String appKey = arguments.getString("extraAppKey");
		int groupId = arguments.getInt("extraGroupId");
		
		// Only P2P and SHOP chats need an id or a user id up front; with both empty there is
		// nothing to open, so the screen closes immediately.
		if (conversationType == YWConversationType.P2P.getValue()
				|| conversationType == YWConversationType.SHOP.getValue()) {
			if (TextUtils.isEmpty(conversationId)
					&& TextUtils.isEmpty(userid)) {
				conversationId = "";
				activity.finish();
				return false;
			}
		}
		
		// Kept for sendMessageIfConnected, which checks it before every send.
		networkStatus = AppEnv.getInstance().getNetworkStatus();
		conversationManager = WXAPI.getInstance().getConversationManager();
		if (conversationManager != null) {
			if (conversationType == YWConversationType.Tribe.getValue()) {
				conversation = conversationManager.getTribeConversation(tribeId);
			} else {
				// For non-tribe types the lookup is by conversation id, so an empty id skips the
				// lookup and leaves creation to the user-id branch below.
				if (!TextUtils.isEmpty(conversationId)) {
					conversation = conversationManager
							.getConversation(conversationId);
				}
			}
		}

		cloudManager = WXAPI.getInstance().getCloudManager();
		// The resource id is looked up by name at runtime through ResourceUtils, as with every
		// string and view id in this class.
		onceReadSize = activity.getResources().getInteger(ResourceUtils.getIdentifier(activity, "integer", "aliwx_once_read_msg_size"));
		// Creation runs only when the lookup found nothing. A non-tribe type with an empty userid
		// creates nothing, which leads to the failure exit below.
		if (conversation == null && conversationManager != null) {
			if (conversationType == YWConversationType.Tribe.getValue()) {
				conversation = conversationManager
						.getConversationCreator()
						.createTribeConversation(tribeId);
			} else if (!TextUtils.isEmpty(userid)) {
				// An appKey takes priority over groupId; groupId is used only when it is positive,
				// and the plain user-id form is the last fallback.
				if (!TextUtils.isEmpty(appKey)) {
					Contact contact = ContactManager.createContact(userid, appKey);
					conversation = conversationManager.getConversationCreator()
							.createConversation(contact);
				}else if(groupId>0){
					EServiceContact ct=new EServiceContact(userid, groupId);
					conversation = conversationManager
							.getConversationCreator().createConversation(ct);
				}
				else
					conversation = conversationManager.getConversationCreator()
							.createConversation(userid);
			}
		}
		// The tribe listener is registered only for tribe conversations. Of its callbacks, only a
		// kick-out does anything: it shows a dialog whose confirm button finishes the activity.
		if (conversationType == YWConversationType.Tribe.getValue()
				&& conversation != null)
			conversation.getMessageLoader().addListener(tribeListener = new TribeConversationContext.TribeListener() {
				
				@Override
				public void onTribeKickedOut(String str) {
					showErrorDialog(str);
				}
				
				@Override
				public void onUpdateStatus(byte status) {
					
				}
				
				@Override
				public void onItemComing() {
					
				}
				
				@Override
				public void onItemUpdated() {
					
				}
			});
		
		// Covers a null conversation manager as well as failed creation; the caller must stop when
		// this returns false.
		if (conversation == null) {
			conversationId = "";
			activity.finish();
			return false;
		}

		// Replaces the argument value with the conversation's own id, which setTopConversationId
		// and the image viewer use later.
		conversationId = conversation.getConversationId();
		return true;
	}
	
	/**
	 * Built once on the first showErrorDialog call and reused afterwards, so later calls show the
	 * dialog with the text it was first built with.
	 */
	private Dialog dialog;
	public void showErrorDialog(String str) {
	    // A finishing or missing activity cannot host a dialog, so the request is dropped.
	    if(activity == null || activity.isFinishing()) return;
	    if(dialog == null){
    		int icon_resId = ResourceUtils.getDrawableId("icon");
    		int confirm_resId = ResourceUtils.getStringId("confirm");
    		dialog = new WxAlertDialog.Builder(activity)
    		.setIcon(icon_resId).setMessage(str).setNegativeButton(
                    confirm_resId,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(
                                DialogInterface dialog, int which) {
                            // Confirming the error leaves the chat, because a kicked-out tribe
                            // chat cannot continue.
                            activity.finish();
                        }
                    }).create();
	    }
	    dialog.show();
	}
	
	/**
	 * Registered in loadMessages; every change reloads the adapter asynchronously, and new items
	 * also refresh the visible count when counting is enabled.
	 */
	private MessageListener messageListener = new MessageListener() {
		@Override
		public void onItemUpdated() {
			adapter.notifyDataSetChangedWithAsyncLoad();
		}
		
		@Override
		public void onItemComing() {
			adapter.notifyDataSetChangedWithAsyncLoad();
			if (messageCountEnabled)
				chatView.setMessageCount(messages.size());
		}

        @Override
        public void onUpdateStatus(final byte tribeStatus) {
            adapter.notifyDataSetChangedWithAsyncLoad();
        }
	};
	
	/**
	 * Queues every message id that needs an auth check but forwards only the first to the UI until
	 * the pending flag is cleared. Example: three requests in a row store ids a, b, c, and chatUi
	 * sees only a's request.
	 */
	private AuthCheckListener authListener = new AuthCheckListener() {
		@Override
		public void onNeedAuthCheck(final long msgId, final String p1,final String p2) {
			LogUtil.log(TAG, "onNeedAuthCheck msgId:" + msgId);
			pendingAuthMsgIds.add(msgId);
			if (!authCheckPendingFlag) {
				// The UI call is posted to the main-looper handler rather than made directly from
				// the listener.
				handler.post(new Runnable() {
					public void run() {
						chatUi.onNeedAuthCheck(msgId, p1, p2);
					}
				});
				authCheckPendingFlag = true;
			}
		}
	};
	
	/**
	 * Result of checkCloudAuth: success reloads more messages through refreshMessages. Any error
	 * other than 60000 shows a toast and asks for the password again, unless the activity is
	 * finishing.
	 */
	private class AuthCallback implements ChannelResult {
		@Override
		public void onSuccess(Object... response) {
			refreshMessages();
		}

		@Override
		public void onError(int errorCode, String info) {
			if (!activity.isFinishing() && errorCode != 60000) {
				ToastUtils.showToast(ResourceUtils.getIdentifier(activity, "string", "aliwx_password_invalid"), activity);
				showPasswordDialog();
			}
		}

        @Override
        public void onProgress(int progress) {
        }
	}
	/**
	 * Both instances are shared across all loads and auth checks of this presenter, so
	 * LoadMessageCallback's fields carry over between loads.
	 */
	protected AuthCallback authCallback = new AuthCallback();
	protected LoadMessageCallback loadCallback = new LoadMessageCallback();
	/**
	 * Only failure to set the top conversation is reported, as a short toast; success and progress
	 * are ignored.
	 */
	protected ChannelResult topConversationCallback = new ChannelResult() {

		@Override
		public void onError(int errCode, String response) {
			Toast.makeText(activity,
					activity.getResources().getString(ResourceUtils.getIdentifier(activity, "string", "aliwx_conversation_top_fail_tip")), Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onSuccess(Object... response) {
		}

		@Override
		public void onProgress(int progress) {
		}
		
	};

	/**
	 * Shared by the first load and every load-more. onProgress records the list size before the
	 * load, and onSuccess compares against it to decide whether the history has run out and where
	 * to scroll.
	 */
	private class LoadMessageCallback implements ChannelResult {
		private boolean loadingPending = false;

		/**
		 * List size captured in onProgress; it stays 0 if no progress arrives before success.
		 */
		private int lastMessageCount = 0;

		@Override
		public void onSuccess(Object... response) {
			// Example: 40 messages before and still 40 after the load means nothing older came
			// back, so the view is told there are no more messages.
			if (lastMessageCount == messages.size()) {
				chatView.setNoMoreMessages(true);
			}else {
				chatView.setNoMoreMessages(false);
			}
			// Lets the runnable from postLoadCheck skip showing the loading indicator when the
			// load has already finished.
			loadDone = true;
			if (loadingPending) {
				chatView.hideLoadingMore();
				loadingPending = false;
			}
			adapter.notifyDataSetChanged();
			// Scrolls to the number of newly added rows plus one. Example: 40 before, 60 after
			// gives position 21.
			chatView.scrollToPosition(messages.size() - lastMessageCount  + 1);
			// Waits 100 ms, then posts once more, so loadAsyncTask runs on the main thread after
			// the notifyDataSetChanged above has been handled.
			handler.postDelayed(new Runnable() {
				public void run() {
					handler.post(new Runnable() {
						public void run() {
							adapter.loadAsyncTask();
						}
					});
				}
			}, 100);
			chatView.stopRefresh();
		}

		@Override
		public void onError(int errorCode, String info) {
			// Error code 5 asks for the password again; every error also clears the loading-more
			// state and stops the refresh spinner.
			if (!activity.isFinishing() && errorCode == 5) {
				showPasswordDialog();
			}
			if (loadingPending) {
				chatView.hideLoadingMore();
				loadingPending = false;
			}
			chatView.stopRefresh();
		}

        @Override
        public void onProgress(int errorCode) {
            // Code 50 swaps the pull-refresh spinner for the loading-more indicator;
            // loadingPending makes the success or error path hide it again.
            if(messages != null) lastMessageCount = messages.size();
            if(errorCode == 50){
                chatView.stopRefresh();
                chatView.showLoadingMore();
                loadingPending = true;
            }
        }
	}

    /**
     * Registers the message and auth-check listeners, then asks for the first page of onceReadSize
     * messages with the shared loadCallback. Finally it marks this conversation as the top one and
     * clears its unread state.
     */
    protected void loadMessages(){
        int conversationUnreadCount = 0;
        if (conversation != null) {
            conversationUnreadCount = conversation.getUnreadCount();
            conversation.getMessageLoader().addListener(messageListener);
            ((ConversationMessageSender) conversation.getMessageSender()).addAuthCheckListener(authListener);
            messages = conversation.getMessageLoader().loadMessages(onceReadSize, loadCallback);
        }

        // Runs even when conversation is null, with whatever id initConversation left.
        WXAPI.getInstance().setTopConversationId(conversationId);
        if (conversationUnreadCount > 0) { // 清空当前会话的未读消息数
            // Reached only with a non-null conversation, because the unread count stays 0
            // otherwise.
            conversationManager.markReaded(conversation);
            NotificationHelper.getInstance().cancelNotification();
        }
    }

	/**
	 * chatView is assigned before loading because the load callbacks use it. postLoadCheck then
	 * arranges for the loading indicator to show only if the load has not completed by the time
	 * the posted runnable runs.
	 */
	public List<YWMessage> startChat(ChatContext context) {
		this.chatView = context;
		loadMessages();
        postLoadCheck();
		return messages;
	}

    /**
     * For each pending id it scans the whole message list and resends every message with that id
     * through the connectivity checks. It then clears the queue and the flag so the next auth
     * request reaches the UI again.
     */
    public void resendAuthCheckMsgs() {
        for (Long id : pendingAuthMsgIds) {
            LogUtil.log(TAG, "resendCheckcodeMsgs：" + id);
            for (YWMessage message : messages) {
                if (message.getMsgId() == id) {
                    sendMessageIfConnected(message);
                }
            }
        }
        pendingAuthMsgIds.clear();
        authCheckPendingFlag = false;
    }

    /**
     * Drops the queued ids without resending and re-opens the auth-check gate; the adapter refresh
     * is skipped if none has been set.
     */
    public void resetAuthCheck() {
        LogUtil.log(TAG, "resetCheckcodeFlag");
        authCheckPendingFlag = false;
        pendingAuthMsgIds.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
	
    private void showPasswordDialog() {
        chatUi.showPsdDialog();
    }

	/**
	 * A true refuseCheckanyTime skips the check entirely; otherwise the password goes to the cloud
	 * manager, and the result is handled by authCallback.
	 */
	public void checkCloudAuth(String password, boolean refuseCheckanyTime) {
		if (!refuseCheckanyTime)
			cloudManager.onMessage(password, authCallback);
	}

	/**
	 * Only isClickLogin is forwarded; no callback is given for the result.
	 */
	public void setCloudEnabled(boolean isClickLogin, boolean isFinish) {
		cloudManager.onStatus(isClickLogin, null);
	}
	
	/**
	 * loadDone is reset first, and the posted check runs later on the main thread, giving the load
	 * a chance to finish before the indicator appears.
	 */
	protected void postLoadCheck() {
		loadDone = false;
        handler.post(new Runnable() {
            public void run() {
                if (!loadDone) {
                    chatView.showLoading();
                }
            }
        });
	}

	/**
	 * Acts only on subtypes 1 and 4 (the image types the menu code also casts to
	 * YWImageMessageBody). It looks in the row view for a visible right_gif, then left_gif, then
	 * right_image. Without one of these it does nothing; otherwise it hides the keyboard and opens
	 * the multi-image viewer, which happens only when the host activity is an ImageViewerActivity.
	 */
	public void openImageViewer(int position, View convertView) {
	    if(position < 0 || position >= messages.size()) return;
        YWMessage msg = (YWMessage) messages.get(position);
        if(msg == null) return;
        switch (msg.getSubType()) {
        case 4:
        case 1:
			View v = (View) convertView.findViewById(ResourceUtils.getIdentifier(activity, "id", "right_gif"));
			if (v == null || v.getVisibility() == View.GONE) {
				v = (View) convertView.findViewById(ResourceUtils.getIdentifier(activity, "id", "left_gif"));
			}
			// right_image is accepted even if it is hidden; only its absence stops the method.
			if (v == null || v.getVisibility() == View.GONE) {
				v = (View) convertView.findViewById(ResourceUtils.getIdentifier(activity, "id", "right_image"));
			}
			if (v == null) {
				return;
			}
            chatUi.hidKeyBoard();
            ImageViewerActivity imageViewerActivity;
            if(activity instanceof ImageViewerActivity){
                imageViewerActivity = (ImageViewerActivity)activity;
                imageViewerActivity.showMultiImageViewerFragment(24, conversationId, msg);
            }
        	break;
        default:
            break;
        }
	}


    /**
     * Reuses the shared loadCallback, so the scroll and no-more logic compare against the size
     * recorded in that load's onProgress.
     */
    public void refreshMessages() {
        chatView.onStartRefresh();
        if(conversation != null){
            conversation.getMessageLoader().loadMoreMessages(onceReadSize, loadCallback);
        }
    }
    
    /**
     * Builds the long-press options from the message state. Delete is always listed; resend is
     * added for the user's own unsent messages; copy for text and for downloaded images whose file
     * exists; receive-again for failed image or audio downloads from others. Example: the user's
     * own unsent text gives delete, resend, copy.
     */
    protected void showMessageMenu(final int position, final String title, final View conver) {
        if(position < 0 || position >= messages.size()) return;
        final YWMessage message = (YWMessage) messages.get(position);
        if(message == null) {
        	return;
        }
    	List<String> options = new ArrayList<String>();    	
    	options.add(activity.getResources().getString(ResourceUtils.getIdentifier(activity, "string", "aliwx_del_message")));
    	// Resend is offered only when the send state is still init and the author is the logged-in
    	// user.
    	if (message.getHasSend() == YWMessageType.SendState.init && TextUtils.equals(WXAPI.getInstance().getLoginUserId(), message.getAuthorUserId())) {
    		options.add(activity.getResources().getString(ResourceUtils.getIdentifier(activity, "string", "aliwx_re_send")));
    	}
        //文本消息，复制
        if(message.getSubType() == 0){
        	options.add(activity.getResources().getString(ResourceUtils.getIdentifier(activity, "string", "aliwx_copy")));
        }
        
        //图片消息（或gif）已经下载，复制下载地址
        if ((message.getSubType() == 1 || message.getSubType() == 4)
            	&& ((YWImageMessageBody)message.getMessageBody()).getDownloadState() != null
            	&& ((YWImageMessageBody)message.getMessageBody()).getDownloadState() == YWMessageType.DownloadState.success) {
            // The local file name is derived from the original content, and copy is offered only
            // if that file exists under StoragePaths.filePath.
            String filename = FileNameUtils.toFileName(((YWImageMessageBody)message.getMessageBody()).getOriContent());
            File file = new File(StoragePaths.filePath, filename);
            if(file.exists()) {
            	options.add(activity.getResources().getString(ResourceUtils.getIdentifier(activity, "string", "aliwx_copy")));
            }
        }
        
        //图片或语音消息下载失败，提示重新接收
        if ((message.getSubType() == 1 || message.getSubType() == 2)
            	&& ((YWFileMessageBody)message.getMessageBody()).getDownloadState() == YWMessageType.DownloadState.fail
            	&& !TextUtils.equals(WXAPI.getInstance().getLoginUserId(), message.getAuthorUserId())) {
        	options.add(activity.getResources().getString(ResourceUtils.getIdentifier(activity, "string", "aliwx_receiver_again")));
        }

        final String[] finalItems = new String[options.size()];
        options.toArray(finalItems);
        // The click handler finds the action by comparing the chosen label with the resource
        // strings, so the order of options does not matter.
        new WxAlertDialog.Builder(activity).setTitle(title).setItems(finalItems,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int i) {
                    	if (i < finalItems.length) {
							if (activity.getResources().getString(ResourceUtils.getIdentifier(activity, "string", "aliwx_del_message")).equals(finalItems[i])) {
								conversation.getMessageLoader().deleteMessage(message); 
							} else if (activity.getResources().getString(ResourceUtils.getIdentifier(activity, "string", "aliwx_re_send")).equals(finalItems[i])) {
								sendMessageIfConnected(message);
							} else if (activity.getResources().getString(ResourceUtils.getIdentifier(activity, "string", "aliwx_copy")).equals(finalItems[i])) {
								ClipboardManager clipboard = (ClipboardManager) activity
										.getSystemService(Context.CLIPBOARD_SERVICE);
								String copyTxt = message.getMessageBody().getContent();
								// For images and gifs the copied text is the original content
								// rather than the message body content.
								switch (message.getSubType()) {
								case 1:
								case 4:
									copyTxt = ((YWImageMessageBody) message.getMessageBody()).getOriContent();
									break;
								default:
									break;
								}
								if (!TextUtils.isEmpty(copyTxt)) {
									if (message.getSubType() == 1 || message.getSubType() == 4) {
										// A value already under StoragePaths.filePath is copied as
										// is; otherwise the path is rebuilt from the file name
										// under that directory and copied whether or not the file
										// exists.
										if (copyTxt.startsWith(StoragePaths.filePath)) {
											clipboard.setText(copyTxt);
										} else {
											String filename = FileNameUtils.toFileName(copyTxt);
											String copyToast = StoragePaths.filePath + File.separator + filename;
											File tempFile = new File(copyToast);
											boolean exists = tempFile.exists();
											if (exists) {
												clipboard.setText(copyToast);
											} else {
												try {
													clipboard.setText(copyToast);
												} catch (NullPointerException exp) {
													exp.printStackTrace();
												} catch (IllegalStateException exp) {
													exp.printStackTrace();
												}
											}
										}
									} else {
										try {
											clipboard.setText(copyTxt);
										} catch (NullPointerException exp) {
											exp.printStackTrace();
										} catch (IllegalStateException exp) {
											exp.printStackTrace();
										}
									}
								}
							} else if (activity.getResources().getString(ResourceUtils.getIdentifier(activity, "string", "aliwx_receiver_again")).equals(finalItems[i])
									|| activity.getResources().getString(ResourceUtils.getIdentifier(activity, "string", "aliwx_reload_again")).equals(finalItems[i])) {
								if (message.getSubType() == 1) {
									((YWImageMessageBody)message.getMessageBody()).setHasDownload(YWMessageType.DownloadState.init);
								} else if (message.getSubType() == 2) {
									((YWAudioMessageBody)message.getMessageBody()).setHasDownload(YWMessageType.DownloadState.init);
								}
								adapter.notifyDataSetChangedWithAsyncLoad();
							}
                    	}
                    }
                }).setNegativeButton(activity.getResources().getString(ResourceUtils.getIdentifier(activity, "string", "aliwx_cancel")),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				}).create().show();
    }
	
    /**
     * Counterpart of setTopConversation: it clears the top id and marks the conversation read if
     * it still has unread messages, without cancelling notifications.
     */
    public void clearTopConversation(){
        WXAPI.getInstance().setTopConversationId("");
        int conversationUnreadCount = 0;
        if (conversation != null) {
            conversationUnreadCount = conversation.getUnreadCount();
        }
        if (conversationUnreadCount > 0) {
            conversationManager.markReaded(conversation);
        }
    }
    
    /**
     * The confirm text is hard-coded rather than a resource. The dialog cannot be dismissed by
     * back or outside taps; confirming deletes all loaded messages and always shows the cleared
     * toast, even when there is no conversation.
     */
    public void showClearHistoryDialog(){
        AlertDialog.Builder builder = new WxAlertDialog.Builder(activity);
        builder.setMessage("清空的消息再次漫游时不会出现。你确定要清空聊天消息吗？")
            .setCancelable(false)
            .setPositiveButton(ResourceUtils.getIdentifier(activity, "string", "aliwx_confirm"), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					if(conversation != null){
						conversation.getMessageLoader().deleteAllMessages();
					}
					String tip = activity.getResources().getString(ResourceUtils.getIdentifier(activity, "string", "aliwx_chatting_msg_cleared"));
					ToastUtils.showToast(tip, activity);
				}
			}).setNegativeButton(ResourceUtils.getIdentifier(activity, "string", "aliwx_cancel"), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			});
        final AlertDialog alert = builder.create();
        alert.show();
    }
    
    /**
     * Confirming resets a subtype 1 or 2 message's download state to init and asks the adapter for
     * an asynchronous reload. The dialog is not shown while the activity is finishing.
     */
    public void showRedownloadDialog(YWMessage message){
        AlertDialog.Builder builder = new WxAlertDialog.Builder(activity);
        final YWMessage itemMessage = message;
        builder.setTitle(ResourceUtils.getIdentifier(activity, "string", "aliwx_receiver_again")).
                setCancelable(false).
                setNegativeButton(ResourceUtils.getIdentifier(activity, "string", "aliwx_cancel"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }).
                setPositiveButton(ResourceUtils.getIdentifier(activity, "string", "aliwx_confirm"), new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (itemMessage.getSubType() == 1) {
                            ((YWImageMessageBody)itemMessage.getMessageBody()).setHasDownload(YWMessageType.DownloadState.init);
                        } else if (itemMessage.getSubType() == 2) {
                            ((YWAudioMessageBody)itemMessage.getMessageBody()).setHasDownload(YWMessageType.DownloadState.init);
                        }
                        adapter.notifyDataSetChangedWithAsyncLoad();
                    }
                });
        AlertDialog alert = builder.create();
        if (activity.isFinishing() || alert.isShowing())
            return;
        alert.show();
    }
    
    /**
     * The title depends on the message: an unsent one gets the resend title, and an image or audio
     * message with a failed download gets the resync title; any other message gets no title. The
     * confirm button makes the same choice, resending through sendMessageIfConnected or resetting
     * the failed download.
     */
    public void showResendOrSyncDialog(YWMessage message){
        final YWMessage itemMessage = message;
        WxAlertDialog.Builder builder = new WxAlertDialog.Builder(activity);
        if (itemMessage != null && itemMessage.getHasSend() == YWMessageType.SendState.init) {
            builder.setTitle(ResourceUtils.getIdentifier(activity, "string", "aliwx_re_send_msg"));
        } else if (itemMessage.getSubType() == 1 && ((YWImageMessageBody)itemMessage.getMessageBody()).getDownloadState() == YWMessageType.DownloadState.fail) {
            builder.setTitle(ResourceUtils.getIdentifier(activity, "string", "aliwx_re_sync_msg"));
        } else if (itemMessage.getSubType() == 2 && ((YWAudioMessageBody)itemMessage.getMessageBody()).getDownloadState() == YWMessageType.DownloadState.fail) {
            builder.setTitle(ResourceUtils.getIdentifier(activity, "string", "aliwx_re_sync_msg"));
        }
        builder
        .setCancelable(false).
        setNegativeButton(ResourceUtils.getIdentifier(activity, "string", "aliwx_cancel"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        }).
        setPositiveButton(ResourceUtils.getIdentifier(activity, "string", "aliwx_confirm"), new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	if (itemMessage != null && itemMessage.getHasSend() == YWMessageType.SendState.init) {
            		sendMessageIfConnected(itemMessage);
            	} else if (itemMessage.getSubType() == 1) {
                	if(((YWImageMessageBody)itemMessage.getMessageBody()).getDownloadState() == YWMessageType.DownloadState.fail) {
                		((YWImageMessageBody)itemMessage.getMessageBody()).setHasDownload(YWMessageType.DownloadState.init);
                        adapter.notifyDataSetChangedWithAsyncLoad();
                	}
                } else if (itemMessage.getSubType() == 2) {
                	if(((YWAudioMessageBody)itemMessage.getMessageBody()).getDownloadState() == YWMessageType.DownloadState.fail) {
                		((YWAudioMessageBody)itemMessage.getMessageBody()).setHasDownload(YWMessageType.DownloadState.init);
                        adapter.notifyDataSetChangedWithAsyncLoad();
                	}
                }
            }
        });

        AlertDialog alert = builder.create();
        if (alert.isShowing())
            return;
        alert.show();
    }

	/**
	 * Send result handler. The two-argument form keeps the content the image had at send time
	 * together with its body, so cache entries can move once the body's content changes. The empty
	 * form leaves imageBody null, so only the adapter is refreshed.
	 */
	protected class SendMessageCallback implements ChannelResult {
		private String content;
		private YWMessage message;
		private YWImageMessageBody imageBody;

        protected SendMessageCallback(String content, YWMessage message) {
            this.content = content;
            this.message = message;
            this.imageBody = (YWImageMessageBody) message.getMessageBody();
        }

        protected SendMessageCallback() {

        }
		
		/**
		 * Copies the in-memory bitmap from the send-time key to the body's current content key.
		 * Then, when a non-http content was replaced by an http one, it moves the disk-cache entry
		 * to the new key.
		 */
		private void cacheBitmap() {
			if (imageBody != null) {
				BitmapCache cache = BitmapCache.getInstance(2);
				if (cache != null) {
					Bitmap tmpBitmap = cache.get(content);
					LogUtil.log(TAG, "get bitmapCache pre" + content);
					if (tmpBitmap != null) {
						cache.put(imageBody.getContent(), tmpBitmap);
						LogUtil.log(TAG, "get bitmapCache after" + imageBody.getContent());
					}
				}
				// 本地图片已换成服务器地址时，把本地缓存的图片转存到新的cachekey下
				if (!TextUtils.isEmpty(this.content) && !TextUtils.isEmpty(imageBody.getContent())
						&& !this.content.equals(imageBody.getContent()) && !this.content.startsWith("http")
						&& imageBody.getContent().startsWith("http")) {
					ImageCache mCache = ImageCache.getInstance(AppEnv.getApplication(), StoragePaths.filePath);
					if (mCache != null) {
						Bitmap tmpBitmap = mCache.get(this.content);
						if (tmpBitmap != null) {
							mCache.remove(this.content);
							mCache.put(imageBody.getContent(), tmpBitmap);
						}
					}
				}
			}
		}

		@Override
        public void onSuccess(Object... response) {
            Log2.info("im@msgsend", "发送消息成功！");
            Log2.debug("im@msgsend", "send message success！");
			if (imageBody != null) {			
				Intent intent = new Intent("com.alibaba.mobileim.upload.result");
				intent.putExtra("upload_url", imageBody.getContent());
				intent.putExtra("upload_result", true);
				intent.putExtra("upload_msg_id", message.getMsgId());
				LocalBroadcastManager.getInstance(AppEnv.getApplication()).sendBroadcast(intent);
			}
			cacheBitmap();
			if (adapter != null) {
		        adapter.notifyDataSetChanged();				
			}
        }

        @Override
        public void onError(int errorCode, String info) {
            // Code -4 gets the can't-reach-server log line; any other code is logged with its code
            // and info.
            if(errorCode == -4){
                Log2.info("im@msgsend", "发送消息失败,未能连接到服务器，请确认网络是否正常");
            }else{
                Log2.info("im@msgsend", "发送消息失败,错误码： " + errorCode + " 错误信息：" + info);
            }
            Log2.debug("im@msgsend", "send message fail！ code=" + errorCode + " info=" + info);
			// Failure broadcasts the same action with upload_result false; no cache move is
			// attempted.
			if (imageBody != null) {			
				Intent intent = new Intent("com.alibaba.mobileim.upload.result");
				intent.putExtra("upload_url", imageBody.getContent());
				intent.putExtra("upload_result", false);
				intent.putExtra("upload_msg_id", message.getMsgId());
				LocalBroadcastManager.getInstance(AppEnv.getApplication()).sendBroadcast(intent);
			}
			if (adapter != null) {
		        adapter.notifyDataSetChanged();				
			}
        }

        @Override
        public void onProgress(int i) {
        	if (imageBody != null && imageBody.getContent() != null && !imageBody.getContent().equals(content)) {
        		cacheBitmap();
        	}
			if (imageBody != null) {			
				Intent intent = new Intent("com.alibaba.mobileim.progress");
				intent.putExtra("upload_url", imageBody.getContent());
				intent.putExtra("upload_progress", i);
				intent.putExtra("upload_msg_id", message.getMsgId());
				LocalBroadcastManager.getInstance(AppEnv.getApplication()).sendBroadcast(intent);
			}
			if (adapter != null) {
				adapter.notifyDataSetChanged();				
			}
        }

    }

	/**
	 * Picks the callback by subtype: only subtype 1 gets the image-aware callback, so subtype 4
	 * sends get no upload broadcasts. It records one tracking event for subtypes 0, 1, 2, 4 and
	 * 67, then sends with the chosen callback.
	 */
	public void sendMessage(YWMessage message) {
		if (message != null && message.getMessageBody() != null) {
			Log2.info("im@msgsend", "[MsgSend-sendMsg]开始发送消息：" + message.getMessageBody().getContent());
			Log2.debug("im@msgsend", "[MsgSend-sendMsg]start send  message type " + message.getSubType());
		}
		SendMessageCallback callback = null;
		if (message.getSubType() == 1) {
			callback = new SendMessageCallback(((YWImageMessageBody) message.getMessageBody()).getContent(), message);
		} else {
			callback = new SendMessageCallback();
		}
		if (message.getSubType() == 0) {
			Map<String, String> tracker = new HashMap<String, String>();
			tracker.put("event", "SendMessage");
			UserTrackUtils.commitEvent(24227, "OpenIM", 0, tracker, "Chat");	
		} else if (message.getSubType() == 2) {
			Map<String, String> tracker = new HashMap<String, String>();
			tracker.put("event", "SendAudioMessage");
			UserTrackUtils.commitEvent(24227, "OpenIM", 0, tracker, "Chat");
		} else if (message.getSubType() == 1) {
			Map<String, String> tracker = new HashMap<String, String>();
			tracker.put("event", "SendPicture");
			UserTrackUtils.commitEvent(24227, "OpenIM", 0, tracker, "Chat");
		} else if (message.getSubType() == 4) {
			Map<String, String> tracker = new HashMap<String, String>();
			tracker.put("event", "SendGif");
			UserTrackUtils.commitEvent(24227, "OpenIM", 0, tracker, "Chat");
		} else if (message.getSubType() == 67) {
			Map<String, String> tracker = new HashMap<String, String>();
			tracker.put("event", "SendAutoReply");
			UserTrackUtils.commitEvent(24227, "OpenIM", 0, tracker, "Chat");
		}
		// Passes 2 * 60, that is 120, to the sender together with the callback.
		conversation.getMessageSender().sendMessage(message, 2 * 60,  callback);
	}

    /**
     * Checks two gates before sending. A disconnected network shows a no-network toast and stops.
     * A login state other than success shows a server-unconnected toast instead of sending.
     * Otherwise it refreshes the adapter and sends.
     */
    public void sendMessageIfConnected(YWMessage message) {
    	// 断网下提示网络无连接，并不走发送流程
        if (networkStatus.isDisconnected()) {
        	Toast.makeText(activity,
        			ResourceUtils.getIdentifier(activity, "string", "aliwx_net_null"), Toast.LENGTH_SHORT)
        			.show();
        	return ;
        }
        if (WXAPI.getInstance().getLoginState() != YWLoginState.success) {
            Toast.makeText(activity,
                    ResourceUtils.getIdentifier(activity, "string", "aliwx_server_unconnected"), Toast.LENGTH_SHORT).show();
        } else {
            adapter.notifyDataSetChanged();
            sendMessage(message);
        }
    }
    
   
    /**
     * Must be called before messages load, because the listeners and load callbacks use the
     * adapter directly.
     */
    public void setAdapter(ContactListAdapter adapter) {
        this.adapter = adapter;
    }
    
    /**
     * Undoes the registrations made by loadMessages and, for tribes, by initConversation; it does
     * nothing when no conversation was resolved.
     */
    public void detachListeners() {
        if (conversation != null) {
            conversation.getMessageLoader().removeListener(messageListener);
            if (tribeListener != null) {
                conversation.getMessageLoader().removeListener(tribeListener);
            }
            ((ConversationMessageSender) conversation.getMessageSender()).removeAuthCheckListener(authListener);
        }
    }
    
    /**
     * Re-marks this conversation as the top one, as loadMessages does, without touching unread
     * state.
     */
    public void setTopConversation(){
        WXAPI.getInstance().setTopConversationId(conversationId);
    }
    
    /**
     * When enabled, new incoming items and notifyMessageCount push the list size to the chat view.
     */
    public void setMessageCountEnabled(boolean b){
    	messageCountEnabled = b;
    }

    /**
     * Pushes the current list size on demand; it relies on startChat having set chatView and
     * messages.
     */
    public void notifyMessageCount() {
    	if(messageCountEnabled){
    		chatView.setMessageCount(messages.size());
    	}
    }
}
