/*
 * Converts public-account message content between a MutablePubMessage and JSON. packData
 * serializes the message's articles, choosing news, music or video layout from the runtime type of
 * the first article; unpackData parses a reply, dispatches on its msgType and writes the result
 * back into the same message through its setters. Results are 0 on success, 1 for empty input, an
 * unknown msgType or a missing required key, and -1 for the ErrNotFans text reply. Image replies
 * also consult the image packer to fit the display size.
 */
package com.alibaba.mobileim.channel.message.pub;

import android.graphics.Rect;
import android.os.RemoteException;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.itf.ItfPacker;
import com.alibaba.mobileim.channel.message.MessageItem;
import com.alibaba.mobileim.channel.service.IImageMsgPacker;
import com.alibaba.mobileim.channel.util.MsgUtil;
import com.alibaba.mobileim.channel.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PubMessagePacker implements ItfPacker {
    /**
     * Both the source for packData and the target every unpackData branch writes into, so one
     * packer is tied to one message.
     */
    private MutablePubMessage message;
    /**
     * Only packImage uses this, to adjust the shown picture size.
     */
    private IImageMsgPacker imagePacker;

    public PubMessagePacker(MutablePubMessage message, IImageMsgPacker imsgPacker) {
        this.message = message;
        this.imagePacker = imsgPacker;
    }

    @Override
    public String packData() {
        // A null or empty article list, or a first article of none of the three kinds, yields an
        // empty string; later articles do not affect which layout is chosen.
        if (message.getArticles() != null && message.getArticles().size() != 0) {
            PubContent pc = message.getArticles().get(0);
            if (pc instanceof NewsItem) {
                return buildNewsJson();
            } else if (pc instanceof MusicItem) {
                return buildMusicJson();
            } else if (pc instanceof VideoItem) {
                return buildVideoJson();
            }
        }
        return "";
    }

    /**
     * Writes every article into the articles array: items with type 1 become objects through
     * packNewsItem, and any other item is added as its content string. On a JSON error the whole
     * result is an empty string.
     */
    private String buildNewsJson() {
        String news = "";
        JSONObject json = new JSONObject();
        try {
            json.put("msgType", "news");
            json.put("content", "");
            JSONArray an = new JSONArray();
            for (PubContent pc : message.getArticles()) {
                switch (pc.getType()) {
                    case 1:
                        // The cast relies on type 1 items being NewsItem; a type 1 item of another
                        // class throws ClassCastException, which the JSONException catch does not
                        // handle.
                        JSONObject anItem = packNewsItem((NewsItem) pc);
                        an.put(anItem);
                        break;
                    default:
                        an.put(pc.getContent());
                        break;
                }
            }
            json.put("articles",an);
            news = json.toString();
        } catch (JSONException e) {
            news = "";
        }
        return news;
    }

    private JSONObject packNewsItem(NewsItem newsItem) throws JSONException {
        JSONObject anItem = new JSONObject();
        anItem.put("type",newsItem.getType());
        anItem.put("title",newsItem.getItemTitle());
        anItem.put("description", newsItem.getItemDesc());
        anItem.put("picUrl",newsItem.getItemPicUrl());
        anItem.put("url",newsItem.getItemLinkUrl());
        anItem.put("width",newsItem.getItemImageWidth());
        anItem.put("height",newsItem.getItemImageHeight());
        // Id and price are written only for a positive id, e.g. id 0 leaves out both keys, while
        // id 42 writes id 42 and its price.
        if (newsItem.getItemId() > 0) {
            anItem.put("id",newsItem.getItemId());
            anItem.put("price",newsItem.getItemPrice());
        }
        anItem.put("userTrack",newsItem.getUserTrack());
        return anItem;
    }

    /**
     * Only the first article is written; any further articles are left out of the music JSON.
     */
    private String buildMusicJson() {
        MusicItem mi = (MusicItem) message.getArticles().get(0);
        try {
            JSONObject json = new JSONObject();
            json.put("msgType", "music");
            json.put("title", mi.getTitle());
            json.put("description", mi.getDescription());
            json.put("musicUrl", mi.getMusicUrl());
            json.put("hqMusicUrl", mi.getHqMusicUrl());
            json.put("cover", mi.getCover());
            json.put("link", mi.getLink());
            json.put("playTime", mi.getPlayTime());
            return json.toString();
        } catch (JSONException e) {
            LogUtil.error("WxException", e.getMessage(), e);
            return "";
        }
    }

    /**
     * Same layout as music without hqMusicUrl; again only the first article is used.
     */
    private String buildVideoJson() {
        VideoItem vi = (VideoItem) message.getArticles().get(0);
        try {
            JSONObject json = new JSONObject();
            json.put("msgType", "video");
            json.put("title", vi.getTitle());
            json.put("description", vi.getDescription());
            json.put("videoUrl", vi.getVideoUrl());
            json.put("cover", vi.getCover());
            json.put("link", vi.getLink());
            json.put("playTime", vi.getPlayTime());
            return json.toString();
        } catch (JSONException e) {
            LogUtil.error("WxException", e.getMessage(), e);
            return "";
        }
    }

    @Override
    public int unpackData(String string) {
        LogUtil.debug("PubMessagePacker", string);
        // Empty or null input, an unknown msgType and a reply without msgType all fall through to
        // return 1; a known type returns its handler's code.
        if (!TextUtils.isEmpty(string)) {
            try {
                JSONObject json = new JSONObject(string);
                String msgType = json.getString("msgType");
                if (TextUtils.equals(msgType, "text")) {
                    return packText(json);
                } else if (TextUtils.equals(msgType, "image")) {
                    return packImage(json);
                } else if (TextUtils.equals(msgType, "audio")) {
                    return packAudio(json);
                } else if (TextUtils.equals(msgType, "geo")) {
                    return packGeo(json);
                } else if (TextUtils.equals(msgType, "news")) {
                    return packNews(json);
                } else if (TextUtils.equals(msgType, "music")) {
                    return packMusic(json);
                } else if (TextUtils.equals(msgType, "video")) {
                    return packVideo(json);
                }
            } catch (JSONException e) {
                LogUtil.error("WxException", e.getMessage(), e);
            }
        }
        return 1;
    }

    private int packText(JSONObject json) {
        int type = 0;
        try {
            // Type and content are set before the check, so an ErrNotFans reply still stores that
            // text as content, then switches the type to -2 and reports -1.
            message.setType(0);
            message.setContent(json.getString("content"));
            if(json.getString("content").equals("ErrNotFans")){
                message.setType(-2);
                return -1;
            }
            return 0;
        } catch (JSONException e) {
            return 1;
        }
    }

    private int packImage(JSONObject json) {
        try {
            String picUrl = json.getString("picUrl");
            // GIF links get type 4 and other pictures type 1; content keeps the plain URL, while
            // picUrl below gets the size suffix.
            if(MsgUtil.isGifUrl(picUrl)){
                message.setType(4);
            }else{
                message.setType(1);
            }
            message.setContent(picUrl);
            int height = 0;
            int width = 0;
            // Width and height are read only when both keys exist; otherwise a 0 by 0 rectangle
            // goes to the image packer.
            if (json.has("height") && json.has("width")) {
                height = json.getInt("height");
                width = json.getInt("width");
            }
            Rect req = new Rect(0, 0, width, height);
            // resp starts as the requested rectangle, so a RemoteException from the packer keeps
            // the reply's own size.
            Rect resp = req;
            try {// 由图片打包服务调整显示尺寸
                resp = imagePacker.adjustImageSize(req);
            } catch (RemoteException e) {
                LogUtil.error("WxException", e.getMessage(), e);
            }
            message.setPicWidth(resp.width());
            message.setPicHeight(resp.height());
            // Example: picUrl p.jpg?a=1 with a resulting 200 by 100 size becomes
            // p.jpg?a=1&width=200&height=100.
            message.setPicUrl(picUrl + "&width=" + resp.width() + "&height=" + resp.height());
            return 0;
        } catch (JSONException e) {
            return 1;
        }
    }

    private int packAudio(JSONObject json) {
        try {
            // audioUrl and playTime are required and fail the parse with 1 if absent, by which
            // time type 2 is already set; fileSize is optional.
            message.setType(2);
            message.setContent(json.getString("audioUrl"));
            message.setDuration(json.getInt("playTime"));
            if (json.has("fileSize")) {
                message.setFileSize(json.getInt("fileSize"));
            }
            return 0;
        } catch (JSONException e) {
            return 1;
        }
    }

    private int packGeo(JSONObject json) {
        try {
            // parseGeoContent fills a scratch MessageItem from the content text; only its
            // latitude, longitude and content are copied onto the message.
            message.setType(8);
            MessageItem geoItem = new MessageItem();
            MsgUtil.parseGeoContent(json.getString("content"), geoItem);
            message.setLatitude(geoItem.getLatitude());
            message.setLongitude(geoItem.getLongitude());
            message.setContent(geoItem.getContent());
            return 0;
        } catch (JSONException e) {
            return 1;
        }
    }

    private int packNews(JSONObject json) {
        try {
            // userTrack is kept only when present as a JSON object, stored as its text.
            JSONObject userTrack = json.optJSONObject("userTrack");
            if (userTrack != null) {
                message.setUserTrack(userTrack.toString());
            }
            List<PubContent> parsedArticles = parseArticles(json.getJSONArray("articles"));
            // An empty parsed list leaves the message's previous articles in place; a missing
            // articles key returns 1. The message type is not set here.
            if (parsedArticles.size() > 0) {
                message.setArticles(parsedArticles);
            }
            return 0;
        } catch (JSONException e) {
            return 1;
        }
    }

    private int packMusic(JSONObject json) {
        try {
            // Optional keys keep the item defaults (empty strings, playTime -1); musicUrl and
            // hqMusicUrl are required, and if either is missing the method returns 1 without
            // touching the articles.
            MusicItemImpl msg = new MusicItemImpl();
            if (json.has("title")) {
                msg.setTitle(json.getString("title"));
            }
            if (json.has("description")) {
                msg.setDescription(json.getString("description"));
            }
            msg.setMusicUrl(json.getString("musicUrl"));
            msg.setHqMusicUrl(json.getString("hqMusicUrl"));
            if (json.has("cover")) {
                msg.setCover(json.getString("cover"));
            }
            if (json.has("playTime")) {
                msg.setPlayTime(json.getLong("playTime"));
            }
            if (json.has("link")) {
                msg.setLink(json.getString("link"));
            }
            // The message's articles are replaced by a one-item list holding the music item.
            List<PubContent> item = new ArrayList();
            item.add(msg);
            message.setArticles(item);
            return 0;
        } catch (JSONException e) {
            return 1;
        }
    }

    private int packVideo(JSONObject json) {
        try {
            // Same pattern as packMusic, with videoUrl as the only required key.
            VideoItemImpl msg = new VideoItemImpl();
            if (json.has("title")) {
                msg.setTitle(json.getString("title"));
            }
            if (json.has("description")) {
                msg.setDescription(json.getString("description"));
            }
            msg.setVideoUrl(json.getString("videoUrl"));
            if (json.has("cover")) {
                msg.setCover(json.getString("cover"));
            }
            if (json.has("playTime")) {
                msg.setPlayTime(json.getLong("playTime"));
            }
            if (json.has("link")) {
                msg.setLink(json.getString("link"));
            }
            List<PubContent> item = new ArrayList();
            item.add(msg);
            message.setArticles(item);
            return 0;
        } catch (JSONException e) {
            return 1;
        }
    }

    /**
     * Turns each array element into a PubContent, in order. An element without a type is treated
     * as type 1 by writing that key into the element. Type 1 needs title, picUrl and description;
     * an entry that fails with JSONException or IllegalArgumentException is dropped and the loop
     * goes on. Other types are kept whole as a PubRawItem whose content is the element's JSON
     * text. A non-object element, or a type that cannot be read as an int, ends the whole parse
     * with JSONException.
     */
    private List<PubContent> parseArticles(JSONArray jsonArray) throws JSONException {
        List<PubContent> list = new ArrayList<PubContent>();
        for (int i = 0; i < jsonArray.length(); ++i) {
            JSONObject json = jsonArray.getJSONObject(i);
            if (!json.has("type")) {
                //未定义类型情况下，默认为图文类型
                json.put("type", 1);
            }
            switch (json.getInt("type")) {
                case 1:
                    try {
                        PublicPlatImageItemMsg msg = new PublicPlatImageItemMsg();
                        msg.setItemTitle(json.getString("title"));
                        msg.setItemPicUrl(json.getString("picUrl"));
                        msg.setItemDesc(json.getString("description"));
                        JSONObject userTrack = json.optJSONObject("userTrack");
                        if (userTrack != null) {
                            msg.setUserTrack(userTrack.toString());
                        }
                        if (json.has("width")) {
                            msg.setPicWidth(json.getInt("width"));
                        }
                        if (json.has("height")) {
                            msg.setPicHeight(json.getInt("height"));
                        }
                        if (json.has("url")) {
                            msg.setItemLinkUrl(json.getString("url"));
                        }
                        // price is looked at only when id exists; a price without an id is
                        // ignored.
                        if(json.has("id")){
                            msg.setItemId(json.getLong("id"));
                            if(json.has("price")){
                                msg.setItemPrice(json.getString("price"));
                            }
                        }
                        list.add(msg);
                    } catch (JSONException e) {

                    } catch (IllegalArgumentException e){
                        //解析的数据不完整，不进行后续处理并显示
                    }
                    break;
                default:
                    PubRawItem raw = new PubRawItem();
                    raw.setContent(json.toString());
                    list.add(raw);
                    break;
            }

        }
        return list;
    }
}
