package cn.sharesdk.onekeyshare;

/**
 * Stand-in for ShareSDK's one-key-share themes (no registry serves it).
 */
public enum OnekeyShareTheme {
    CLASSIC
}
