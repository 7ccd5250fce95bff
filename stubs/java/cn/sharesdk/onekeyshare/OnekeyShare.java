package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

/**
 * Stand-in for ShareSDK's one-key-share dialog (share service; no registry serves it). It keeps
 * the content it is given; no share platform is installed here, so show() offers none and only
 * logs what would have been shared.
 */
public class OnekeyShare {

    private final HashMap<String, Object> params = new HashMap<String, Object>();

    public void setTitle(String title) {
        params.put("title", title);
    }

    public void setTitleUrl(String titleUrl) {
        params.put("titleUrl", titleUrl);
    }

    public void setText(String text) {
        params.put("text", text);
    }

    public void setImageUrl(String imageUrl) {
        params.put("imageUrl", imageUrl);
    }

    public void setUrl(String url) {
        params.put("url", url);
    }

    public void setFilePath(String filePath) {
        params.put("filePath", filePath);
    }

    public void setComment(String comment) {
        params.put("comment", comment);
    }

    public void setSite(String site) {
        params.put("site", site);
    }

    public void setSiteUrl(String siteUrl) {
        params.put("siteUrl", siteUrl);
    }

    public void setSilent(boolean silent) {
        params.put("silent", silent);
    }

    public void setTheme(OnekeyShareTheme theme) {
        params.put("theme", theme);
    }

    public void setPlatform(String platform) {
        params.put("platform", platform);
    }

    public void setDialogMode() {
        params.put("dialogMode", true);
    }

    public void show(Context context) {
        Log.w("OnekeyShare", "no share platform is installed: " + params);
    }
}
