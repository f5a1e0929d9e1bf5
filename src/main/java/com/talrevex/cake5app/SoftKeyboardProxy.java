/*
 * Gives native code text entry through a hidden single-line EditText that becomes the activity's
 * entire content view. Native code calls show() to seed the field and raise the soft keyboard, and
 * hide() to lower it. Both post their work to a Handler on the thread that created the proxy.
 * While the keyboard is up, each edit reaches native code as a backward-delete count followed by
 * inserted text. Enter and Back keys hide the keyboard.
 */
package com.talrevex.cake5app;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

public class SoftKeyboardProxy 
{
	private Activity 		mActivity;
	/**
	 * Created with no looper argument, so it is bound to the looper of the thread that constructs
	 * the proxy.
	 */
	private	Handler			mHandler = new Handler();
	private EditText		mTextInputWidget;
	/**
	 * True only while show() runs setText, so the watcher skips the programmatic change.
	 */
	private boolean			mIsShowCalled = false;
	
    private TextWatcher mTextWatcher = new TextWatcher() 
    {
        @Override
        public void afterTextChanged(Editable editable) {}

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter)
        {
        	if (mIsShowCalled)
        		return;	// if show() is called, we don't send any input

            if (lengthBefore > 0)
            {
            	JNIonDeleteBackward(lengthBefore);
            }

            if (lengthAfter > 0)
            {
                JNIonInputText(text.subSequence(start, start + lengthAfter).toString());
            }
        }
    };

    private native void JNIInit();
    private native void JNIonInputText(String input);
    private native void JNIonDeleteBackward(int count);
    
    private View.OnKeyListener mKeyListener = new View.OnKeyListener() 
    {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) 
        {
            // Key-down events return false, so the widget still handles them normally.
            if (event.getAction() != KeyEvent.ACTION_UP) 
                return false;

            if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER || event.getKeyCode() == KeyEvent.KEYCODE_BACK) 
            {
                hide();
                return true;
            }
            return false;
        }
    };

    /**
     * Lets native code inject keys. Enter hides the keyboard, Delete removes one character, and
     * every other code is ignored.
     */
    public void dispatchKeyCode(int keyCode)
    {
    	switch (keyCode)
    	{
			case KeyEvent.KEYCODE_ENTER:
			    hide();
			    break;
			case KeyEvent.KEYCODE_DEL:
			    JNIonDeleteBackward(1);
			    break;
    	}
    }

	public SoftKeyboardProxy(Activity act) 
	{
		mActivity = act;
		JNIInit();
		
		LinearLayout layout = new LinearLayout(mActivity);

		mTextInputWidget = new EditText(mActivity);

		mTextInputWidget.setSingleLine();
		layout.addView(mTextInputWidget);

		// Replaces whatever the activity window was showing with this layout. The field stays
		// attached but invisible so it can take focus later.
		mActivity.getWindow().setContentView(layout);
		// Stops the keyboard from appearing on its own; it appears only through show().
		mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		mTextInputWidget.setVisibility(View.INVISIBLE);
		mTextInputWidget.addTextChangedListener(mTextWatcher);
		mTextInputWidget.setOnKeyListener(mKeyListener);
		mTextInputWidget.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_CLASS_TEXT);
	}

	public void show(final String text)
	{
		mHandler.post( new Runnable() { public void run()
		{
			// we need to ignore all callbacks during the setText
			mIsShowCalled = true;
			mTextInputWidget.setText(text);
			// Puts the caret at the end of the seeded text. text must not be null here.
			mTextInputWidget.setSelection(text.length(), text.length());
			mIsShowCalled = false;
			
			mTextInputWidget.setVisibility(View.VISIBLE);
			mTextInputWidget.requestFocus();

	        InputMethodManager mgr = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
	        mgr.showSoftInput(mTextInputWidget, 0);
		}});
	}
	
	public void hide()
	{
		mHandler.post( new Runnable() { public void run()
		{
			// The field is hidden first and the keyboard is then dismissed using the field's
			// window token.
			mTextInputWidget.setVisibility(View.INVISIBLE);
	        InputMethodManager mgr = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
	        mgr.hideSoftInputFromWindow(mTextInputWidget.getWindowToken(), 0);
		}});
	}

}
