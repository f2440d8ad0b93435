/*
 * Callback contract that receives a picked Uri, an Intent result, or an acceptance notice.
 */
package com.albenia.demoapp.callback;

import android.content.Intent;
import android.net.Uri;

public interface PickerCallback
{
    public void onUriPicked(Uri uri);

    public void onIntentResult(Intent data);

    public void onAccepted();
}
