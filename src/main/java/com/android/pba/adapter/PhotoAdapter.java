/*
 * Feeds a grid of Photo items in one of two kinds of mode, chosen by the flag given at
 * construction. In the upload modes (1, 2, 3) it shows plain rounded thumbnails and adds an
 * add-more tile while the list is under its cap. In the other modes it lays a check button over
 * each thumbnail and sends taps to click handlers. These add or remove the photo in static maps or
 * single-photo slots on UIApplication or OrderCommentActivity, so those shared collections, not
 * the views, hold the selection that isChecked reads back on each bind. Some single-pick modes
 * then broadcast and finish the host, or start a crop through doCropPhoto and getCropImageIntent.
 */
package com.android.pba.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.android.pba.R;
import com.android.pba.activity.OrderCommentActivity;
import com.android.pba.activity.UIApplication;
import com.android.pba.entity.Photo;
import com.android.pba.entity.event.PhotoEvent;
import com.android.pba.image.ImageLoader;
import com.android.pba.util.AppConfig;
import com.android.pba.util.ToastUtils;
import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;

public class PhotoAdapter extends BaseAdapter {

	/**
	 * Upload modes: getCount and getView give them the add-more tile below a cap of 30 photos for
	 * UPLOAD_PHOTO and 3 for the other two, and getView hides the check button in them.
	 */
	public static final int UPLOAD_PHOTO = 1;
	public static final int CITY_PHOTO = 2;
	public static final int CITYTOPIC_PHOTO = 3;

	private Context context;
	private List<Photo> photos;
	/**
	 * The two-argument constructor leaves -1, which matches no mode, so such an adapter takes
	 * every default branch: the regular layout, the five-map isChecked test and the 30-photo temp
	 * selection handler.
	 */
	private int flag = -1;

	public PhotoAdapter(Context context, List<Photo> photos) {
		this.context = context;
		this.photos = photos;
	}

	public PhotoAdapter(Context context, List<Photo> photos, int flag) {
		this.context = context;
		this.photos = photos;
		this.flag = flag;
	}

	@Override
	public int getCount() {
		int count = 0;
		// One extra slot is reserved for the add-more tile while under the cap, e.g. UPLOAD_PHOTO
		// with 12 photos gives 13, with 30 gives 30; CITY_PHOTO with 2 gives 3, with 3 gives 3.
		if (flag == UPLOAD_PHOTO && photos.size() < 30) {
			count = photos.size() + 1;
		} else if (flag == CITY_PHOTO && photos.size() < 3) {
			count = photos.size() + 1;
		} else if (flag == CITYTOPIC_PHOTO && photos.size() < 3) {
			count = photos.size() + 1;
		} else {
			count = photos.size();
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		// Indexes the list directly, so only positions below photos.size() have an item; the
		// add-more tile's position has none.
		return photos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Button of the most recent pick in the single-pick modes (10002, 10009, 10008, 10003, 10004);
	 * it is hidden and unselected before each new tap so one box at most shows checked.
	 */
	private ImageButton mLastBtn;

	/**
	 * For 10011 the test uses the map kept for OrderCommentActivity.selectPosition, and a null map
	 * counts as unchecked; every other mode counts a uri as checked if any of the five
	 * UIApplication maps holds it.
	 */
	private boolean isChecked(String uri) {
		boolean isChecked = false;
		if (flag == 10011) {// 我要评论
			LinkedHashMap<String, Photo> importantImages = OrderCommentActivity.mImages
					.get(OrderCommentActivity.selectPosition);
			if (importantImages != null) {
				isChecked = importantImages
						.containsKey(uri);
			}
		} else {
			// 默认
			isChecked = UIApplication.mSelectedPhotoes
					.containsKey(uri)
					|| UIApplication.temp.containsKey(uri)
					|| UIApplication.mApplyPhotoes.containsKey(uri)
					|| UIApplication.mApplyPhotoes_.containsKey(uri)
					|| UIApplication.generalPhotoBuff.containsKey(uri);
		}

		return isChecked;
	}

	private boolean isSelectedHave(String key) {
		boolean isHave = false;
		isHave = UIApplication.mSelectedPhotoes.containsKey(key);
		return isHave;
	}

	private boolean isTempHave(String key) {
		boolean isHave = false;
		isHave = UIApplication.temp.containsKey(key);
		return isHave;
	}
	
	/**
	 * True if either of the two apply maps holds the key; 10005 removes from both on deselect.
	 */
	private boolean isApplyHave(String key) {
		boolean isHave = false;
		isHave = UIApplication.mApplyPhotoes.containsKey(key) || UIApplication.mApplyPhotoes_.containsKey(key);
		return isHave;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		PhotoViewHolder photoHolder = null;
		// The layout depends on the mode, and the holder cached in the tag spares later binds of a
		// recycled row the findViewById lookups.
		if (convertView == null) {
			if (flag == UPLOAD_PHOTO || flag == CITY_PHOTO || flag == CITYTOPIC_PHOTO) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.adapter_photo_upload, null);
			} else {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.adapter_photo, null);
			}
			photoHolder = new PhotoViewHolder();
			photoHolder.photoImage = (ImageView) convertView
					.findViewById(R.id.photo_image);
			photoHolder.photoBox = (ImageButton) convertView
					.findViewById(R.id.photo_box);
			convertView.setTag(photoHolder);
		} else {
			photoHolder = (PhotoViewHolder) convertView.getTag();
		}

		// The add-more tile (position == photos.size() in the upload modes) has no photo behind it.
		final String uri = position < photos.size() ? "file://" + photos.get(position).get_data() : "";

		// These conditions repeat getCount, so the add-more drawable goes exactly on the extra
		// slot it added, e.g. CITY_PHOTO with 2 photos puts it at position 2.
		if (flag == UPLOAD_PHOTO && photos.size() < 30) {
			if (position == photos.size()) {
				photoHolder.photoImage.setImageResource(R.drawable.upload_add_more);
			} else {
				ImageLoader.getInstance().displayRoundedFile(context, uri,
						photoHolder.photoImage, 0.4f);
			}
		} else if (flag == CITY_PHOTO && photos.size() < 3) {
			if (position == photos.size()) {
				photoHolder.photoImage.setImageResource(R.drawable.upload_add_more);
			} else {
				ImageLoader.getInstance().displayRoundedFile(context, uri,
						photoHolder.photoImage, 0.4f);
			}
		} else if (flag == CITYTOPIC_PHOTO && photos.size() < 3) {
			if (position == photos.size()) {
				photoHolder.photoImage.setImageResource(R.drawable.upload_add_more);
			} else {
				ImageLoader.getInstance().displayRoundedFile(context, uri,
						photoHolder.photoImage, 0.4f);
			}
		} else {
			// Reached by non-upload modes and by full upload lists, where getCount equals
			// photos.size() so every position has a photo.
			ImageLoader.getInstance().displayRoundedFile(context, uri,
					photoHolder.photoImage, 0.4f);
		}

		// Upload modes hide the box and set no listeners; the other modes rebind both listeners on
		// each call so the closures hold this row's current position and uri.
		if (flag == UPLOAD_PHOTO || flag == CITY_PHOTO || flag == CITYTOPIC_PHOTO) {
			photoHolder.photoBox.setVisibility(View.GONE);
		} else {
			// Visibility and selection are set both ways because a recycled row may carry the
			// previous photo's state.
			if (isChecked(uri)) {
				photoHolder.photoBox.setVisibility(View.VISIBLE);
				photoHolder.photoBox.setSelected(true);
			} else {
				photoHolder.photoBox.setVisibility(View.GONE);
				photoHolder.photoBox.setSelected(false);
			}

			// The click handlers read this box's visibility and selection as the photo's current
			// state to decide between picking and unpicking.
			final ImageButton box = photoHolder.photoBox;
			photoHolder.photoImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Unpicking removes the uri from mSelectedPhotoes if present, otherwise from
					// temp; picking puts it in temp unless temp plus mSelectedPhotoes already
					// total exactly 30.
					if (flag == 10001) {
						if (box.getVisibility() != View.GONE
								&& box.isSelected()) {
							if (isSelectedHave(uri)) {
								UIApplication.mSelectedPhotoes.remove(uri);
							} else {
								if (isTempHave(uri)) {
									UIApplication.temp.remove(uri);
								}
							}
							box.setVisibility(View.GONE);
							box.setSelected(false);
						} else {
							if ((UIApplication.temp.size() + UIApplication.mSelectedPhotoes
									.size()) == 30) {
								ToastUtils.showToast(context, "最多支持30张图片");
							} else {
								UIApplication.temp
										.put(uri, photos.get(position));
								box.setVisibility(View.VISIBLE);
								box.setSelected(true);
							}
						}
					}
					else if (flag == 10011) {
						// Unpicking removes the uri from the map for selectPosition and posts a
						// PhotoEvent with a null photo; picking leaves the map untouched and only
						// posts a PhotoEvent carrying the photo, refused when the map already
						// holds 4 and allowed when the map is null.
						if (box.getVisibility() != View.GONE
								&& box.isSelected()) {
							OrderCommentActivity.mImages.get(
									OrderCommentActivity.selectPosition).remove(
									uri);
							EventBus.getDefault().post(new PhotoEvent(uri, null));
							box.setVisibility(View.GONE);
							box.setSelected(false);
						} else {
							LinkedHashMap<String, Photo> importantImages = OrderCommentActivity.mImages
									.get(OrderCommentActivity.selectPosition);
							if (importantImages != null
									&& importantImages.size() == 4) {
								ToastUtils.showToast(context, "最多支持4张图片");
							} else {
								EventBus.getDefault().post(
										new PhotoEvent(uri, photos
												.get(position)));
								box.setVisibility(View.VISIBLE);
								box.setSelected(true);
							}
						}
					}
					else if (flag == 10010) {
						// Picks go to generalPhotoBuff, and the cap counts it with
						// mSelectedPhotoes against UIApplication.generalNum using >=, e.g.
						// generalNum 5 with 3 buffered and 2 selected shows the toast.
						if (box.getVisibility() != View.GONE
								&& box.isSelected()) {
							if (isSelectedHave(uri)) {
								UIApplication.mSelectedPhotoes.remove(uri);
							} else if(UIApplication.generalPhotoBuff.containsKey(uri)){
								UIApplication.generalPhotoBuff.remove(uri);
							}
							box.setVisibility(View.GONE);
							box.setSelected(false);
						} else {
							if (UIApplication.generalPhotoBuff.size() + UIApplication.mSelectedPhotoes.size() >= UIApplication.generalNum) {
								ToastUtils.showToast(context, "最多支持" + UIApplication.generalNum + "张图片");
							} else {
								UIApplication.generalPhotoBuff.put(uri, photos
										.get(position));
								box.setVisibility(View.VISIBLE);
								box.setSelected(true);
							}
						}
					}
					else if(flag == 10005){						
						// Unpicking clears the uri from both apply maps, but picking adds only to
						// mApplyPhotoes, and only that map's size is checked against 3.
						if (box.getVisibility() != View.GONE
								&& box.isSelected()) {
							if(isApplyHave(uri)){
								UIApplication.mApplyPhotoes.remove(uri);
								UIApplication.mApplyPhotoes_.remove(uri);
							}
							box.setVisibility(View.GONE);
							box.setSelected(false);
						} else {
							if (UIApplication.mApplyPhotoes.size() == 3) {
								ToastUtils.showToast(context, "最多支持3张图片");
							} else {
								UIApplication.mApplyPhotoes.put(uri, photos.get(position));
								box.setVisibility(View.VISIBLE);
								box.setSelected(true);
							}
						}
					}
					else if (flag == 10002) {
						// The previous box is cleared before the toggle test, so tapping the
						// already-picked tile sees it GONE and picks it again: tap A sets
						// mCommentPhoto to A, a second tap on A still leaves mCommentPhoto as A.
						if (mLastBtn != null) {
							mLastBtn.setSelected(false);
							mLastBtn.setVisibility(View.GONE);
						}

						if (box.getVisibility() == View.VISIBLE
								&& box.isSelected()) {// 我要评论
							System.out.println("---PhotoAdapter--- comment false");
							box.setVisibility(View.GONE);
							box.setSelected(false);
							UIApplication.mCommentPhoto = null;
						} else {
							System.out.println("---PhotoAdapter--- comment true");
							box.setSelected(true);
							box.setVisibility(View.VISIBLE);
							UIApplication.mCommentPhoto = photos.get(position);
							mLastBtn = box;
						}
					} 
					//客户展示
					else if (flag == 10009) {
						// Same toggle as 10002 on mCustomerPhoto; after a pick the host context
						// must be a FragmentActivity, as it is cast to send both broadcasts and to
						// finish.
						if (mLastBtn != null) {
							mLastBtn.setSelected(false);
							mLastBtn.setVisibility(View.GONE);
						}

						if (box.getVisibility() == View.VISIBLE
								&& box.isSelected()) {// 客户展示
							box.setVisibility(View.GONE);
							box.setSelected(false);
							UIApplication.mCustomerPhoto = null;
						} else {
							box.setSelected(true);
							box.setVisibility(View.VISIBLE);
							UIApplication.mCustomerPhoto = photos.get(position);
							mLastBtn = box;
						}
						if (UIApplication.mCustomerPhoto != null) {
							Intent intent = new Intent();
							intent.setAction("com.sendBitmap.to.customer");
							((FragmentActivity) PhotoAdapter.this.context)
									.sendBroadcast(intent);
							((FragmentActivity) PhotoAdapter.this.context)
									.finish();
							Intent intent1 = new Intent();
							intent1.setAction("com.android.pba.CloseReceiver");
							((FragmentActivity) PhotoAdapter.this.context)
									.sendBroadcast(intent1);
						}
					}
					else if (flag == 10008) {
						if (mLastBtn != null) {
							mLastBtn.setSelected(false);
							mLastBtn.setVisibility(View.GONE);
						}

						if (box.getVisibility() == View.VISIBLE
								&& box.isSelected()) {
							System.out
									.println("---PhotoAdapter--- comment false");
							box.setVisibility(View.GONE);
							box.setSelected(false);
							UIApplication.mLogPhoto = null;
						} else {
							System.out
									.println("---PhotoAdapter--- comment true");
							box.setSelected(true);
							box.setVisibility(View.VISIBLE);
							UIApplication.mLogPhoto = photos.get(position);
							mLastBtn = box;
						}
						// After a pick it sends the close broadcast, then the broadcast from
						// sendBroadReceiver, then finishes the host.
						if (UIApplication.mLogPhoto != null) {
							Intent intent = new Intent();
							intent.setAction("com.android.pba.CloseReceiver");
							((FragmentActivity) context).sendBroadcast(intent);
							PhotoAdapter.this.sendBroadReceiver(context);
							((FragmentActivity) PhotoAdapter.this.context)
									.finish();
						}
					}
					else if (flag == 10003) {
						System.out.println("---PhotoAdapter--- info");
						if (mLastBtn != null) {
							mLastBtn.setSelected(false);
							mLastBtn.setVisibility(View.GONE);
						}

						if (box.getVisibility() == View.VISIBLE
								&& box.isSelected()) {// 个人信息
							System.out
									.println("---PhotoAdapter--- info false");
							box.setVisibility(View.GONE);
							box.setSelected(false);
							UIApplication.mInfoPhoto = null;
						} else {
							System.out.println("---PhotoAdapter--- info true");
							box.setSelected(true);
							box.setVisibility(View.VISIBLE);
							UIApplication.mInfoPhoto = photos.get(position);
							mLastBtn = box;
						}

						// A pick hands the photo's file path to doCropPhoto with isFlag true, so a
						// failed launch restores mInfoPhoto; 10004 below does the same with false
						// for mMinePhoto.
						if (UIApplication.mInfoPhoto != null) {
							doCropPhoto(context, Uri.fromFile(new File(
									UIApplication.mInfoPhoto.get_data())),
									position, true);
						}
					} 
					else if (flag == 10004) {
						if (mLastBtn != null) {
							mLastBtn.setSelected(false);
							mLastBtn.setVisibility(View.GONE);
						}
						System.out.println("---PhotoAdapter--- mine");
						if (box.getVisibility() == View.VISIBLE
								&& box.isSelected()) {
							System.out
									.println("---PhotoAdapter--- info false");
							box.setVisibility(View.GONE);
							box.setSelected(false);
							UIApplication.mMinePhoto = null;
						} else {
							System.out.println("---PhotoAdapter--- mine true");
							box.setSelected(true);
							box.setVisibility(View.VISIBLE);
							UIApplication.mMinePhoto = photos.get(position);
							mLastBtn = box;
						}

						if (UIApplication.mMinePhoto != null) {
							doCropPhoto(context, Uri.fromFile(new File(
									UIApplication.mMinePhoto.get_data())),
									position, false);
						}
					}
					//默认
					else {
						if (box.getVisibility() != View.GONE
								&& box.isSelected()) {
							if (isSelectedHave(uri)) {
								UIApplication.mSelectedPhotoes.remove(uri);
							} else {
								if (isTempHave(uri)) {
									UIApplication.temp.remove(uri);
								}
							}
							box.setVisibility(View.GONE);
							box.setSelected(false);
						} else {
							if ((UIApplication.temp.size() + UIApplication.mSelectedPhotoes
									.size()) == 30) {
								ToastUtils.showToast(context, "最多支持30张图片");
							} else {
								UIApplication.temp
										.put(uri, photos.get(position));
								box.setVisibility(View.VISIBLE);
								box.setSelected(true);
							}
						}
					}
				}
			});

			// The button handler only unpicks, clearing the same map or slot as the image handler;
			// it never picks. 10011 has no branch here and takes the default branch, which works
			// on mSelectedPhotoes and temp.
			photoHolder.photoBox.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (flag == 10001) {
						if (box.getVisibility() == View.VISIBLE
								&& box.isSelected()) {
							if (isSelectedHave(uri)) {
								UIApplication.mSelectedPhotoes.remove(uri);
							} else {
								if (isTempHave(uri)) {
									UIApplication.temp.remove(uri);
								}
							}
							box.setVisibility(View.GONE);
							box.setSelected(false);
						}
					}
					else if (flag == 10005) {
						if (box.getVisibility() == View.VISIBLE && box.isSelected()) {
							if(isApplyHave(uri)){
								UIApplication.mApplyPhotoes.remove(uri);
								UIApplication.mApplyPhotoes_.remove(uri);
							}
							box.setVisibility(View.GONE);
							box.setSelected(false);
						}
					}
					//评论
					else if (flag == 10002) {
						// Clears the slot but leaves mLastBtn pointing at this box.
						if (box.getVisibility() == View.VISIBLE && box.isSelected()) {// 我要评论
							UIApplication.mCommentPhoto = null;
							box.setVisibility(View.GONE);
							box.setSelected(false);
						}
					}
					else if(flag == 10010){
						if (box.getVisibility() == View.VISIBLE && box.isSelected()) {
							if (isSelectedHave(uri)) {
								UIApplication.mSelectedPhotoes.remove(uri);
							} else if(UIApplication.generalPhotoBuff.containsKey(uri)){
								UIApplication.generalPhotoBuff.remove(uri);
							}
							box.setVisibility(View.GONE);
							box.setSelected(false);
						}
					}
					else if (flag == 10009) {
						if (box.getVisibility() == View.VISIBLE
								&& box.isSelected()) {// 客户展示
							UIApplication.mCustomerPhoto = null;
							box.setVisibility(View.GONE);
							box.setSelected(false);
						}
					} else if (flag == 10008) {
						if (box.getVisibility() == View.VISIBLE
								&& box.isSelected()) {
							UIApplication.mLogPhoto = null;
							box.setVisibility(View.GONE);
							box.setSelected(false);
						}
					} else if (flag == 10003) {
						if (box.getVisibility() == View.VISIBLE
								&& box.isSelected()) {
							System.out
									.println("---PhotoAdapter--- info false");
							box.setVisibility(View.GONE);
							box.setSelected(false);
							UIApplication.mInfoPhoto = null;
						}
					} else if (flag == 10004) {
						if (box.getVisibility() == View.VISIBLE
								&& box.isSelected()) {
							System.out
									.println("---PhotoAdapter--- Mine false");
							box.setVisibility(View.GONE);
							box.setSelected(false);
							UIApplication.mMinePhoto = null;
						}
					} else {
						if (box.getVisibility() == View.VISIBLE
								&& box.isSelected()) {
							if (isSelectedHave(uri)) {
								UIApplication.mSelectedPhotoes.remove(uri);
							} else {
								if (isTempHave(uri)) {
									UIApplication.temp.remove(uri);
								}
							}
							box.setVisibility(View.GONE);
							box.setSelected(false);
						}
					}
				}
			});
		}

		return convertView;
	}

	/**
	 * Sends a broadcast with no extras; only the 10008 branch calls it, after the close broadcast.
	 */
	private void sendBroadReceiver(Context context) {
		Intent intent = new Intent();
		intent.setAction("com.resume.application.comment");
		context.sendBroadcast(intent);
	}

	/**
	 * 裁剪照片
	 */
	protected void doCropPhoto(Context mContext, Uri data, int position,
			boolean isFlag) {
		// The host gets the crop result under request code 1001 in its own onActivityResult. If no
		// activity handles the crop intent, the picked photo is stored in mInfoPhoto (isFlag true)
		// or mMinePhoto (false), and the host finishes with RESULT_CANCELED and the unhandled
		// intent as data.
		Intent intent = getCropImageIntent(data);
		try {
			((FragmentActivity) mContext).startActivityForResult(intent, 1001);
		} catch (ActivityNotFoundException e) {
			if (isFlag) {
				UIApplication.mInfoPhoto = photos.get(position);
				}else{
					UIApplication.mMinePhoto = photos.get(position);
				}
			((FragmentActivity) mContext).setResult(
					FragmentActivity.RESULT_CANCELED, intent);
			((FragmentActivity) mContext).finish();
		}
	}

	/**
	 * Builds a crop request for a square 1:1 region scaled to AppConfig.maxImageWidth on both
	 * sides, asking for the cropped image to come back in the result intent.
	 */
	public static Intent getCropImageIntent(Uri data) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(data, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", AppConfig.maxImageWidth);
		intent.putExtra("outputY", AppConfig.maxImageWidth);
		intent.putExtra("return-data", true);

		return intent;
	}

	/**
	 * Holds the two views looked up once per inflated row and kept in the row's tag.
	 */
	private static class PhotoViewHolder {
		ImageView photoImage;
		ImageButton photoBox;
	}

}
