package polis.app.callrecorder.pro.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

/**
 * Records calls: an answered or placed call (off-hook) starts RecordService, hanging up (idle)
 * stops it.
 */
public class CallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        Intent service = new Intent(context, RecordService.class);
        if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
            context.startService(service);
        } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
            context.stopService(service);
        }
    }
}
