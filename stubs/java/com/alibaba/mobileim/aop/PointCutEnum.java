package com.alibaba.mobileim.aop;

/**
 * Stand-in for the OpenIM SDK's PointCutEnum (customer-service chat; no registry serves the SDK):
 * the pointcuts the app binds advices to.
 */
public enum PointCutEnum implements Pointcut {
    CHATTING_FRAGMENT_POINTCUT, NOTIFICATION_POINTCUT
}
