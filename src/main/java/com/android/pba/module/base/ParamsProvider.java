/*
 * Supplies the string key-value parameters for a network request.
 */
package com.android.pba.module.base;

import java.util.Map;

public interface ParamsProvider {
    Map<String, String> getRequestParams();
}
