package com.alibaba.mobileim.login;

/**
 * Stand-in for the OpenIM SDK's YWLoginState (customer-service chat; no registry serves the SDK).
 */
public enum YWLoginState {
    idle, success, fail
}
