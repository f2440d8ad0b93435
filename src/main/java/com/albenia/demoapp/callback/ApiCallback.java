/*
 * Declares a contract to send a tagged request with method, values and retry limit, report a
 * response by tag, and dismiss.
 */
package com.albenia.demoapp.callback;

import java.util.Map;

public interface ApiCallback
{
    public void sendRequest(String tag, String url,
            String method, Map<String, String> values,int maxRetries);
    public void notifyStatus(String tag, String response);
    public void dismiss();
}
