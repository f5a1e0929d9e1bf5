package com.galvonex.tlcsl.screenrecordlib;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 取得與 Screen Recording Service Message 互動
 */
public class SRLMessageInterfaceFragment extends Fragment {
    /**
     * LOG DEBUG 用 TAG
     */
    private static final String LOG_TAG = "SRLMessageInterface";

    /**
     * LOG DEBUG 開關
     */
    private static final boolean VERBOSE = false;

    /**
     * Fragment argument parameter Key
     */
    private static final String ARG_PARAM1 = "param1";

    /**
     * Fragment argument parameter Key
     */
    private static final String ARG_PARAM2 = "param2";

    /**
     * Fragment argument parameter Value1
     */
    private String mParam1;

    /**
     * Fragment argument parameter Value2
     */
    private String mParam2;

    /**
     * SRL Message Listener Instance reference
     */
    SRLMessageListener mSRLMessageListener;

    /**
     * Message Service Instance reference
     */
    Messenger mService = null;

    /**
     * Flag indicate Services is bound
     */
    boolean mIsBind = false;

    /**
     * Message Service Messenger Instance reference
     */
    final Messenger mMessenger = new Messenger(new MessageHandler(this));

    /**
     * Message ServiceConnection Instance reference
     */
    private ServiceConnection mConnection = new MessageServiceConnection(this);

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment SRLMessageInterfaceFragment.
     */
    public static SRLMessageInterfaceFragment newInstance(String param1, String param2) {
        SRLMessageInterfaceFragment fragment = new SRLMessageInterfaceFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public SRLMessageInterfaceFragment() {
        // Required empty public constructor
    }

    void doBindService() {
        getActivity().bindService(
                new Intent(getActivity(), UploadFacebookService.class),
                mConnection,
                Context.BIND_AUTO_CREATE);
        mIsBind = true;
    }

    void doUnbindService() {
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

    /**
     * Older platforms call only this overload, so the listener check runs here below API 23; from
     * API 23 onward onAttach(Context) does it, avoiding a duplicate check.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (activity instanceof SRLMessageListener) {
                mSRLMessageListener = (SRLMessageListener) activity;
            } else {
                throw new RuntimeException(activity.toString()
                        + " must implement SRLMessageListener");
            }
        }
    }

    /**
     * The hosting Activity must implement SRLMessageListener; attaching to anything else throws at
     * once instead of failing later when a callback arrives.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof SRLMessageListener) {
            mSRLMessageListener = (SRLMessageListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement SRLMessageListener");
        }

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Binds to the same UploadFacebookService as the control fragment; starting it first keeps
        // it running while either fragment unbinds.
        getActivity().startService(new Intent(getActivity(), UploadFacebookService.class));
        doBindService();
        return null;
    }

    @Override
    public void onDestroyView() {
        doUnbindService();
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach so the Activity is not held after it goes; callbacks arriving
        // afterwards find a null listener.
        mSRLMessageListener = null;
    }
}
