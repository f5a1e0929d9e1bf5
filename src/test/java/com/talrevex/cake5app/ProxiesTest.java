/*
 * Checks the notification, device data, e-mail and analytics bridges by calling each proxy taken
 * from the activity and inspecting Robolectric's shadows of the system services it uses, or the
 * FirebaseAnalytics log. Notifications are followed from scheduling through the alarm's saved
 * intent into AlarmReceiver, and the IMSI check decrypts the proxy's hex output to get the number
 * back.
 */
package com.talrevex.cake5app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.util.Arrays;
import java.util.Calendar;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class ProxiesTest extends EngineHarness {

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void notificationsShowScheduleAndCancel() {
        AppNotifProxy notif = proxy("mAppNotifProxy");
        // Id 7 is the lookup key; the title must be the app name and the text the given message.
        notif.show(7, "cakes are ready");
        Notification shown = notifications().getNotification(7);
        assertEquals(app.getString(R.string.app_name), shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("cakes are ready", shown.extras.getString(Notification.EXTRA_TEXT));

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // The trigger is compared in whole seconds because the expected Calendar keeps the current
        // milliseconds, which set() leaves untouched.
        notif.schedule(8, "come back", 2030, Calendar.MARCH, 4, 5, 6, 7);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        Calendar date = Calendar.getInstance();
        date.set(2030, Calendar.MARCH, 4, 5, 6, 7);
        assertEquals(date.getTimeInMillis() / 1000, alarm.getTriggerAtMs() / 1000);
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AlarmReceiver.class.getName(), fired.getComponent().getClassName());

        // Delivering the saved intent by hand must post notification 8 with the scheduled text.
        new AlarmReceiver().onReceive(app, fired);
        assertEquals("come back", notifications().getNotification(8).extras.getString(Notification.EXTRA_TEXT));

        // Cancelling id 8 also removes its pending alarm.
        notif.cancel(8);
        assertNull(alarms.peekNextScheduledAlarm());

        // An intent with no extras must not throw in the receiver; the manager then holds two
        // notifications.
        new AlarmReceiver().onReceive(app, new Intent(app, AlarmReceiver.class));
        assertEquals(2, notifications().size());
    }

    @Test
    public void deviceDataNamesTheDeviceAndEncryptsTheImsi() throws Exception {
        AppNotifProxy notif = proxy("mAppNotifProxy");
        assertEquals(Build.MODEL, notif.getDeviceName());
        assertEquals(System.getProperty("os.version"), notif.getOSVersion());

        // The device token is the ANDROID_ID when set; with it null the test expects the Wi-Fi MAC
        // address instead.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        assertEquals("a1b2c3", notif.getDeviceToken());
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, null);
        assertEquals(((android.net.wifi.WifiManager) app.getApplicationContext().getSystemService(Context.WIFI_SERVICE))
                .getConnectionInfo().getMacAddress(), notif.getDeviceToken());

        ShadowTelephonyManager tm = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        tm.setSubscriberId("440101234567890");
        // Without the phone-state permission getIMSI returns null whatever the key.
        tm.setReadPhoneStatePermission(false);
        assertNull(notif.getIMSI("8bytekey"));

        tm.setReadPhoneStatePermission(true);
        assertEquals("440101234567890", notif.getIMSI(""));
        // With the permission and an 8-byte key the subscriber id comes back DES/ECB encrypted
        // with PKCS5 padding and hex encoded.
        String hex = notif.getIMSI("8bytekey");
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec("8bytekey".getBytes(), "DES"));
        // Each pair of hex digits becomes one byte: the 15-digit id pads to 16 bytes of
        // ciphertext, so 32 characters.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        assertEquals("440101234567890", new String(cipher.doFinal(bytes)));
        assertEquals(hex.toLowerCase(), hex);
    }

    @Test
    public void mailChooserCarriesRecipientsSubjectAndDeviceLines() {
        EmailSenderProxy mail = proxy("mEmailSenderProxy");
        // The send intent, carrying both recipients, subject and body, arrives wrapped in a
        // chooser.
        mail.launch(new String[] {"a@example.com", "b@example.com"}, "Hello", "Body");
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", send.getType());
        assertArrayEquals(new String[] {"a@example.com", "b@example.com"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Hello", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The body gets four lines appended, each after a newline: OS version, API level, device
        // and model.
        assertEquals("Body\nos-version:" + System.getProperty("os.version") + "\napi-level:" + Build.VERSION.SDK
                + "\ndevice:" + Build.DEVICE + "\nmodel-name:" + Build.MODEL, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void analyticsEventsReachTheServiceWithTheirParameters() {
        AppTrackerProxy tracker = proxy("mAppTrackerProxy");
        tracker.fireEvent("levelUp");
        // Three keys against two values: the unmatched extra key is dropped from the logged
        // parameters.
        tracker.fireEventWithParams("shop", new String[] {"item", "count", "extra"}, new String[] {"cake", "3"});
        // A revenue event is logged as iapPurchase with SKU, name, currency and price.
        tracker.fireRevenueEvent("sku1", "Gems", 1.5f, "USD");
        assertEquals(Arrays.asList("logEvent(levelUp, {})", "logEvent(shop, {count=3, item=cake})",
                "logEvent(iapPurchase, {content_id=sku1, content_name=Gems, currency=USD, price=1.5})"),
                logged("FirebaseAnalytics"));
    }
}
