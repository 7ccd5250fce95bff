package third.auth.session;

import android.webkit.CookieManager;

/**
 * Stand-in for third.auth.session.SessionCleaner (no registry serves it), written from the app's
 * call on logout: forgets the sessions that third-party sign-in pages left in the web view's
 * cookies.
 */
public class SessionCleaner {

    public static void clear() {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookies(null);
        cookieManager.flush();
    }
}
