package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for ShareSDK's entry class (share and third-party sign-in service; no registry serves
 * it). It hands out one Platform per name; see Platform for what they answer.
 */
public class ShareSDK {

    private static final Map<String, Platform> platforms = new HashMap<String, Platform>();

    public static void initSDK(Context context, String appKey) {
    }

    public static synchronized Platform getPlatform(String name) {
        Platform platform = platforms.get(name);
        if (platform == null) {
            platform = new Platform(name);
            platforms.put(name, platform);
        }
        return platform;
    }

    /** Clears the web sign-in cookies on the next authorization; none are kept here. */
    public static void removeCookieOnAuthorize(boolean remove) {
    }
}
