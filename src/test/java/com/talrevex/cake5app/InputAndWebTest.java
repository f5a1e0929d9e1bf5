/*
 * Checks the soft keyboard and web dialog bridges on Cake5App: that field edits and key codes
 * become engine messages, which key events hide the field, how the dialog is placed, loaded and
 * closed, and that JavaScript alerts and confirms are answered through Android dialogs. Proxies
 * come from private fields of the activity, and their posted UI work is flushed by idling the main
 * looper before views are inspected.
 */
package com.talrevex.cake5app;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.reflect.Proxy;
import java.util.Arrays;

public class InputAndWebTest extends EngineHarness {

    @Test
    public void typingReachesTheEngineAndEnterHidesTheField() {
        SoftKeyboardProxy keyboard = proxy("mSoftKeyboard");
        EditText field = ReflectionHelpers.getField(keyboard, "mTextInputWidget");
        // show posts its work, so the field is checked only after idling; showing text sends
        // nothing beyond the eight start-up messages.
        keyboard.show("abc");
        shadowOf(getMainLooper()).idle();
        assertEquals(View.VISIBLE, field.getVisibility());
        assertEquals("abc", field.getText().toString());
        assertEquals(8, engine().size());

        // Appending d to abc is logged as input d; replacing the first two characters with xyz is
        // logged as delete 2 then input xyz; the DEL key code adds delete 1. Only messages after
        // the eight start-up ones are compared.
        field.getText().append("d");
        field.getText().replace(0, 2, "xyz");
        keyboard.dispatchKeyCode(KeyEvent.KEYCODE_DEL);
        assertEquals(Arrays.asList("SoftKeyboardProxy.JNIonInputText(d)", "SoftKeyboardProxy.JNIonDeleteBackward(2)",
                "SoftKeyboardProxy.JNIonInputText(xyz)", "SoftKeyboardProxy.JNIonDeleteBackward(1)"),
                engine().subList(8, engine().size()));

        // Enter hides the field once the posted work runs, leaving it INVISIBLE rather than GONE.
        keyboard.dispatchKeyCode(KeyEvent.KEYCODE_ENTER);
        shadowOf(getMainLooper()).idle();
        assertEquals(View.INVISIBLE, field.getVisibility());
    }

    @Test
    public void onlyTheReleaseOfEnterOrBackHidesTheField() {
        SoftKeyboardProxy keyboard = proxy("mSoftKeyboard");
        EditText field = ReflectionHelpers.getField(keyboard, "mTextInputWidget");
        keyboard.show("");
        shadowOf(getMainLooper()).idle();
        // A BACK press and the release of another key must both leave the field visible; only the
        // BACK release hides it.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
        shadowOf(getMainLooper()).idle();
        assertEquals(View.VISIBLE, field.getVisibility());
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(getMainLooper()).idle();
        assertEquals(View.INVISIBLE, field.getVisibility());
    }

    /**
     * Places the dialog at x 10, y 20, 300 by 200 pixels, flushes the posted work and returns the
     * newest dialog, the one just shown.
     */
    private WebViewDialog showDialog(boolean modal) {
        WebViewDialogProxy web = proxy("mWebViewDialogProxy");
        web.setBounds(10, 20, 300, 200);
        web.show("https://example.com/page", modal);
        shadowOf(getMainLooper()).idle();
        return (WebViewDialog) ShadowDialog.getLatestDialog();
    }

    private static WebView webView(WebViewDialog dialog) {
        return ReflectionHelpers.getField(dialog, "webView");
    }

    @Test
    public void webDialogLoadsTheAddressAndTheEngineChecksLinks() {
        WebViewDialog dialog = showDialog(false);
        assertTrue(dialog.isShowing());
        ShadowWebView shadowWeb = shadowOf(webView(dialog));
        assertEquals("https://example.com/page", shadowWeb.getLastLoadedUrl());
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        // The bounds land in the window's layout params with LEFT|TOP gravity, so x and y count
        // from the top-left corner.
        assertEquals(Arrays.asList(10, 20, 300, 200, Gravity.LEFT | Gravity.TOP), Arrays.asList(p.x, p.y, p.width, p.height, p.gravity));

        // Each link is put to the engine: the market link must be overridden and the http link
        // loaded in place, and both questions appear in the engine log.
        assertTrue(shadowWeb.getWebViewClient().shouldOverrideUrlLoading(webView(dialog), "market://details?id=x"));
        assertFalse(shadowWeb.getWebViewClient().shouldOverrideUrlLoading(webView(dialog), "http://example.com/next"));
        assertReceived("WebViewDialogProxy.JNIisAllowLoadingURL(market://details?id=x)");
        assertReceived("WebViewDialogProxy.JNIisAllowLoadingURL(http://example.com/next)");

        dialog.onBackPressed();
        assertReceived("WebViewDialogProxy.JNIonBackPressed()");

        WebViewDialogProxy web = proxy("mWebViewDialogProxy");
        // Zero width and height mean fill: both become MATCH_PARENT while x and y still take 5 and
        // 6.
        web.setBounds(5, 6, 0, 0);
        shadowOf(getMainLooper()).idle();
        assertEquals(Arrays.asList(5, 6, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT),
                Arrays.asList(p.x, p.y, dialog.getWindow().getAttributes().width, dialog.getWindow().getAttributes().height));

        // A second hide with the dialog already gone must not throw; afterwards the proxy's dialog
        // field is null.
        web.hide();
        web.hide();
        shadowOf(getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertNull(ReflectionHelpers.getField(web, "mWebDialog"));
    }

    @Test
    public void modalDialogFillsTheWindowAndShowsHtml() {
        // A modal dialog ignores the 10, 20, 300, 200 bounds set in showDialog and fills the
        // window from 0, 0.
        WebViewDialog dialog = showDialog(true);
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        assertEquals(Arrays.asList(0, 0, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT),
                Arrays.asList(p.x, p.y, p.width, p.height));

        WebViewDialogProxy web = proxy("mWebViewDialogProxy");
        // The HTML opens a new dialog, so the latest dialog is read again; the markup loads with
        // the asset img folder as its base, so relative image paths resolve there.
        web.showHTMLString("<b>hi</b>", false);
        shadowOf(getMainLooper()).idle();
        WebViewDialog htmlDialog = (WebViewDialog) ShadowDialog.getLatestDialog();
        ShadowWebView.LoadDataWithBaseURL loaded = shadowOf(webView(htmlDialog)).getLastLoadDataWithBaseURL();
        assertEquals("<b>hi</b>", loaded.data);
        assertEquals("file:///android_asset/img/", loaded.baseUrl);
    }

    @Test
    public void openInBrowserStartsAView() {
        WebViewDialogProxy web = proxy("mWebViewDialogProxy");
        web.openInBrowser("https://example.com/news");
        Intent view = shadowOf(app).getNextStartedActivity();
        // Start-up may already have started other activities, so the loop skips ahead to the first
        // VIEW intent.
        while (!Intent.ACTION_VIEW.equals(view.getAction())) {
            view = shadowOf(app).getNextStartedActivity();
        }
        assertEquals("https://example.com/news", view.getDataString());
    }

    /**
     * JsResult's constructor takes the hidden ResultReceiver interface; a dynamic proxy implements
     * it and copies the finished JsResult's getResult value into answer[0].
     */
    private static JsResult jsResult(final boolean[] answer) throws Exception {
        Class<?> receiverType = Class.forName("android.webkit.JsResult$ResultReceiver");
        Object receiver = Proxy.newProxyInstance(receiverType.getClassLoader(), new Class<?>[] {receiverType},
                (proxy, method, args) -> {
                    answer[0] = ReflectionHelpers.callInstanceMethod(args[0], "getResult");
                    return null;
                });
        return ReflectionHelpers.callConstructor(JsResult.class, ClassParameter.from(receiverType, receiver));
    }

    @Test
    public void javaScriptAlertAndConfirmAreAnswered() throws Exception {
        WebViewDialog dialog = showDialog(false);
        ShadowWebView shadowWeb = shadowOf(webView(dialog));
        boolean[] answer = {false};

        assertTrue(shadowWeb.getWebChromeClient().onJsAlert(webView(dialog), "u", "Saved", jsResult(answer)));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Saved", shadowOf(alert).getMessage().toString());
        // The positive button confirms the alert, so the receiver records true.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(answer[0]);

        JsResult confirm = jsResult(answer);
        assertTrue(shadowWeb.getWebChromeClient().onJsConfirm(webView(dialog), "u", "Sure?", confirm));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        // The negative button cancels the confirm, which the shadow records.
        assertTrue(shadowOf(confirm).wasCancelled());
    }
}
