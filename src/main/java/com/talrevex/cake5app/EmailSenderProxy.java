/*
 * Opens the system chooser for an email app, prefilled with recipients, subject and body. Before
 * sending, it appends the OS version, API level, device and model to the body. JNIInit registers
 * each new instance with native code.
 */
package com.talrevex.cake5app;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

public class EmailSenderProxy {
    private native void JNIInit();
    private Activity mAct;

    public EmailSenderProxy(Activity activity)
    {
        mAct = activity;
        JNIInit();
    }

    public void launch(String recipients[], String subject, String text)
    {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_EMAIL, recipients);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        text += "\nos-version:" + System.getProperty("os.version");
        text += "\napi-level:" + Build.VERSION.SDK;
        text += "\ndevice:" + Build.DEVICE;
        text += "\nmodel-name:" + Build.MODEL;
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // The message/rfc822 type limits the chooser to apps that handle email.
        intent.setType("message/rfc822");
        mAct.startActivity(Intent.createChooser(intent, "Choose an Email App"));
    }
}
