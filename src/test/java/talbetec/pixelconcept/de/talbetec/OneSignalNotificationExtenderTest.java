/*
 * Builds OneSignalNotificationExtender as a Robolectric service and checks that
 * onNotificationProcessing returns false for a received notification whose payload carries only a
 * title.
 */
package talbetec.pixelconcept.de.talbetec;

import static org.junit.Assert.assertFalse;

import com.onesignal.OSNotificationPayload;
import com.onesignal.OSNotificationReceivedResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OneSignalNotificationExtenderTest {
    @Test
    public void leavesNotificationToOneSignalsDisplay() {
        OneSignalNotificationExtender service =
                Robolectric.buildService(OneSignalNotificationExtender.class).create().get();
        OSNotificationReceivedResult notification = new OSNotificationReceivedResult();
        notification.payload = new OSNotificationPayload();
        notification.payload.title = "VIN scanned";
        // Under OneSignal's extender contract, false lets OneSignal display the notification
        // itself.
        assertFalse(service.onNotificationProcessing(notification));
    }
}
