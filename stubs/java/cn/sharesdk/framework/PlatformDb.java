package cn.sharesdk.framework;

/**
 * Stand-in for ShareSDK's PlatformDb (share and third-party sign-in service; no registry serves
 * it): the signed-in account of a platform. No platform signs in here, so it holds no account.
 */
public class PlatformDb {

    public String getUserId() {
        return null;
    }

    public String getUserName() {
        return null;
    }

    public String getUserIcon() {
        return null;
    }

    public String getUserGender() {
        return null;
    }

    public String getToken() {
        return null;
    }
}
