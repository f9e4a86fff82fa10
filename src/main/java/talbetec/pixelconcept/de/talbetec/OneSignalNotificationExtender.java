package talbetec.pixelconcept.de.talbetec;

import com.onesignal.b0;
import com.onesignal.i1;

public class OneSignalNotificationExtender extends b0 {
    @Override
    protected boolean l(i1 notification) {
        // No custom handling of the incoming notification.
        return false;
    }
}
