package com.alibaba.mobileim.aop;

/**
 * Stand-in for the OpenIM SDK's Pointcut (customer-service chat; no registry serves the SDK): a
 * place in the SDK's screens that an advice customizes.
 */
public interface Pointcut {
}
