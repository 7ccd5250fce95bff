/*
 * Turns JSON strings from the server into the app's entity objects and lists; each method takes
 * one raw string and returns a filled result or a null or empty fallback. Two styles sit side by
 * side: hand-written org.json readers copy named fields one by one with optString and optInt, and
 * Gson readers map a whole string onto an entity class or a list type. Nested values pass between
 * methods as text: a parent reads a child field with optString, which renders an array or object
 * as its JSON, and hands that text to a smaller parser such as parsePicLists or parseShareList.
 * Failure handling differs from method to method, so callers must check whether bad input gives
 * null, an empty list, a partial list or a thrown exception.
 */
package com.android.pba.logic;

import android.text.TextUtils;
import android.util.Log;

import com.android.pba.entity.BeautyApplyEntity;
import com.android.pba.entity.BoringCollectEntity;
import com.android.pba.entity.BoringDetailsEntity;
import com.android.pba.entity.HonorBetaListEntity;
import com.android.pba.entity.LookpicListEntity;
import com.android.pba.entity.NailartDetailsEntity;
import com.android.pba.entity.NailartLablesEntity;
import com.android.pba.entity.NailartListEntity;
import com.android.pba.entity.NailartManulEntity;
import com.android.pba.entity.NailartMineSentEntity;
import com.android.pba.entity.NailartSelectEntity;
import com.android.pba.entity.QuestionAddEntiy;
import com.android.pba.entity.SkinSquarePostEntity;
import com.android.pba.entity.TryGoodsInfoEntity;
import com.android.pba.entity.WelfareDetailsInfo;
import com.android.pba.entity.CategoryTag;
import com.android.pba.entity.DailyMakeUpEntity;
import com.android.pba.entity.DaliyCommentInfo;
import com.android.pba.entity.DaliyMakeUpHeadInfo;
import com.android.pba.entity.DynamicCommentEntity;
import com.android.pba.entity.DynomicListEntity;
import com.android.pba.entity.ExternalBlock;
import com.android.pba.entity.IntegrationEntity;
import com.android.pba.entity.InternalBlock;
import com.android.pba.entity.Mine;
import com.android.pba.entity.MsgAllEntity;
import com.android.pba.entity.PushNotificationEntity;
import com.android.pba.entity.QuestionHead;
import com.android.pba.entity.QuestionList;
import com.android.pba.entity.RelationGood;
import com.android.pba.entity.Share;
import com.android.pba.entity.ShareCategory;
import com.android.pba.entity.ShareInfo;
import com.android.pba.entity.SpecialEntity;
import com.android.pba.entity.SplitRedDetailsEntity;
import com.android.pba.entity.SplitRedListEntity;
import com.android.pba.entity.VideoBean;
import com.android.pba.util.Logger;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most guards treat the empty string, "[]" and "null" as no data. With Android's org.json,
 * optString returns "" for a missing key and "null" for a JSON null value, so these three cover an
 * absent field, an empty array and an explicit null. Every method is static and builds its own
 * Gson or JSONObject per call, so no state is shared between calls.
 */
public class JsonParser {

    /**
     * Returns null for empty, "[]" or "null" input, otherwise a fresh ArrayList holding Gson's
     * nested lists; e.g. [["a","b"],["c"]] gives two inner lists of sizes 2 and 1. Malformed text
     * makes Gson throw its own unchecked exception, which is not caught here and reaches the
     * caller.
     */
    public static List<List<String>> parseNestedStringList(String json) throws JSONException {
        List<List<String>> list = null;
        if(!TextUtils.isEmpty(json) && !json.equals("[]") && !json.equals("null")){
            list = new ArrayList<List<String>>();
            Gson gson = new Gson();
            // The TypeToken carries the generic element types Gson needs to build string lists;
            // the cast below is unchecked and relies on it.
            Type type = new TypeToken<List<List<String>>>() {}.getType();
            list.addAll((List<List<String>>) gson.fromJson(json,type));
        }
        return list;
    }
    
    /**
     * Reads the praise_member array by hand into PriseUserInfo items. Empty input gives null; any
     * other string gives a list, even when parsing fails. If an element is not a JSON object,
     * getJSONObject throws, the trace is printed and the list keeps the users read before it, so
     * [{…},{…},5] returns two users.
     */
    private static List<DailyMakeUpEntity.PriseUserInfo> parsePraiseUsers(String json) {
        List<DailyMakeUpEntity.PriseUserInfo> priseUserInfoList = null;
        if (!TextUtils.isEmpty(json)) {
            priseUserInfoList = new ArrayList<DailyMakeUpEntity.PriseUserInfo>();
            try {
                JSONArray jsonArray = new JSONArray(json);
                int len = jsonArray.length();
                // PriseUserInfo is a non-static inner class, so this outer instance is needed to
                // construct each item; one instance serves the whole loop.
                DailyMakeUpEntity dailyMakeUpEntity = new DailyMakeUpEntity();
                for (int i = 0; i < len; i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    DailyMakeUpEntity.PriseUserInfo priseUserInfo = dailyMakeUpEntity.new PriseUserInfo();
                    // optString gives "" for a missing key, so absent fields become empty strings
                    // rather than null.
                    priseUserInfo.setMember_id(jsonObject.optString("member_id"));
                    priseUserInfo.setMember_nickname(jsonObject.optString("member_nickname"));
                    priseUserInfo.setAvatar(jsonObject.optString("avatar"));
                    priseUserInfoList.add(priseUserInfo);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return priseUserInfoList;
    }
    
    /**
     * Builds a SpecialEntity from one JSON object. Empty, "[]" or "null" input returns null;
     * otherwise the JSONObject constructor throws JSONException on malformed text and that reaches
     * the caller. Scalar fields are copied as strings, and each nested field (pictures, goods, app
     * and URL blocks, snap-up, content, shares) is handed as its JSON text to a helper parser.
     */
    public static SpecialEntity parseSpecial(String json) throws JSONException {
        SpecialEntity special = null;
        if(!TextUtils.isEmpty(json) && !json.equals("[]") && !json.equals("null")){
            JSONObject object = new JSONObject(json);
            special = new SpecialEntity();
            special.setComment_count(object.optString("comment_count"));
            // Carriage returns become newlines, e.g. "line1\rline2" is stored as "line1\nline2";
            // other text is unchanged.
            special.setShare_content(object.optString("share_content").replace("\r", "\n"));
            special.setFans_count(object.optString("fans_count"));
            special.setMember_figure(object.optString("member_figure"));
            special.setMember_id(object.optString("member_id"));
            special.setShare_id(object.optString("share_id"));
            special.setSee_count(object.optString("see_count"));
            special.setCategory_name(object.optString("category_name"));
            special.setMember_nickname(object.optString("member_nickname"));
            special.setFavorite_count(object.optString("favorite_count"));
            special.setAdd_time(object.optString("add_time"));
            special.setShare_title(object.optString("share_title"));
            special.setPraise_count(object.optString("praise_count"));
            special.setShare_picture(object.optString("share_picture"));
            special.setCategory_id(object.optString("category_id"));
            // Each nested list is set only when non-null and non-empty, so an absent or [] field
            // leaves the entity's own default for that property instead of an empty list.
            List<List<String>> pics = parsePicLists(object.optString("share_pics"));
			if(pics != null && !pics.isEmpty()){
				special.setShare_pics(pics);
			}

			List<RelationGood> relationGos = parseRelationGoods(object.optString("relation_goods"));
			if(relationGos != null && !relationGos.isEmpty()){
				special.setRelation_goods(relationGos);
			}
			
			List<InternalBlock> internalBlocks = parseInternalBlocks(object.optString("relation_app"));
			if(internalBlocks != null && !internalBlocks.isEmpty()){
				special.setInternalBlock(internalBlocks);
			}
			
			 List<ExternalBlock> externBlocks = parseExternalBlocks(object.optString("relation_url"));
			if(externBlocks != null && !externBlocks.isEmpty()){
				special.setExternalBlocks(externBlocks);
			}
			
			// parseIntegration maps a single object with Gson; a JSON null here arrives as "null",
			// yields null and is skipped, leaving snap_up unset.
			IntegrationEntity integration = parseIntegration(object.optString("snap_up"));
			if(integration != null){
				special.setSnap_up(integration);
			}

            special.setSpecial_id(object.optString("special_id"));
            special.setSpecial_title(object.optString("special_title"));

			// special_content uses the same list-of-string-lists shape as the pictures.
			List<List<String>> content = parseContentLists(object.optString("special_content"));
			if(content != null && !content.isEmpty()){
				special.setSpecial_content(content);
			}

			// The shares field goes through parseShareList, which catches its own JSONException,
			// so a broken shares array does not fail the whole special.
			List<Share> shares = parseShareList(object.optString("shares"));
			if(shares != null && !shares.isEmpty()){
				special.setShares(shares);
			}
			
        }
        return special;
    }
    
    /**
     * Same guard and result as parseNestedStringList, but with no declared checked exception: null
     * for empty, "[]" or "null", otherwise a fresh list. Gson errors still propagate unchecked.
     */
    public static List<List<String>> parseContentLists(String json){
    	List<List<String>> lists = null;
    	if (!TextUtils.isEmpty(json) && !json.equals("[]") && !json.equals("null")) {
    		lists = new ArrayList<List<String>>();
    		Gson gson = new Gson();
            Type type = new TypeToken<List<List<String>>>() {}.getType();
            lists.addAll((List<List<String>>) gson.fromJson(json,type));
        } 
    	return lists;
    }
    
    /**
     * Builds a ShareInfo detail from one JSON object, with the same null-on-empty guard and
     * propagated JSONException as parseSpecial. It also reads relation_share as Share items,
     * video_url as VideoBean items and member_info as a Mine object. share_content is stored as
     * received, without the carriage-return replacement parseSpecial applies.
     */
    public static ShareInfo parseShareInfo(String json) throws JSONException{
    	ShareInfo info = null;
		if(!TextUtils.isEmpty(json) && !json.equals("[]") && !json.equals("null")){
			JSONObject object = new JSONObject(json);
			info = new ShareInfo();
			info.setComment_count(object.optString("comment_count"));
			info.setShare_content(object.optString("share_content"));
			info.setFans_count(object.optString("fans_count"));
			info.setMember_figure(object.optString("member_figure"));
			info.setMember_id(object.optString("member_id"));
			info.setShare_id(object.optString("share_id"));
			info.setSee_count(object.optString("see_count"));
			info.setCategory_name(object.optString("category_name"));
			info.setMember_nickname(object.optString("member_nickname"));
			info.setFavorite_count(object.optString("favorite_count"));
			info.setAdd_time(object.optString("add_time"));
			info.setShare_title(object.optString("share_title"));
			info.setPraise_count(object.optString("praise_count"));
			info.setIs_favorite(object.optString("is_favorite"));
			info.setCategory_id(object.optString("category_id"));
			List<List<String>> pics = parsePicLists(object.optString("share_pics"));
			if(pics != null && !pics.isEmpty()){
				info.setShare_pics(pics);
			}
			
			List<Share> shares = parseShareList(object.optString("relation_share"));
			if(shares != null && !shares.isEmpty()){
				info.setRelation_share(shares);
			}
			
			List<VideoBean> videos = parseVideoList(object.optString("video_url"));
			if(videos != null && !videos.isEmpty()){
				info.setVideo(videos);
			}
			
			List<InternalBlock> internalBlocks = parseInternalBlocks(object.optString("relation_app"));
			if(internalBlocks != null && !internalBlocks.isEmpty()){
				info.setInternalBlock(internalBlocks);
			}
			
			 List<ExternalBlock> externBlocks = parseExternalBlocks(object.optString("relation_url"));
			if(externBlocks != null && !externBlocks.isEmpty()){
				info.setExternalBlocks(externBlocks);
			}
			
			List<RelationGood> relationGos = parseRelationGoods(object.optString("relation_goods"));
			if(relationGos != null && !relationGos.isEmpty()){
				info.setRelation_goods(relationGos);
			}
			
			IntegrationEntity integration = parseIntegration(object.optString("snap_up"));
			if(integration != null){
				info.setSnap_up(integration);
			}
			
			// member_info is checked only for emptiness. When the server sends JSON null,
			// optString yields "null", Gson maps that to null, and the mine != null check below
			// leaves member_info unset.
			String inteStr = object.optString("member_info");
			
			if (!TextUtils.isEmpty(inteStr)) {
				Gson gson = new Gson();
				Mine mine = gson.fromJson(inteStr, Mine.class);
				if (mine != null) {
					info.setMember_info(mine);
				}
			}
		}
    	return info;
    }
    
    /**
     * Gson list parse into VideoBean items: null for empty, "[]" or "null", and malformed input
     * throws an unchecked Gson exception to the caller.
     */
    public static List<VideoBean> parseVideoList(String json){
    	List<VideoBean> videos = null;
    	if(!TextUtils.isEmpty(json) && !json.equals("[]") && !json.equals("null")){
    		videos = new ArrayList<VideoBean>();
    		Gson gson = new Gson();
            Type type = new TypeToken<List<VideoBean>>() {}.getType();
            videos.addAll((List<VideoBean>) gson.fromJson(json,type));
    	}
    	return videos;
    }
    
    /**
     * Same pattern for InternalBlock items from relation_app; ShareInfo and SpecialEntity attach
     * the result only when it has entries.
     */
    public static List<InternalBlock> parseInternalBlocks(String json){
    	List<InternalBlock> blocks = null;
    	if(!TextUtils.isEmpty(json) && !json.equals("[]") && !json.equals("null")){
    		blocks = new ArrayList<InternalBlock>();
    		Gson gson = new Gson();
            Type type = new TypeToken<List<InternalBlock>>() {}.getType();
            blocks.addAll((List<InternalBlock>) gson.fromJson(json,type));
    	}
    	return blocks;
    }
    
    /**
     * ExternalBlock items from relation_url; the guard and error behaviour match
     * parseInternalBlocks.
     */
    public static List<ExternalBlock> parseExternalBlocks(String json){
    	List<ExternalBlock> blocks = null;
    	if(!TextUtils.isEmpty(json) && !json.equals("[]") && !json.equals("null")){
    		blocks = new ArrayList<ExternalBlock>();
    		Gson gson = new Gson();
            Type type = new TypeToken<List<ExternalBlock>>() {}.getType();
            blocks.addAll((List<ExternalBlock>) gson.fromJson(json,type));
    	}
    	return blocks;
    }
    
    
    /**
     * Parses share_pics or dynamic_pics text as a list of string lists; the meaning of each inner
     * list's positions is left to the caller.
     */
    public static List<List<String>> parsePicLists(String json){
    	List<List<String>> lists = null;
    	if(!TextUtils.isEmpty(json) && !json.equals("[]") && !json.equals("null")){
    		lists = new ArrayList<List<String>>();
    		Gson gson = new Gson();
            Type type = new TypeToken<List<List<String>>>() {}.getType();
            lists.addAll((List<List<String>>) gson.fromJson(json,type));
    	}
    	return lists;
    }
    
    
    /**
     * RelationGood items via Gson. The returned ArrayList is new on each call, so callers may
     * modify it.
     */
    public static List<RelationGood> parseRelationGoods(String json) {
    	List<RelationGood> goods = null;
    	if(!TextUtils.isEmpty(json) && !json.equals("[]") && !json.equals("null")){
    		goods = new ArrayList<RelationGood>();
    		Gson gson = new Gson();
            Type type = new TypeToken<List<RelationGood>>() {}.getType();
            goods.addAll((List<RelationGood>) gson.fromJson(json,type));
    	}
    	return goods;
    }
    
    /**
     * Maps a single JSON object rather than a list, with null for empty, "[]" or "null". Text that
     * is not an object makes Gson throw an unchecked exception that reaches the caller.
     */
    public static IntegrationEntity parseIntegration(String json) {
    	IntegrationEntity integration = null;
    	if(!TextUtils.isEmpty(json) && !json.equals("[]") && !json.equals("null")){
    		Gson gson = new Gson();
    		integration = gson.fromJson(json, IntegrationEntity.class);
    	}
    	return integration;
    }
    
    /**
     * Reads an array of share summaries by hand. Empty, "[]" or "null" gives null; other input
     * gives a list. Malformed text prints the trace and returns an empty list, because the
     * JSONArray constructor fails before any item is added. A non-object element stops the loop
     * there and keeps the earlier items.
     */
    public static List<Share> parseShareList(String json){
    	List<Share> shares = null;
        if (!TextUtils.isEmpty(json) && !json.equals("[]") && !json.equals("null")) {
            shares = new ArrayList<Share>();
            try {
                JSONArray jsonArray = new JSONArray(json);
                int cmtLen = jsonArray.length();
                for (int i = 0; i < cmtLen; i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    Share share = new Share();
                    share.setComment_count(jsonObject.optString("comment_count"));
                    // Pictures are set whenever the helper returns a list, without the non-empty
                    // check the detail parsers use.
                    List<List<String>> pics = parsePicLists(jsonObject.optString("share_pics"));
					if(pics != null){
						share.setShare_pics(pics);
					}
					share.setShare_id(jsonObject.optString("share_id"));
					share.setShare_cover_width(jsonObject.optString("share_cover_width"));
					share.setShare_cover(jsonObject.optString("share_cover"));
					// is_hot and is_praise are read with optInt, which gives 0 when the key is
					// missing or not numeric; the other flags stay strings.
					share.setIs_hot(jsonObject.optInt("is_hot"));
					share.setShare_cover_height(jsonObject.optString("share_cover_height"));
					share.setAvatar(jsonObject.optString("avatar"));
					share.setIs_praise(jsonObject.optInt("is_praise"));
					share.setShare_title(jsonObject.optString("share_title"));
					share.setPraise_count(jsonObject.optString("praise_count"));
					share.setCategory_name(jsonObject.optString("category_name"));
					share.setAdd_time(jsonObject.optString("add_time"));
					share.setMember_nickname(jsonObject.optString("member_nickname"));
					share.setMember_id(jsonObject.optString("member_id"));
					share.setIs_top(jsonObject.optString("is_top"));
					share.setIs_today(jsonObject.optString("is_today"));
					share.setIs_essence(jsonObject.optString("is_essence"));
					share.setIs_beauty(jsonObject.optString("is_beauty"));
					share.setSee_count(jsonObject.optString("see_count"));
					share.setLast_comment_time(jsonObject.optString("last_comment_time"));
					if(share != null){
						shares.add(share);
					}
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return shares;
    }

    /**
     * Returns the "point" value of a JSON object as a string. Empty input, malformed JSON and an
     * object without the key all return "", so callers cannot tell those cases apart.
     */
    public static String parsePoint(String json) {
        String point = "";
        if (TextUtils.isEmpty(json)) {
            return point;
        }
        try {
            JSONObject object = new JSONObject(json);
            point = object.optString("point");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return point;
    }

	/**
	 * Copies one category's fields from a JSON object. There is no empty-input guard; malformed
	 * text makes the JSONObject constructor throw JSONException to the caller. Unlike
	 * parseShareCategories, this method does not read category_tag.
	 */
	public static ShareCategory parseShareCategory(String json) throws JSONException {
		ShareCategory category = new ShareCategory();
		JSONObject object = new JSONObject(json);
		category.setCategory_id(object.optString("category_id"));
		category.setCategory_name(object.optString("category_name"));
		category.setCategory_desc(object.optString("category_desc"));
		category.setCategory_order(object.optString("category_order"));
		category.setCategory_type(object.optString("category_type"));
		category.setCategory_authority(object.optString("category_authority"));
		category.setCategory_point(object.optString("category_point"));
		category.setCategory_icon(object.optString("category_icon"));
		category.setCategory_show(object.optString("category_show"));
		category.setTopic_count(object.optString("topic_count"));
		category.setTopic_day_count(object.optString("topic_day_count"));
		category.setTheme_count(object.optString("theme_count"));
		category.setTheme_day_count(object.optString("theme_day_count"));
		category.setShop_price(object.optString("shop_price"));
		category.setList_template(object.optString("list_template"));
		
		return category;
	}

	/**
	 * Parses an array of categories, each with its tag list. The JSONArray constructor is the only
	 * step here that throws JSONException, so malformed input is logged and returns null. A valid
	 * array returns a list, which is empty for "[]".
	 */
	public static List<ShareCategory> parseShareCategories(String json) {
		List<ShareCategory> categories = null;
		try {
			JSONArray array = new JSONArray(json);
			categories = new ArrayList<ShareCategory>();
			for(int i= 0; i < array.length(); i++){
				JSONObject object = array.optJSONObject(i);
				ShareCategory category = new ShareCategory();
				category.setCategory_id(object.optString("category_id"));
				category.setCategory_name(object.optString("category_name"));
				category.setCategory_desc(object.optString("category_desc"));
				category.setCategory_order(object.optString("category_order"));
				category.setCategory_type(object.optString("category_type"));
				category.setCategory_authority(object.optString("category_authority"));
				category.setCategory_point(object.optString("category_point"));
				category.setCategory_icon(object.optString("category_icon"));
				category.setCategory_show(object.optString("category_show"));
				category.setTopic_count(object.optString("topic_count"));
				category.setTopic_day_count(object.optString("topic_day_count"));
				category.setTheme_count(object.optString("theme_count"));
				category.setTheme_day_count(object.optString("theme_day_count"));
				category.setShop_price(object.optString("shop_price"));
				category.setList_template(object.optString("list_template"));
				// Tags are attached only when at least one was parsed. A missing category_tag key
				// gives "", which parseCategoryTags turns into null.
				List<CategoryTag> tags = parseCategoryTags(object.optString("category_tag"));
				if(tags != null && !tags.isEmpty()){
					category.setCategory_tag(tags);
				}
				categories.add(category);
			}
		} catch (JSONException e) {
			Logger.logError("parser_dev", "--- JSONException = " + e.toString());
			categories = null;
		}
		return categories;
	}

	/**
	 * Returns null when the text is not a JSON array, including the "" from a missing key;
	 * otherwise returns one CategoryTag per element, with goods_id and tag as strings. The
	 * exception is dropped without logging.
	 */
	private static List<CategoryTag> parseCategoryTags(String json) {
		List<CategoryTag> tags = null;
		try {
			JSONArray array = new JSONArray(json);
			tags = new ArrayList<CategoryTag>();
			for(int i= 0; i < array.length(); i++){
				JSONObject object = array.optJSONObject(i);
				CategoryTag tag = new CategoryTag();
				tag.setGoods_id(object.optString("goods_id"));
				tag.setTag(object.optString("tag"));
				tags.add(tag);
			}
		} catch (JSONException e) {
			tags = null;
		}
		return tags;
	}
    
    /**
     * Gson object parse of a push payload: null for empty, "[]" or "null", and Gson errors are not
     * caught.
     */
    public static PushNotificationEntity parsePushNotification(String json) {
    	PushNotificationEntity push = null;
    	if(!TextUtils.isEmpty(json) && !json.equals("[]") && !json.equals("null")){
    		Gson gson = new Gson();
    		push = gson.fromJson(json, PushNotificationEntity.class);
    	}
    	return push;
    }
    
    /**
     * Appends the parsed messages to the caller's list instead of returning one, so repeated calls
     * accumulate results in dest. For empty, "[]" or "null" input dest is left untouched; dest
     * must be non-null whenever there is data to add.
     */
    public static void addMsgEntities(List<MsgAllEntity> dest, String json) {
    	if(!TextUtils.isEmpty(json) && !json.equals("[]") && !json.equals("null")){
    		Gson gson = new Gson();
            Type type = new TypeToken<List<MsgAllEntity>>() {}.getType();
            dest.addAll((List<MsgAllEntity>) gson.fromJson(json,type));
    	}
    }
	/**
	 * Builds one dynamic feed entry with its comments and pictures, and returns null for malformed
	 * JSON. The comment list is stored even when null, but pictures are stored only when
	 * non-empty.
	 */
	public static DynomicListEntity parseDynamicDetail(String json) {
		DynomicListEntity entity = null;
		try {
			JSONObject object = new JSONObject(json);
			entity = new DynomicListEntity();
			entity.setAdd_time(object.optString("add_time"));
			entity.setAvatar(object.optString("avatar"));
			entity.setComment_count(object.optString("comment_count"));
			List<DynamicCommentEntity> list = parseDynamicComments(object.optString("comment_list"));
			// showMoreData is raised at five or more comments: 5 sets it, and 4 leaves the
			// entity's default.
			if (list != null && (list.size() >= 5)) {
				entity.setShowMoreData(true);
			}
			entity.setComment_list(list);
			entity.setComment_type(object.optString("comment_type"));
			entity.setDynamic_content(object.optString("dynamic_content"));
			entity.setDynamic_id(object.optString("dynamic_id"));
			// is_follow is the only field read as an int here, and it is 0 when absent.
			entity.setIs_follow(object.optInt("is_follow"));
			List<List<String>> pics = parsePicLists(object
					.optString("dynamic_pics"));
			if (pics != null && !pics.isEmpty()) {
				entity.setDynamic_pics(pics);
			}
			entity.setDynamic_title(object.optString("dynamic_title"));
			entity.setLast_comment_time(object.optString("last_comment_time"));
			entity.setMember_id(object.optString("member_id"));
			entity.setMember_nickname(object.optString("member_nickname"));
			entity.setMember_rank(object.optString("member_rank"));
			entity.setPraise_count(object.optString("praise_count"));
			entity.setPraise_type(object.optString("praise_type"));
			entity.setSource_id(object.optString("source_id"));
			entity.setProvince_id(object.optString("province_id"));
			entity.setCity_id(object.optString("city_id"));
			entity.setAge_period(object.optString("age_period"));
			entity.setLink_type(object.optString("link_type"));
			entity.setLink(object.optString("link"));
			entity.setType(object.optString("type"));
			entity.setIs_platinum(object.optString("is_platinum"));
			entity.setIs_beauty(object.optString("is_beauty"));
			entity.setIs_honour_admin(object.optString("is_honour_admin"));
		} catch (JSONException e) {
			entity = null;
		}
		return entity;
	}

	/**
	 * Applies the same field mapping as parseDynamicDetail to each element of an array. Only the
	 * JSONArray constructor throws here, so malformed text returns null and a valid array returns
	 * a list, which is empty for "[]". The two methods keep their mappings separately, so a new
	 * field has to be added in both.
	 */
	public static List<DynomicListEntity> parseDynamicList(String json) {
		List<DynomicListEntity> lists = null;
		try {
			JSONArray array = new JSONArray(json);
			lists = new ArrayList<DynomicListEntity>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.optJSONObject(i);
				DynomicListEntity entity = new DynomicListEntity();
				entity.setAdd_time(object.optString("add_time"));
				entity.setAvatar(object.optString("avatar"));
				entity.setComment_count(object.optString("comment_count"));
				List<DynamicCommentEntity> list = parseDynamicComments(object.optString("comment_list"));
				if (list != null && (list.size() >= 5)) {
					entity.setShowMoreData(true);
				}
				entity.setComment_list(list);
				entity.setComment_type(object.optString("comment_type"));
				entity.setDynamic_content(object.optString("dynamic_content"));
				entity.setDynamic_id(object.optString("dynamic_id"));
				entity.setIs_follow(object.optInt("is_follow"));
				List<List<String>> pics = parsePicLists(object
						.optString("dynamic_pics"));
				if (pics != null && !pics.isEmpty()) {
					entity.setDynamic_pics(pics);
				}
				entity.setDynamic_title(object.optString("dynamic_title"));
				entity.setLast_comment_time(object
						.optString("last_comment_time"));
				entity.setMember_id(object.optString("member_id"));
				entity.setMember_nickname(object.optString("member_nickname"));
				entity.setMember_rank(object.optString("member_rank"));
				entity.setPraise_count(object.optString("praise_count"));
				entity.setPraise_type(object.optString("praise_type"));
				entity.setSource_id(object.optString("source_id"));
				entity.setProvince_id(object.optString("province_id"));
				entity.setCity_id(object.optString("city_id"));
				entity.setAge_period(object.optString("age_period"));
				entity.setLink_type(object.optString("link_type"));
				entity.setLink(object.optString("link"));
				entity.setType(object.optString("type"));
				entity.setIs_platinum(object.optString("is_platinum"));
				entity.setIs_beauty(object.optString("is_beauty"));
				entity.setIs_beauty(object.optString("is_beauty"));
				entity.setIs_honour_admin(object.optString("is_honour_admin"));
				lists.add(entity);
			}
		} catch (JSONException e) {
			lists = null;
		}
		return lists;
	}
    
    /**
     * Parses a comment array; the raw input is written to the info log on every call, before
     * parsing. Malformed text, including the "" from a missing key, returns null. Otherwise each
     * element becomes an entity with its parent comment.
     */
    public static List<DynamicCommentEntity> parseDynamicComments(String json) {
        List<DynamicCommentEntity> dynamicComments = null;
        Log.i("parser_log", "json == " + json);
        try {
            JSONArray jsonArray = new JSONArray(json);
            dynamicComments = new ArrayList<DynamicCommentEntity>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.optJSONObject(i);
                DynamicCommentEntity entity = new DynamicCommentEntity();
                entity.setAdd_time(object.optString("add_time"));
                entity.setComent_id(object.optString("coment_id"));
                entity.setComment_content(object.optString("comment_content"));
                entity.setIs_top(object.optString("is_top"));
                entity.setMember_figure(object.optString("member_figure"));
                entity.setMember_id(object.optString("member_id"));
                entity.setMember_nickname(object.optString("member_nickname"));
                entity.setMember_rank(object.optString("member_rank"));
                // parseParentComment returns null when parent_comment is absent, so a comment
                // without that key carries a null parent.
                DynamicCommentEntity.ParentCommentEntity p = parseParentComment(object.optString("parent_comment"));
                entity.setParent_comment(p);
                dynamicComments.add(entity);
            }
        } catch (JSONException e) {
        	dynamicComments = null;
        }
        return dynamicComments;
    }

    /**
     * Parses one parent comment object. It returns null when the text is not a JSON object, such
     * as the "" that optString returns for a missing key.
     */
    public static DynamicCommentEntity.ParentCommentEntity parseParentComment(String json) {
        DynamicCommentEntity.ParentCommentEntity comment = null;
        try {
            JSONObject object = new JSONObject(json);
            // An outer instance is needed only to create the inner ParentCommentEntity.
            DynamicCommentEntity entity = new DynamicCommentEntity();
            comment = entity.new ParentCommentEntity();
            comment.setComent_id(object.optString("coment_id"));
            comment.setComment_content(object.optString("comment_content"));
            comment.setMember_figure(object.optString("member_figure"));
            comment.setMember_id(object.optString("member_id"));
            comment.setMember_nickname(object.optString("member_nickname"));
        } catch (JSONException e) {
            comment = null;
        }
        return comment;
    }
    
    /**
     * Builds the daily makeup header and returns null for malformed JSON. praise_member goes
     * through parsePraiseUsers, so an absent key stores null, and a bad element keeps only the
     * users read before it.
     */
    public static DaliyMakeUpHeadInfo parseMakeupHead(String json) {
        DaliyMakeUpHeadInfo head = null;
        try {
            JSONObject object = new JSONObject(json);
            head = new DaliyMakeUpHeadInfo();
            head.setPraise_count(object.optString("praise_count"));
            head.setMember_nickname(object.optString("member_nickname"));
            head.setMember_id(object.optString("member_id"));
            head.setMakeup_title(object.optString("makeup_title"));
            head.setMakeup_id(object.optString("makeup_id"));
            head.setAdd_time(object.optString("add_time"));
            head.setMember_rank(object.optString("member_rank"));
            head.setComment_count(object.optString("comment_count"));
            List<DailyMakeUpEntity.PriseUserInfo> priseUserInfoList = parsePraiseUsers(object.optString("praise_member"));
            head.setPraise_member(priseUserInfoList);
            head.setAvatar(object.optString("avatar"));
            // makeup_pics is set only when the helper returns a list. A JSON null value arrives as
            // "null" and gives null, so the entity keeps its default.
            List<List<String>> pics = parseNestedStringList(object.optString("makeup_pics"));
            if (pics != null) {
            	head.setMakeup_pics(pics);
            }
        } catch (JSONException e) {
            head = null;
        }
        return head;
    }
    
    /**
     * Parses daily comments. Empty input returns null without parsing. Malformed text prints the
     * trace and also returns null, because only the JSONArray constructor can throw here.
     */
    public static List<DaliyCommentInfo> parseDailyComments(String json) {
    	List<DaliyCommentInfo> comments = null;
    	if (!TextUtils.isEmpty(json)) {
    		try {
    			JSONArray jsonArray = new JSONArray(json);
    			comments = new ArrayList<DaliyCommentInfo>();
    			for (int i = 0, length = jsonArray.length(); i < length; i++) {
    				JSONObject object = jsonArray.optJSONObject(i);
    				DaliyCommentInfo info = new DaliyCommentInfo();
    				info.setAdd_time(object.optString("add_time"));
    				info.setComent_id(object.optString("coment_id"));
    				info.setComment_content(object.optString("comment_content"));
    				info.setMember_figure(object.optString("member_figure"));
    				info.setMember_id(object.optString("member_id"));
    				info.setMember_nickname(object.optString("member_nickname"));
    				// The parent is parsed from its own JSON text, and its absence gives null.
    				info.setParent_comment(parseParentDailyComment(object.optString("parent_comment")));
    				comments.add(info);
    			}
    		} catch (JSONException e) {
    			e.printStackTrace();
    		}
    	}
    	return comments;
    }
    
    /**
     * Works like parseParentComment for daily comments, except that coment_id is not read into the
     * parent.
     */
    public static DaliyCommentInfo.ParentDailyCommentInfo parseParentDailyComment(String json) {
    	DaliyCommentInfo.ParentDailyCommentInfo info = null;
    	try {
    		JSONObject object = new JSONObject(json);
			DaliyCommentInfo daliyCommentInfo = new DaliyCommentInfo();
			info = daliyCommentInfo.new ParentDailyCommentInfo();
			info.setComment_content(object.optString("comment_content"));
			info.setMember_figure(object.optString("member_figure"));
			info.setMember_id(object.optString("member_id"));
			info.setMember_nickname(object.optString("member_nickname"));
		} catch (JSONException e) {
			info = null;
		}
    	return info;
    }

	/**
	 * Maps each wallet item's fields as strings. Malformed text returns null, and "[]" returns an
	 * empty list.
	 */
	public static List<SplitRedListEntity> parseSplitRedList(String json) {
		List<SplitRedListEntity> lists = null;
		try {
			JSONArray array = new JSONArray(json);
			lists = new ArrayList<SplitRedListEntity>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.optJSONObject(i);
				SplitRedListEntity redEntity = new SplitRedListEntity();
				redEntity.setActivity_end_time(object.optString("activity_end_time"));
				redEntity.setCollect_remain_num(object.optString("collect_remain_num"));
				redEntity.setFace_value(object.optString("face_value"));
				redEntity.setSplit_people(object.optString("split_people"));
				redEntity.setSplit_wallet_id(object.optString("split_wallet_id"));
				redEntity.setStatus(object.optString("status"));
				redEntity.setWallet_end_time(object.optString("wallet_end_time"));
				redEntity.setWallet_id(object.optString("wallet_id"));
				lists.add(redEntity);
			}
		} catch (JSONException e) {
			lists = null;
		}
		return lists;
	}

	/**
	 * Parses a single split-wallet detail, which adds need_split_num, msg and tip to the list
	 * item's fields. Malformed JSON returns null.
	 */
	public static SplitRedDetailsEntity parseSplitRedDetails(String json) {
		SplitRedDetailsEntity redEntity = null;
		try {
			JSONObject object = new JSONObject(json);
			redEntity = new SplitRedDetailsEntity();
			redEntity.setFace_value(object.optString("face_value"));
			redEntity.setSplit_people(object.optString("split_people"));
			redEntity.setSplit_wallet_id(object.optString("split_wallet_id"));
			redEntity.setStatus(object.optString("status"));
			redEntity.setWallet_end_time(object.optString("wallet_end_time"));
			redEntity.setWallet_id(object.optString("wallet_id"));
			redEntity.setNeed_split_num(object.optString("need_split_num"));
			redEntity.setMsg(object.optString("msg"));
			redEntity.setTip(object.optString("tip"));
		} catch (JSONException e) {
			redEntity = null;
		}
		return redEntity;
	}

	/**
	 * Gson list parse for the pages below: empty, "[]" or "null" input and malformed JSON give an
	 * empty list, so callers can add the result straight to their data.
	 */
	private static <T> List<T> parseEntityList(String json, Type type) {
		// A new list is returned on every call, so callers never receive null from this helper.
		List<T> list = new ArrayList<T>();
		if (!TextUtils.isEmpty(json) && !json.equals("[]") && !json.equals("null")) {
			try {
				// JsonParseException also covers Gson's syntax errors. A null result, for example
				// from whitespace-only text, is skipped rather than passed to addAll.
				List<T> parsed = new Gson().fromJson(json, type);
				if (parsed != null) {
					list.addAll(parsed);
				}
			} catch (JsonParseException e) {
				Logger.logError("parser_dev", "--- JsonParseException = " + e.toString());
			}
		}
		return list;
	}

	/**
	 * Gson object parse: null for empty, "[]" or "null" input and for malformed JSON.
	 */
	private static <T> T parseEntity(String json, Class<T> cls) {
		// Uses the same three no-data markers as the list helper, but the result here is null
		// rather than an empty list.
		if (TextUtils.isEmpty(json) || json.equals("[]") || json.equals("null")) {
			return null;
		}
		try {
			return new Gson().fromJson(json, cls);
		} catch (JsonParseException e) {
			Logger.logError("parser_dev", "--- JsonParseException = " + e.toString());
			return null;
		}
	}

	/**
	 * The list wrappers below return an empty list, never null, so a failed page adds nothing. The
	 * object wrappers return null and need a null check.
	 */
	public static List<DailyMakeUpEntity> parseMakeUpList(String json) {
		return parseEntityList(json, new TypeToken<List<DailyMakeUpEntity>>() {}.getType());
	}

	/**
	 * Returns null for no data or for malformed JSON.
	 */
	public static DailyMakeUpEntity parseMakeUp(String json) {
		return parseEntity(json, DailyMakeUpEntity.class);
	}

	/**
	 * Single-object parse, so callers must handle null for empty, "[]", "null" or malformed input.
	 */
	public static BeautyApplyEntity parseBeautyApply(String json) {
		return parseEntity(json, BeautyApplyEntity.class);
	}

	public static WelfareDetailsInfo parseWelfareDetails(String json) {
		return parseEntity(json, WelfareDetailsInfo.class);
	}

	public static TryGoodsInfoEntity parseTryGoodsInfo(String json) {
		return parseEntity(json, TryGoodsInfoEntity.class);
	}

	public static HonorBetaListEntity parseHonorBetaEntity(String json) {
		return parseEntity(json, HonorBetaListEntity.class);
	}

	public static QuestionAddEntiy parseQuestionAdd(String json) {
		return parseEntity(json, QuestionAddEntiy.class);
	}

	/**
	 * The element class comes only from this TypeToken, so each wrapper's token must name the
	 * entity the method returns.
	 */
	public static List<SkinSquarePostEntity> parseSquarePostList(String json) {
		return parseEntityList(json, new TypeToken<List<SkinSquarePostEntity>>() {}.getType());
	}

	public static List<BoringDetailsEntity> parseBoringDetails(String json) {
		return parseEntityList(json, new TypeToken<List<BoringDetailsEntity>>() {}.getType());
	}

	public static List<BoringCollectEntity> parseBoringCollects(String json) {
		return parseEntityList(json, new TypeToken<List<BoringCollectEntity>>() {}.getType());
	}

	public static List<NailartSelectEntity> parseNailartSelects(String json) {
		return parseEntityList(json, new TypeToken<List<NailartSelectEntity>>() {}.getType());
	}

	public static List<LookpicListEntity> parseLookpicList(String json) {
		return parseEntityList(json, new TypeToken<List<LookpicListEntity>>() {}.getType());
	}

	public static List<NailartMineSentEntity> parseNailartMineSents(String json) {
		return parseEntityList(json, new TypeToken<List<NailartMineSentEntity>>() {}.getType());
	}

	/**
	 * Nail-art details arrive as one object; unlike the nail-art list wrappers around it, this
	 * wrapper can return null.
	 */
	public static NailartDetailsEntity parseNailartDetails(String json) {
		return parseEntity(json, NailartDetailsEntity.class);
	}

	/**
	 * Labels and manuals follow the same empty-list-on-failure behaviour as the other list
	 * wrappers.
	 */
	public static List<NailartLablesEntity> parseLabels(String json) {
		return parseEntityList(json, new TypeToken<List<NailartLablesEntity>>() {}.getType());
	}

	public static List<NailartManulEntity> parseManuals(String json) {
		return parseEntityList(json, new TypeToken<List<NailartManulEntity>>() {}.getType());
	}

	public static List<NailartListEntity> parseNailartList(String json) {
		return parseEntityList(json, new TypeToken<List<NailartListEntity>>() {}.getType());
	}

	/**
	 * QuestionHead is parsed as one object, so callers check for null, while parseQuestionList
	 * returns a list of QuestionList items.
	 */
	public static QuestionHead parseQuestionHead(String json) {
		return parseEntity(json, QuestionHead.class);
	}

	public static List<QuestionList> parseQuestionList(String json) {
		return parseEntityList(json, new TypeToken<List<QuestionList>>() {}.getType());
	}
}
