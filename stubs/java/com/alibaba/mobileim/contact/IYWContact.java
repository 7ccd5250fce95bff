package com.alibaba.mobileim.contact;

/**
 * Stand-in for the OpenIM SDK's IYWContact (customer-service chat; no registry serves the SDK):
 * how a chat shows a person.
 */
public interface IYWContact {

    String getAppKey();

    String getAvatarPath();

    String getShowName();

    String getUserId();
}
