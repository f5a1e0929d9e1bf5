/*
 * Defines numeric error codes and matching message texts for the recording and upload features;
 * each code pairs with a same-named field ending in _STRING. Codes are negative and run from -1 to
 * -17: -1 to -3 cover starting a recording, -4, -5 and -7 to -9 cover Facebook upload steps, and
 * -6 is an upload already running. -10 to -13 cover CDN upload steps, -14 reporting video info,
 * and -15 a hash check. -16 and -17 cover the recording time limit, first at 90 percent and then
 * when it is reached.
 */
package com.galvonex.tlcsl.screenrecordlib;

/**
 * All members are public static and not final, so a reader gets whatever value the field holds at
 * that moment. The numbers overlap the return codes of
 * SRLControlInterfaceFragment.startScreenRecording but mean other things. There, -1 is a missing
 * account and -2 an empty video name; here, -1 is a recording init failure and -2 an existing
 * file. A caller must therefore know which source a code came from before reading it.
 */
public class SRLErrorBean {

    /**
     * SRL_RECORDING_INIT_FAIL
     */
    public static int  SRL_RECORDING_INIT_FAIL = -1;

    /**
     * SRL_RECORDING_FILE_IS_EXISTS
     */
    public static int  SRL_RECORDING_FILE_IS_EXISTS = -2;


    /**
     * SRL_RECORDING_IS_RUNNING
     */
    public static int  SRL_RECORDING_IS_RUNNING = -3;

    /**
     * SRL_UPLOADING_FACEBOOK_FILE_INIT_FAIL
     */
    public static int  SRL_UPLOADING_FACEBOOK_FILE_INIT_FAIL = -4;

    /**
     * SRL_UPLOADING_FACEBOOK_FILE_IS_NOT_EXISTS
     */
    public static int  SRL_UPLOADING_FACEBOOK_FILE_IS_NOT_EXISTS = -5;


    /**
     * SRL_UPLOADING_FILE_IS_RUNNING
     */
    public static int  SRL_UPLOADING_FILE_IS_RUNNING = -6;

    /**
     * SRL_UPLOADING_FACEBOOK_CHUNK_FILE_FAIL
     */
    public static int  SRL_UPLOADING_FACEBOOK_CHUNK_FILE_FAIL = -7;

    /**
     * SRL_UPLOADING_FACEBOOK_FILE_RESUME_FAIL
     */
    public static int  SRL_UPLOADING_FACEBOOK_FILE_RESUME_FAIL = -8;

    /**
     * SRL_UPLOADING_FACEBOOK_FILE_FINISH_FAIL
     */
    public static int  SRL_UPLOADING_FACEBOOK_FILE_FINISH_FAIL = -9;

    /**
     * SRL_UPLOADING_CDN_FILE_INIT_FAIL
     */
    public static int  SRL_UPLOADING_CDN_FILE_INIT_FAIL = -10;

    /**
     * SRL_UPLOADING_CDN_FILE_IS_NOT_EXISTS
     */
    public static int  SRL_UPLOADING_CDN_FILE_IS_NOT_EXISTS = -11;

    /**
     * SRL_UPLOADING_CDN_CHUNK_FILE_FAIL
     */
    public static int  SRL_UPLOADING_CDN_CHUNK_FILE_FAIL = -12;


    /**
     * SRL_UPLOADING_CDN_FILE_FINISH_FAIL
     */
    public static int  SRL_UPLOADING_CDN_FILE_FINISH_FAIL = -13;

    /**
     * SRL_UPLOADING_HAMIGAME_VIDEOINFO_FAIL
     */
    public static int SRL_UPLOADING_HAMIGAME_VIDEOINFO_FAIL = -14;

    /**
     * SRL_UPLOADING_FILE_CHECK_HASH_FAIL
     */
    public static int SRL_UPLOADING_FILE_CHECK_HASH_FAIL = -15;

    /**
     * SRL_RECORDING_WILL_REACH_TIME_LIMIT
     */
    public static int SRL_RECORDING_WILL_REACH_TIME_LIMIT = -16;

    /**
     * SRL_RECORDING_REACH_TIME_LIMIT
     */
    public static int SRL_RECORDING_REACH_TIME_LIMIT = -17;

    /**
     * SRL_RECORDING_INIT_FAIL_STRING
     */
    public static String SRL_RECORDING_INIT_FAIL_STRING = "螢幕錄影初始化錯誤";

    /**
     * SRL_RECORDING_FILE_IS_EXISTS_STRING
     */
    public static String SRL_RECORDING_FILE_IS_EXISTS_STRING = "螢幕錄影檔案已存在";

    /**
     * SRL_RECORDING_IS_RUNNING_STRING
     */
    public static String SRL_RECORDING_IS_RUNNING_STRING = "螢幕錄影正在執行中";

    /**
     * SRL_UPLOADING_FACEBOOK_FILE_INIT_FAIL_STRING
     */
    public static String SRL_UPLOADING_FACEBOOK_FILE_INIT_FAIL_STRING = "檔案上傳Fackbook初始化錯誤";

    /**
     * SRL_UPLOADING_FACEBOOK_FILE_IS_NOT_EXISTS_STRING
     */
    public static String SRL_UPLOADING_FACEBOOK_FILE_IS_NOT_EXISTS_STRING = "檔案上傳Fackbook檔案不存在";

    /**
     * SRL_UPLOADING_FILE_IS_RUNNING_STRING
     */
    public static String SRL_UPLOADING_FILE_IS_RUNNING_STRING = "檔案上傳正在執行中";

    /**
     * SRL_UPLOADING_FACEBOOK_CHUNK_FILE_FAIL_STRING
     */
    public static String SRL_UPLOADING_FACEBOOK_CHUNK_FILE_FAIL_STRING = "檔案片斷上傳Fackbook發生錯誤";

    /**
     * SRL_UPLOADING_FACEBOOK_FILE_RESUME_FAIL_STRING
     */
    public static String SRL_UPLOADING_FACEBOOK_FILE_RESUME_FAIL_STRING = "檔案續傳Fackbook發生錯誤";

    /**
     * SRL_UPLOADING_FACEBOOK_FILE_FINISH_FAIL_STRING
     */
    public static String SRL_UPLOADING_FACEBOOK_FILE_FINISH_FAIL_STRING = "檔案上傳Fackbook結束處理發生錯誤";

    /**
     * SRL_UPLOADING_CDN_FILE_INIT_FAIL_STRING
     */
    public static String SRL_UPLOADING_CDN_FILE_INIT_FAIL_STRING = "檔案上傳CDN初始化錯誤";

    /**
     * SRL_UPLOADING_CDN_FILE_IS_NOT_EXISTS_STRING
     */
    public static String SRL_UPLOADING_CDN_FILE_IS_NOT_EXISTS_STRING = "檔案上傳CDN檔案不存在";

    /**
     * SRL_UPLOADING_CDN_CHUNK_FILE_FAIL_STRING
     */
    public static String SRL_UPLOADING_CDN_CHUNK_FILE_FAIL_STRING = "檔案片斷上傳CDN發生錯誤";


    /**
     * SRL_UPLOADING_CDN_FILE_FINISH_FAIL_STRING
     */
    public static String SRL_UPLOADING_CDN_FILE_FINISH_FAIL_STRING = "檔案上傳CDN結束處理發生錯誤";

    /**
     * SRL_UPLOADING_HAMIGAME_VIDEOINFO_FAIL_STRING
     */
    public static String SRL_UPLOADING_HAMIGAME_VIDEOINFO_FAIL_STRING = "回傳HAMIGAME API發生錯誤";

    /**
     * SRL_UPLOADING_FILE_CHECK_HASH_FAIL_STRING
     */
    public static String SRL_UPLOADING_FILE_CHECK_HASH_FAIL_STRING = "檢查檔案Hash值發生錯誤";

    /**
     * SRL_RECORDING_WILL_REACH_TIME_LIMIT_STRING
     */
    public static String SRL_RECORDING_WILL_REACH_TIME_LIMIT_STRING = "已達錄影時間限制90%";

    /**
     * SRL_RECORDING_REACH_TIME_LIMIT_STRING
     */
    public static String SRL_RECORDING_REACH_TIME_LIMIT_STRING = "已達錄影時間限制";
}
