package com.alibaba.mobileim.aop;

import java.util.EnumMap;
import java.util.Map;

/**
 * Stand-in for the OpenIM SDK's AdviceBinder (customer-service chat; no registry serves the SDK):
 * keeps the advice class bound to each pointcut, which the SDK's screens would make and ask.
 */
public class AdviceBinder {

    private static final Map<PointCutEnum, Class<? extends BaseAdvice>> advices =
            new EnumMap<PointCutEnum, Class<? extends BaseAdvice>>(PointCutEnum.class);

    public static synchronized void blindAdvice(PointCutEnum pointcut, Class<? extends BaseAdvice> adviceClass) {
        advices.put(pointcut, adviceClass);
    }
}
