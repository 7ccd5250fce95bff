package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for ShareSDK's Platform (share and third-party sign-in service; no registry serves it).
 * The platform's client and service can't be had here: a platform is never authorized, and a
 * user-info request reports on the main thread, through the listener set on it, that the client
 * is not installed.
 */
public class Platform {

    /** The action code of a user-info request. */
    public static final int ACTION_USER_INFOR = 8;

    private final String name;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    public Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public PlatformDb getDb() {
        return db;
    }

    /** Whether an authorized account is kept: never, as nothing signs in. */
    public boolean isValid() {
        return false;
    }

    /** Forgets the authorized account; there is none to forget. */
    public void removeAccount() {
    }

    /** Sign-in through the platform's own client or a web page; neither is there. */
    public void SSOSetting(boolean enabled) {
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void showUser(String account) {
        final PlatformActionListener target = listener;
        if (target == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                target.onError(Platform.this, ACTION_USER_INFOR,
                        new IllegalStateException(name + " client is not installed"));
            }
        });
    }
}
