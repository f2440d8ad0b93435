/*
 * Broadcast receiver that starts the apply service when a network connection exists and the stored
 * apply_status flag equals 1. It passes a Messenger that wraps the handler given at construction,
 * so the service can reply to it. The stored context builds the intent, and the broadcast's own
 * context starts the service.
 */
package com.albenia.demoapp.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Messenger;

import com.albenia.demoapp.app.R;
import com.albenia.demoapp.service.ApplyService;
import com.albenia.demoapp.utils.NetworkUtils;

public class ApplyStatusReceiver extends BroadcastReceiver
{
    private Handler handler;
    private Context context;
    /**
     * No-arg form, which leaves both handler and context null.
     */
    public ApplyStatusReceiver()
    {
    }

    public ApplyStatusReceiver(Context context, Handler messageHandler)
    {
        this.context = context;
        handler = messageHandler;
    }

    @Override
    public void onReceive( Context context, Intent intent )
    {
        // A connection type of 0 skips all work.
        if ( NetworkUtils.getConnectionType() != 0 )
        {
            SharedPreferences stringSharedPrefs = context.getSharedPreferences(context.getString(R.string.SHARED_PREFS), Context.MODE_PRIVATE);
            int apply_status = stringSharedPrefs.getInt("apply_status", 0);
            if (apply_status == 1)
            {
                Intent applyIntent = new Intent(this.context, ApplyService.class);
                applyIntent.putExtra("MESSENGER", new Messenger(handler));
                context.startService(applyIntent);
            }
        }
    }
}
