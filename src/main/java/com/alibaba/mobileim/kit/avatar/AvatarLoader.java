/*
 * Puts contact, tribe and path-based avatars into ImageViews, serving bitmaps from a shared
 * BitmapCache and showing a default head while an ImageLoadTask fetches any that are missing.
 * loadAvatar finds a Contact through the profile callback, the cross-app callback or the built-in
 * contact store, in that order, then passes it to showContactAvatar or
 * showContactAvatarWithStatus. The display methods queue lids whose profile is missing or older
 * than a day in pendingProfileLids, and loadAvatar queues app-key-plus-id keys in
 * pendingAvatarKeys. loadPendingAvatars then hands the queued lids to AvatarBatchLoader and the
 * keys to a task whose callback refreshes the adapter.
 */
package com.alibaba.mobileim.kit.avatar;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.alibaba.mobileim.WXAPI;
import com.alibaba.mobileim.channel.util.LogUtil;
import com.alibaba.mobileim.contact.Contact;
import com.alibaba.mobileim.contact.ContactProfileCallback;
import com.alibaba.mobileim.contact.CrossContactProfileCallback;
import com.alibaba.mobileim.conversation.ContactConversation;
import com.alibaba.mobileim.conversation.Conversation;
import com.alibaba.mobileim.conversation.TribeConversation;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.gingko.model.tribe.TribeContact;
import com.alibaba.mobileim.kit.common.AvatarBatchLoader;
import com.alibaba.mobileim.kit.common.ContactListAdapter;
import com.alibaba.mobileim.kit.common.ImageLoadTask;
import com.alibaba.mobileim.lib.presenter.contact.IIMContact;
import com.alibaba.mobileim.utility.AccountStore;
import com.alibaba.mobileim.utility.BitmapCache;
import com.alibaba.mobileim.wxadapter.TaskReceiverMgr;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

public class AvatarLoader {
	
	private final static String TAG = AvatarLoader.class.getSimpleName();
	private Activity activity;
	private ContactListAdapter adapter;
   
    /**
     * Passed to AvatarBatchLoader on every flush, but no method in this class adds to it.
     */
    private Set<String> pendingIds ;
    /**
     * Insertion-ordered set, so a contact bound by several rows is queued only once.
     */
    private Set<String> pendingProfileLids;
    private Set<String> pendingAvatarKeys;
	private BitmapCache bitmapCache;
	private Bitmap defaultAvatar;
	private Bitmap defaultTribeAvatar;
    /**
     * Forwarded to AvatarBatchLoader and stays 0 until setLoadType is called.
     */
    private int loadType;
    
	public AvatarLoader(Activity activity, ContactListAdapter adapter) {
        pendingIds = new HashSet<String>();
        this.bitmapCache = BitmapCache.getInstance(4);
        this.activity = activity;
        this.adapter = adapter;
		defaultAvatar = BitmapCache.getDefaultHead(true);
		defaultTribeAvatar = BitmapCache.getTribeDefaultHead(true);
		pendingProfileLids = new LinkedHashSet<String>();
		pendingAvatarKeys = new LinkedHashSet<String>();
	}

	public void loadPendingAvatars(){
		// Hands the lids and ids collected by earlier loadAvatar and show calls to the batch
		// profile loader.
		AvatarBatchLoader.loadProfiles(pendingProfileLids, pendingIds, adapter, activity, loadType);
		// Registers the avatar keys under task type 1, with refreshRunnable to run when that task
		// reports back.
		TaskReceiverMgr.getInstance().beginTask(1,pendingAvatarKeys,refreshRunnable);
	}
	
	private Runnable refreshRunnable = new Runnable() {
		
		@Override
		public void run() {
			// The adapter may be null, so the refresh is skipped rather than failing.
			if(adapter != null)
			adapter.notifyDataSetChangedWithAsyncLoad();
		}
	};

	public void loadAvatar(ImageView avatar, String contractId, String appkey,boolean updateState) {
		if (!TextUtils.isEmpty(contractId)) {
			
			// Only status-aware callers register a key, built by joining the account app key
			// directly to the id, so an app key "k" and id "bob" give "kbob".
			if(updateState){
				String key = AccountStore.getAppKey(appkey);
				pendingAvatarKeys.add(key+contractId);
			}
			
			ContactProfileCallback contactProfileCallback = WXAPI.getInstance().getContactProfileCallback();
			// If a profile callback is set, the cross-app callback is never asked, even when this
			// lookup finds no contact.
			if (contactProfileCallback != null) {
				Contact contact = contactProfileCallback.getContact(contractId);
				if (contact != null) {
					showContactAvatar(avatar, contact);
					LogUtil.d(TAG,"avatarPath = "+contact.getAvatarPath());
					return;
				} else {
					LogUtil.e(TAG,"contact null");
				}
			} else {
                CrossContactProfileCallback crossContactProfileCallback = WXAPI.getInstance().getCrossContactProfileCallback();
                if (crossContactProfileCallback != null) {
                    Contact contact = crossContactProfileCallback.getContact(contractId,appkey);
                    if (contact != null) {
                    	// The grey offline rendering is used only on the cross-app path.
                    	if(!updateState)
                    		showContactAvatar(avatar, contact);
                    	else showContactAvatarWithStatus(avatar, contact);
						LogUtil.d(TAG,"avatarPath = "+contact.getAvatarPath());
                        return;
                    } else {
                        LogUtil.e(TAG,"contact null");
                    }

                }
            }
			
			// Last source, reached when a callback returned no contact or no callback is set.
			Contact contact = WXAPI.getInstance()
					.getWXIMContact(contractId);
			if (contact != null) {
				showContactAvatar(avatar, contact);
				return;
			}
		}	
		// Reached for an empty id, or when no source gives a contact.
		avatar.setImageBitmap(defaultAvatar);
	}
	
	public void loadConversationAvatar(ImageView avatar, Conversation conversa){
		// Any other conversation type leaves the view's current image unchanged.
		if(conversa.getConversationType()== YWConversationType.P2P||conversa.getConversationType()==YWConversationType.SHOP){
			Contact contact = ((ContactConversation)conversa.getConversationBody()).getContact();
			loadAvatar(avatar, contact.getUserId(), contact.getAppKey(),true);
		}else if(conversa.getConversationType() == YWConversationType.Tribe){
			TribeConversation tribeConversation = (TribeConversation)conversa.getConversationBody();
			TribeContact contact = tribeConversation.getTribe();
			if(!TextUtils.isEmpty(contact.getIconUrl())){
				Bitmap bitmap = bitmapCache.get(contact.getIconUrl());
				if(bitmap != null)
				{
					avatar.setImageBitmap(bitmap);
				}else{
					avatar.setImageBitmap(defaultTribeAvatar);
					if(!ImageLoadTask.isLoading(contact.getIconUrl(), avatar)){
						// No ImageView is given to the task, so the download only fills the cache
						// and the icon appears the next time the row is bound.
						ImageLoadTask imageLoadTask1 = new ImageLoadTask(bitmapCache,  
								null, 2);
						imageLoadTask1.setCacheEnabled(true).setTimeout(10 * 1000).setQuality(100).execute(contact.getIconUrl());
					}
				}
			}else{
				avatar.setImageBitmap(defaultTribeAvatar);
			}		
		}
	}
	
	public void showContactAvatar(ImageView avatar,Contact contact) {
		if (contact != null) {
			final String avatarPath = contact.getAvatarPath();
			if (!TextUtils.isEmpty(avatarPath)) {
				Bitmap cachedBitmap = bitmapCache.get(avatarPath);
				if (cachedBitmap != null) {
					avatar.setImageBitmap(cachedBitmap);
				} else {
					avatar.setImageBitmap(defaultAvatar);
					// Skips starting a second download when one is already running for this path
					// and view.
					if(!ImageLoadTask.isLoading(avatarPath,
							avatar)){
						ImageLoadTask imageLoadTask1 = new ImageLoadTask(bitmapCache,  
								avatar, null, true, 2);
						imageLoadTask1.setCacheEnabled(true).setTimeout(10 * 1000).setQuality(100).execute(avatarPath);
					}
				}
				// A profile refresh is checked even on a cache hit, so old profile data is updated
				// while the cached image is shown.
				if(contact instanceof IIMContact){
					requestProfileUpdate((IIMContact) contact);
				}
			} else {
				if(contact instanceof IIMContact){
					final IIMContact iimCacheContact = (IIMContact) contact;
					// With no avatar path, the lid is queued only when the contact says it needs
					// the server.
					if(iimCacheContact.isNeedRequestServer()){
						pendingProfileLids.add(iimCacheContact.getLid());
					}
				}
				avatar.setImageBitmap(defaultAvatar);
			}
		} else {
			avatar.setImageBitmap(defaultAvatar);
		}

	}
	
	/**
	 * 	 显示好友头像，如果为离线则显示灰色头像
	 * @param avatar
	 * @param contact
	 */
	public void showContactAvatarWithStatus(ImageView avatar,Contact contact) {
		if (contact != null) {
			final String avatarPath = contact.getAvatarPath();
			if (!TextUtils.isEmpty(avatarPath)) {
				Bitmap bitmap = bitmapCache.get(avatarPath);
				boolean isOnline = true;
				if(contact instanceof IIMContact)
					isOnline = (((IIMContact) contact).getOnlineStatus() == 0?true:false);
				if (bitmap != null) {
					if(isOnline ){
						avatar.setImageBitmap(bitmap);
					} else {
						avatar.setImageBitmap(ImageLoadTask.toGrayBitmap(bitmap));
					}
				} else {
					avatar.setImageBitmap(defaultAvatar);
					if (!ImageLoadTask.isLoading(avatarPath,
							avatar)) {
						// isOnline goes in the flag slot that showContactAvatar sets to true, so
						// an offline result can be drawn grey when it arrives.
						ImageLoadTask imageLoadTask1 = new ImageLoadTask(
								bitmapCache, avatar, null,
								isOnline, 2);
						imageLoadTask1.setCacheEnabled(true).setTimeout(10 * 1000)
								.setQuality(100).execute(avatarPath);
					}
				}
				if(contact instanceof IIMContact){
					requestProfileUpdate((IIMContact) contact);
				}
			}else{
				if(contact instanceof IIMContact){
					final IIMContact iimCacheContact = (IIMContact) contact;
					if(iimCacheContact.isNeedRequestServer()){
						pendingProfileLids.add(iimCacheContact.getLid());
					}
				}
				avatar.setImageBitmap(defaultAvatar);
			}
		} else {
			avatar.setImageBitmap(defaultAvatar);
		}
	}
	/**
	 * 	是否需要刷新好友信息
	 * @param contact
	 */
	public void requestProfileUpdate(IIMContact contact){
		final IIMContact cmContact = contact;
		// Milliseconds since the last profile update; the value is negative if the stored time is
		// later than the current clock.
		long lastUpdateTime = System.currentTimeMillis() - cmContact.getLastUpdateProfile();
		// 24*60*60*1000 is 86,400,000 ms, one day. A contact last updated 90,000,000 ms ago is
		// queued, and so is one with a future timestamp.
		if(lastUpdateTime > 24*60*60*1000 || lastUpdateTime <0){
			pendingProfileLids.add(cmContact.getLid());
			// The timestamp is reset right away, so other binds within the next day do not queue
			// the same lid again.
			cmContact.setLastUpdateProfile(System.currentTimeMillis());
		}
	}

	public void release() {
	}



    public void setLoadType(int loadType) {
        this.loadType = loadType;
    }
    
    /**
     * The defaultAvatar parameter is a drawable resource id and hides the Bitmap field of the same
     * name.
     */
    public void showAvatarWithDefault(ImageView avatar ,int defaultAvatar,String path){

		if (!TextUtils.isEmpty(path)) {
			Bitmap cachedBitmap = bitmapCache.get(path);
			if (cachedBitmap != null) {
				avatar.setImageBitmap(cachedBitmap);
			} else {
				avatar.setImageResource(defaultAvatar);
				if(!ImageLoadTask.isLoading(path,
						avatar)){
					// As with tribe icons, no view is given, so the image shows only once the row
					// is bound again after the cache is filled.
					ImageLoadTask imageLoadTask1 = new ImageLoadTask(bitmapCache,  
							null, 2);
					imageLoadTask1.setCacheEnabled(true).setTimeout(10 * 1000).setQuality(100).execute(path);
				}
			}
		}else{
			avatar.setImageResource(defaultAvatar);
		}	
	
	}
}
