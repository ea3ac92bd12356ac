package com.melrafen.android.testing.fw.imlab.heartisenseinstructor.dfu;

import android.app.Activity;

import no.nordicsemi.android.dfu.DfuBaseService;

/**
 * The app's firmware update service: Nordic's DFU service, started by DfuActivity through
 * DfuServiceInitiator. Its notification opens NotificationActivity.
 */
public class DfuService extends DfuBaseService {

    /**
     * Tapping the firmware update notification opens this activity.
     */
    @Override
    protected Class<? extends Activity> getNotificationTarget() {
        return NotificationActivity.class;
    }

    /**
     * Keeps the DFU library's debug logging off.
     */
    @Override
    protected boolean isDebug() {
        return false;
    }
}
