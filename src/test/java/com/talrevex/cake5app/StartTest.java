/*
 * Checks what Cake5App does at start-up and in later lifecycle, input and permission callbacks:
 * the order of engine calls, window layout, country lookup, the exit prompt, storage setup and the
 * billing helper's lifetime. Each test starts from the resumed activity the harness builds, so
 * start-up messages are already in the log.
 */
package com.talrevex.cake5app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.android.vending.billing.IabHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.util.Arrays;

public class StartTest extends EngineHarness {

    @Test
    public void startBuildsEveryProxyAndHandsTheLocaleToTheEngine() {
        // Every bridge initialises in this order and the locale comes last, language then country;
        // Robolectric's default locale gives en and US.
        assertEquals(Arrays.asList("FBFriendFetcherProxy.JNIInit()", "SWBFriendFetcherProxy.JNIInit()",
                "SoftKeyboardProxy.JNIInit()", "AppNotifProxy.JNIInit()", "WebViewDialogProxy.JNIInit()",
                "EmailSenderProxy.JNIInit()", "AppTrackerProxy.JNIInit()", "Cake5App.JNISetLocale(en, US)"), engine());

        DisplayMetrics dm = new DisplayMetrics();
        app.getWindowManager().getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams p = app.getWindow().getAttributes();
        // The window is pinned to the top and sized to the full display in pixels.
        assertEquals(Gravity.TOP, p.gravity);
        assertEquals(dm.widthPixels, p.width);
        assertEquals(dm.heightPixels, p.height);
        assertEquals(0x0714, app.getWindow().getDecorView().getSystemUiVisibility());
    }

    @Test
    public void userCountryComesFromSimThenNetworkUnlessCdmaThenLocale() {
        ShadowTelephonyManager tm = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        // SIM jp wins over network fr; a three-letter SIM code falls through to the network code
        // on GSM; on CDMA it falls to the locale country US, as does an empty network code.
        tm.setNetworkCountryIso("fr");
        tm.setSimCountryIso("jp");
        assertEquals("jp", app.getUserCountry());
        tm.setSimCountryIso("jpn");
        tm.setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
        assertEquals("fr", app.getUserCountry());
        tm.setPhoneType(TelephonyManager.PHONE_TYPE_CDMA);
        assertEquals("US", app.getUserCountry());
        tm.setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
        tm.setNetworkCountryIso("");
        assertEquals("US", app.getUserCountry());
    }

    @Test
    public void backAsksBeforeExiting() {
        // A BACK release alone shows nothing; only the press opens the prompt, and that press must
        // be reported as consumed.
        app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        assertTrue(app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.exitgame), shadowOf(dialog).getMessage().toString());
        // The negative button keeps the activity running; the positive button below finishes it.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(app.isFinishing());

        app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(app.isFinishing());
    }

    @Test
    public void grantedStorageSetsUpTheBackupFolder() {
        int before = engine().size();
        // Neither a denied storage result nor a granted result under the other request code may
        // send anything to the engine.
        app.onRequestPermissionsResult(2001, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_DENIED});
        app.onRequestPermissionsResult(2002, new String[] {Manifest.permission.READ_PHONE_STATE},
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(before, engine().size());

        // The shadow grant comes before the callback, so any permission check made while handling
        // it also sees it granted.
        shadowOf(app.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        app.onRequestPermissionsResult(2001, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_GRANTED});
        // A granted result creates mdbs.cake5 in public external storage and passes its path, null
        // and the ANDROID_ID to the backup bridge.
        File folder = Environment.getExternalStoragePublicDirectory("mdbs.cake5");
        assertTrue(folder.isDirectory());
        assertReceived("XMLBackupProxy.JNIInit(" + folder.getAbsolutePath() + ", null, "
                + Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID) + ")");
    }

    @Test
    public void billingIsSetUpOnceOnResumeAndReleasedOnDestroy() {
        IAPManagerProxy manager = proxy("mIAPManager");
        IabHelper helper = manager.mHelper;
        assertNotNull(helper);
        // The first line the setup logs must contain unavailable; on failure the message shows the
        // whole log.
        assertTrue(logged("IAPManager").toString(), logged("IAPManager").get(0).contains("unavailable"));

        // A second resume must keep the very same helper instance.
        controller.pause().resume();
        assertSame(helper, ((IAPManagerProxy) proxy("mIAPManager")).mHelper);

        // The call goes through reflection with request code 10001 and result -1, which is
        // RESULT_OK; the helper logs that no purchase is in progress.
        ReflectionHelpers.callInstanceMethod(app, "onActivityResult", ClassParameter.from(int.class, 10001),
                ClassParameter.from(int.class, -1), ClassParameter.from(Intent.class, new Intent()));
        assertEquals(Arrays.asList("handleActivityResult(10001, -1): no purchase in progress"), logged("IabHelper"));

        // Destroy disposes the helper and clears the proxy's field.
        controller.pause().stop().destroy();
        assertNull(((IAPManagerProxy) proxy("mIAPManager")).mHelper);
        assertTrue(logged("IabHelper").contains("dispose()"));
    }
}
