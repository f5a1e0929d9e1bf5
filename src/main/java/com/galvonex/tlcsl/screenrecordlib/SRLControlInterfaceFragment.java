package com.galvonex.tlcsl.screenrecordlib;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.io.File;

import org.json.JSONObject;

/**
 * 提供與 Screen Recording Service 互動
 */
public class SRLControlInterfaceFragment extends Fragment {

    /**
     * LOG DEBUG 用 TAG
     */
    private static final String LOG_TAG = "SRLControlInterface";

    /**
     * LOG DEBUG 開關
     */
    private static final boolean VERBOSE = false;

    /**
     * ReqestCode code : SRL Record Permissions Request
     */
    private static final int SRL_PERMISSIONS_REQUEST = 3001;

    /**
     * ReqestCode code : MediaProjection Request
     */
    private static final int REQUEST_MEDIA_PROJECTION_CODE = 2001;

    /**
     * Fragment argument parameter Key
     */
    private static final String ARG_PARAM1 = "param1";

    /**
     * Fragment argument parameter Key
     */
    private static final String ARG_PARAM2 = "param2";

    /**
     * 螢幕旋轉角度 SCREEN_ORIENTATION_PORTRAIT
     */
    public static final int SCREEN_ORIENTATION_PORTRAIT = 1;

    /**
     * 螢幕旋轉角度 SCREEN_ORIENTATION_LANDSCAPE
     */
    public static final int SCREEN_ORIENTATION_LANDSCAPE = 2;

    /**
     * Fragment argument parameter Value1
     */
    private String mParam1;

    /**
     * Fragment argument parameter Value2
     */
    private String mParam2;

    /**
     * Interface button press listener instance
     */
    private ButtonPressListener mListener;

    /**
     * MediaProjectionManager instance
     */
    private MediaProjectionManager mProjectionManager;

    /**
     * MediaProjection Instance
     */
    MediaProjection mMediaProjection;

    /**
     * Record bundle instance,
     */
    private Bundle mRecordBundle;

    /**
     *  Control Service Instance reference
     */
    Messenger mService = null;

    /**
     * Flag indicate Services is bound
     */
    boolean mIsBind = false;

    /**
     * Control Service Messenger Instance reference
     */
    final Messenger mMessenger = new Messenger(new ControlMessageHandler(this));

    /**
     * Control ServiceConnection Instance reference
     */
    private ServiceConnection mConnection = new ControlServiceConnection(this);

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment SRLControlInterfaceFragment.
     */
    public static SRLControlInterfaceFragment newInstance(String param1, String param2) {
        SRLControlInterfaceFragment fragment = new SRLControlInterfaceFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public SRLControlInterfaceFragment() {
        // Required empty public constructor
    }

    /**
     * Must be called off the main thread; on the UI thread it returns ReturnCode 31 without
     * calling the API. Any exception yields the default ReturnCode 24 JSON rather than
     * propagating.
     */
    public String deleteCDNVideo( final String userAccount, final String currentVideoName, final String appUserId) {
        String result = "{\"ReturnCode\": 24,\"ReturnDesc\": \"呼叫失敗\"}";
        String APIClient_userAccount;
        String APIClient_appUserId;
        String APIClient_currentVideoName;

        if (Looper.myLooper() == Looper.getMainLooper()) {
            result = "{\"ReturnCode\": 31,\"ReturnDesc\": \"呼叫失敗,請勿使用UI Thread呼叫\"}";
        } else {
            try {
                // Null or empty account and app user id are sent as "no_data" so the request
                // always carries a value; the video name is passed through unchanged, even when
                // null.
                if (userAccount == null || userAccount.length() == 0)
                    APIClient_userAccount = "no_data";
                else
                    APIClient_userAccount = userAccount;

                if (appUserId == null || appUserId.length() == 0)
                    APIClient_appUserId = "no_data";
                else
                    APIClient_appUserId = appUserId;

                APIClient_currentVideoName = currentVideoName;
                VideoApiClient videoApiClient = new VideoApiClient();
                result = videoApiClient.deleteVideo(APIClient_userAccount, APIClient_currentVideoName, APIClient_appUserId);
            } catch (Exception e) {
                // 發生例外時回傳預設失敗結果
            }
        }

        return result;
    }

    /**
     * mIsBind is set as soon as bindService is requested, not when the connection arrives, so
     * mService can still be null while mIsBind is true.
     */
    void doBindService() {
        getActivity().bindService(
                new Intent(getActivity(), UploadFacebookService.class),
                mConnection,
                Context.BIND_AUTO_CREATE);

        mIsBind = true;
    }

    void doUnbindService() {
        // Unregistering (9002) is only attempted once the service Messenger is connected;
        // unbindService still runs either way so the binding is released.
        if (mIsBind) {
            if (mService != null) {
                Message msg;
                try {
                    // 9002: 向服務取消註冊
                    msg = Message.obtain(null,
                            9002);
                    msg.replyTo = mMessenger;
                    mService.send(msg);
                } catch (RemoteException e) {
                    // There is nothing special we need to do if the service
                    // has crashed.
                }
            }
            getActivity().unbindService(mConnection);
            mIsBind = false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_MEDIA_PROJECTION_CODE) {
            if (resultCode != Activity.RESULT_OK) {
                Log.e(LOG_TAG,
                        "Screen Cast Permission Denied !");
            } else {
                // The projection is kept so later recordings skip the consent dialog and send 8001
                // directly.
                mMediaProjection = mProjectionManager.getMediaProjection(resultCode,
                        data);

                Message msg;
                try {
                    // 再將該 MediaProjection 物件傳遞回 UploadFacebookService
                    msg = Message.obtain(null,
                            8001, mMediaProjection);
                    // The settings prepared by startScreenRecording travel with the projection;
                    // this bundle must be filled before the consent result comes back.
                    msg.setData(mRecordBundle);
                    mService.send(msg);
                } catch (RemoteException e) {
                    // There is nothing special we need to do if the service
                    // has crashed.
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onButtonPressed(uri);
        }
    }

    /**
     * Called when the fragment is first created.
     *
     * @param savedInstanceState If non-null, this fragment is being
     *                           re-constructed from a previous saved state as given here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    /**
     * Creates no view; prepares recording and binds the background service.
     *
     * @param inflater           Param inflater
     * @param container          Param container
     * @param savedInstanceState If non-null, this fragment is being
     *                           re-constructed from a previous saved state as given here.
     * @return View
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // A fresh bundle per view; startScreenRecording writes into it, so calling that before
        // onCreateView throws.
        mRecordBundle = new Bundle();

        //MediaProjectionManager 透過 getSystemService 方法，直接由 OS 取得服務實體。
        mProjectionManager = (MediaProjectionManager) getActivity().getSystemService(Context.MEDIA_PROJECTION_SERVICE);

        //啟動背景服務、綁定背景服務
        getActivity().startService(new Intent(getActivity(), UploadFacebookService.class));
        doBindService();
        return null;
    }

    @Override
    public void onDestroyView() {
        //解除與背景服務連結
        doUnbindService();
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case SRL_PERMISSIONS_REQUEST: {
                // Results are read by position, matching the request order: index 0 is storage
                // write, index 1 is audio recording. Any other length counts as refused.
                if (grantResults.length == 2) {
                    boolean isWritePermSuccess = (grantResults[0] == PackageManager.PERMISSION_GRANTED);
                    boolean isRecordPermSuccess = (grantResults[1] == PackageManager.PERMISSION_GRANTED);


                    if (isWritePermSuccess && isRecordPermSuccess) {
                        Message msg;
                        if (mIsBind) {
                            if (mMediaProjection == null) {
                                // 首次建立 Mediaprojection 時會詢問使用者，結果於 onActivityResult 處理
                                startActivityForResult(mProjectionManager.createScreenCaptureIntent(), REQUEST_MEDIA_PROJECTION_CODE);
                            } else {
                                try {
                                    // 再將該 MediaProjection 物件傳遞回 UploadFacebookService
                                    msg = Message.obtain(null, 8001, mMediaProjection);
                                    msg.setData(mRecordBundle);
                                    mService.send(msg);
                                } catch (RemoteException e) {
                                    // There is nothing special we need to do if the service
                                    // has crashed.
                                }
                            }
                        }

                    } else {
                        Toast.makeText(getActivity(), "請開啟SDCard及麥克風權限!",
                                Toast.LENGTH_LONG).show();
                    }
                } else
                    Toast.makeText(getActivity(), "請開啟SDCard及麥克風權限!",
                            Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Same threading rule as deleteCDNVideo: UI thread returns ReturnCode 31, an exception returns
     * the default ReturnCode 11 JSON. Needs an attached Activity for the package name.
     */
    public String queryVideoInfo(final String userAccount, final String appUserId) {
        String result = "{\"ReturnCode\": 11,\"ReturnDesc\": \"呼叫失敗\"}";
        String APIClient_userAccount;
        String APIClient_appUserId;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            result = "{\"ReturnCode\": 31,\"ReturnDesc\": \"呼叫失敗,請勿使用UI Thread呼叫\"}";
        } else {
            try {
                JSONObject payload = new JSONObject();
                payload.put("OsType", "Android");
                payload.put("AppIdentifier", getActivity().getApplicationContext().getPackageName());
                if (userAccount == null || userAccount.length() == 0)
                    APIClient_userAccount = "no_data";
                else
                    APIClient_userAccount = userAccount;
                payload.put("UserAccount", APIClient_userAccount);

                if (appUserId == null || appUserId.length() == 0)
                    APIClient_appUserId = "no_data";
                else
                    APIClient_appUserId = appUserId;
                payload.put("AppUserId", APIClient_appUserId);

                VideoApiClient videoApiClient = new VideoApiClient();
                result = videoApiClient.queryVideo(payload.toString());
            } catch (Exception e) {
                // 發生例外時回傳預設失敗結果
            }
        }

        return result;
    }

    /**
     * startScreenRecording 開始螢幕錄影
     *
     * @param srlBean              SRLBean 參數物件
     * @param screenOrientationORG 螢幕旋轉角度 SCREEN_ORIENTATION_PORTRAIT or SCREEN_ORIENTATION_LANDSCAPE
     * @return int  0:成功 -1:帳號參數有誤 -2:影片名稱為空 -3:上傳模式錯誤 <br>
     * -4:缺少 Facebook AccessToken -5:publish_actions 權限被拒 <br>
     * -7:未設定任何上傳目標 -8:螢幕旋轉角度錯誤
     */
    public int startScreenRecording(final SRLBean srlBean, final int screenOrientationORG) {
        // Returns 0 even when nothing is sent yet: a permission request or consent dialog may
        // still be pending, or the service may not be bound, in which case the call does nothing.
        int result = 0;
        int openFBFlag = 0;

        // 參數檢查及設定
        if ((srlBean.getUserAccount() == null || srlBean.getUserAccount().length() == 0) && ((srlBean.getAppUserId() == null) || (srlBean.getAppUserId().length() == 0))) {
            return -1;
        } else if ((srlBean.getAppUserId() == null) && ((srlBean.getUserAccount() == null) || (srlBean.getUserAccount().length() == 0))) {
            return -1;
        } else {
            if (srlBean.getUserAccount() != null && srlBean.getUserAccount().length() != 0)
                mRecordBundle.putString("UserAccount", srlBean.getUserAccount());
            else
                mRecordBundle.putString("UserAccount", "no_data");
        }

        if (srlBean.getAppUserId() != null && srlBean.getAppUserId().length() != 0)
            mRecordBundle.putString("AppUserId", srlBean.getAppUserId());
        else
            mRecordBundle.putString("AppUserId", "no_data");


        // 若輸入檔案名稱為空將Return
        if (srlBean.getVideoName() == null || srlBean.getVideoName().length() == 0) {
            return -2;
        }

        mRecordBundle.putString("VideoName", srlBean.getVideoName());

        if (srlBean.getRecordDirectory() == null || srlBean.getRecordDirectory().length() == 0) {
            // With no directory given, files go to an "SRL" folder under external storage, ending
            // in a separator; a caller-supplied path is used unchanged.
            mRecordBundle.putString("RecordDirectory", Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "SRL" + File.separator);
        } else {
            mRecordBundle.putString("RecordDirectory", srlBean.getRecordDirectory());
        }


        if (srlBean.getUploadMode() == 1 || srlBean.getUploadMode() == 2) {
            mRecordBundle.putInt("UploadMode", srlBean.getUploadMode());
        } else {
            return -3;
        }

        // IsUploadFB is written before the token checks, so an early -4 or -5 return leaves the
        // bundle partly updated from this call.
        if (srlBean.isUploadFB()) {
            mRecordBundle.putBoolean("IsUploadFB", true);

            if (srlBean.getFbAccessToken() == null) {
                return -4;
            } else if (srlBean.getFbAccessToken().getDeclinedPermissions().contains("publish_actions")) {
                return -5;
            } else {

                openFBFlag = 1;
                mRecordBundle.putString("FBToken", srlBean.getFbAccessToken().getToken().toString());
                mRecordBundle.putString("FBUserId", srlBean.getFbAccessToken().getUserId());
            }
        } else {
            mRecordBundle.putBoolean("IsUploadFB", false);
        }

        if (srlBean.isUploadCDN()) {
            // Despite its name, openFBFlag records that any upload target is on; it is set by
            // either FB or CDN.
            openFBFlag = 1;
            mRecordBundle.putBoolean("IsUploadCDN", true);
        } else {
            mRecordBundle.putBoolean("IsUploadCDN", false);
        }

        // 若設定為無上傳 Facebook 且無上傳 CDN 時不進行錄影
        if (openFBFlag == 0) {
            return -7;
        }


        if (srlBean.isDeleteFile()) {
            mRecordBundle.putBoolean("IsDeleteFile", true);
        } else {
            mRecordBundle.putBoolean("IsDeleteFile", false);
        }

        if (srlBean.isMute()) {
            mRecordBundle.putBoolean("IsMute", true);
        } else {
            mRecordBundle.putBoolean("IsMute", false);
        }

        if (screenOrientationORG != SCREEN_ORIENTATION_PORTRAIT && screenOrientationORG != SCREEN_ORIENTATION_LANDSCAPE) {
            return -8;
        } else {
            mRecordBundle.putInt("ScreenOrientation", screenOrientationORG);
        }

        // For Android M 運行時權限請求
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean isAllow = true;
            // 檢查儲存空間及錄音權限
            if (
                    (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                            ||
                            (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED))
                isAllow = false;


            if (!isAllow) {
                // The result will be received in onRequestPermissionsResult().
                requestPermissions(
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.RECORD_AUDIO},
                        SRL_PERMISSIONS_REQUEST);
            } else {

                // Permission has already been granted
                Message msg;
                if (mIsBind) {
                    if (mMediaProjection == null) {
                        // 首次建立 Mediaprojection 時會詢問使用者，結果於 onActivityResult 處理
                        startActivityForResult(mProjectionManager.createScreenCaptureIntent(), REQUEST_MEDIA_PROJECTION_CODE);
                    } else {
                        try {
                            // 再將該 MediaProjection 物件傳遞回 UploadFacebookService
                            msg = Message.obtain(null, 8001, mMediaProjection);
                            msg.setData(mRecordBundle);
                            mService.send(msg);
                        } catch (RemoteException e) {
                            // There is nothing special we need to do if the service
                            // has crashed.
                        }
                    }
                }

            }
        } else {

            // Permission has already been granted
            Message msg;
            if (mIsBind) {
                if (mMediaProjection == null) {
                    // 首次建立 Mediaprojection 時會詢問使用者，結果於 onActivityResult 處理
                    startActivityForResult(mProjectionManager.createScreenCaptureIntent(), REQUEST_MEDIA_PROJECTION_CODE);
                } else {
                    try {
                        // 再將該 MediaProjection 物件傳遞回 UploadFacebookService
                        msg = Message.obtain(null, 8001, mMediaProjection);
                        msg.setData(mRecordBundle);
                        mService.send(msg);
                    } catch (RemoteException e) {
                        // There is nothing special we need to do if the service
                        // has crashed.
                    }
                }
            }

        }

        return result;
    }

    /**
     * startUploading 開始上傳影片
     */
    public void startUploading() {

        if (mIsBind) {
            try {
                // arg1 carries this fragment's hashCode, presumably so the service can tell
                // senders apart; only mIsBind is checked, so a not-yet-connected service gives a
                // NullPointerException.
                Message msg = Message.obtain(null, 6001, this.hashCode(), 0);
                mService.send(msg);
            } catch (RemoteException e) {
                // There is nothing special we need to do if the service
                // has crashed.
            }
        }
    }

    /**
     * stopScreenRecording stop Screen Recording
     */
    public void stopScreenRecording() {
        if (mIsBind) {
            try {
                Message msg = Message.obtain(null, 8002, this.hashCode(), 0);
                mService.send(msg);
            } catch (RemoteException e) {
                // There is nothing special we need to do if the service
                // has crashed.
            }
        }
    }

    /**
     * stopUploading stop upload Video
     */
    public void stopUploading() {
        if (mIsBind) {
            try {
                Message msg = Message.obtain(null, 6002, this.hashCode(), 0);
                mService.send(msg);
            } catch (RemoteException e) {
                // There is nothing special we need to do if the service
                // has crashed.
            }
        }
    }

}
