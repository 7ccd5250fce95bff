package com.alibaba.mobileim.aop;

/**
 * Stand-in for the OpenIM SDK's BaseAdvice (customer-service chat; no registry serves the SDK): an
 * advice, made for its pointcut.
 */
public abstract class BaseAdvice {

    protected final Pointcut pointcut;

    public BaseAdvice(Pointcut pointcut) {
        this.pointcut = pointcut;
    }
}
