/*
 * Hooks into OneSignal's notification processing without changing anything; returning false leaves
 * incoming notifications to OneSignal's default display.
 */
package talbetec.pixelconcept.de.talbetec;

import com.onesignal.NotificationExtenderService;
import com.onesignal.OSNotificationReceivedResult;

public class OneSignalNotificationExtender extends NotificationExtenderService {
    @Override
    protected boolean onNotificationProcessing(OSNotificationReceivedResult notification) {
        // No custom handling of the incoming notification.
        return false;
    }
}
