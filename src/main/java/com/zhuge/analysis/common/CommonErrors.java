/*
 * Groups exception types: a message-plus-cause wrapper, an analysis exception with an
 * invalid-input subtype, and private empty class-array and empty-list constants.
 */
package com.zhuge.analysis.common;

import java.util.Collections;
import java.util.List;

class CommonErrors {
    public static class WrappedException extends Exception {
        public WrappedException(String msg, Throwable e) {
            super(msg, e);
        }
    }

    public static class AnalysisException extends Exception {
        public AnalysisException(String msg) {
            super(msg);
        }

        public AnalysisException(String msg, Throwable e) {
            super(msg, e);
        }
    }

    /**
     * Subclass of AnalysisException, so handlers catching AnalysisException also catch
     * invalid-input failures.
     */
    public static class InvalidInputException extends AnalysisException {
        public InvalidInputException(String msg) {
            super(msg);
        }
    }

    private static final Class<?>[] emptyClasses = new Class[0];
    private static final List<Object> emptyList = Collections.emptyList();
}
