package com.alibaba.mobileim.aop;

import java.util.EnumMap;
import java.util.Map;

/**
 * Stand-in for the OpenIM SDK's AdviceBinder (customer-service chat; no registry serves the SDK):
 * keeps the advice class bound to each pointcut, which the chat screen stand-in makes and asks.
 */
public class AdviceBinder {

    private static final Map<PointCutEnum, Class<? extends BaseAdvice>> advices =
            new EnumMap<PointCutEnum, Class<? extends BaseAdvice>>(PointCutEnum.class);

    public static synchronized void blindAdvice(PointCutEnum pointcut, Class<? extends BaseAdvice> adviceClass) {
        advices.put(pointcut, adviceClass);
    }

    /** A new advice of the class bound to this pointcut, made through its Pointcut constructor; null when none is. */
    public static synchronized BaseAdvice makeAdvice(PointCutEnum pointcut) {
        Class<? extends BaseAdvice> adviceClass = advices.get(pointcut);
        if (adviceClass == null) {
            return null;
        }
        try {
            return adviceClass.getConstructor(Pointcut.class).newInstance(pointcut);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
