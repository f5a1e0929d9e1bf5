/*
 * Carries the settings for one screen recording and its upload: account identifiers, video name,
 * Facebook token, storage folder, upload mode and four switches.
 * SRLControlInterfaceFragment.startScreenRecording reads it once, checks it and copies the values
 * into its record bundle. Changes made to the bean afterwards therefore do not reach a recording
 * that was already requested.
 */
package com.galvonex.tlcsl.screenrecordlib;

import com.facebook.AccessToken;

public class SRLBean {


    /**
     * 使用者帳號
     */
    private String userAccount;

    /**
     * App 使用者 ID
     */
    private String appUserId;

    /**
     * 影片名稱
     */
    private String videoName;

    /**
     *  Facebook 上傳 AccessToken
     */
    private AccessToken fbAccessToken;

    /**
     *  紀錄影片存放資料夾
     */
    private String recordDirectory;

    /**
     * 上傳模式（1 或 2），預設為 1
     */
    private int uploadMode = 1;

    /**
     * 是否需要上傳至 FB
     */
    private boolean isUploadFB = true;

    /**
     * 是否需要上傳至 CDN
     */
    private boolean isUploadCDN = true;

    /**
     * 是否需要刪除本地影片檔案
     */
    private boolean isDeleteFile = true;

    /**
     * 是否需要靜音
     */
    private boolean isMute = true;

    public String getAppUserId() {
        return appUserId;
    }

    public AccessToken getFbAccessToken() {
        return fbAccessToken;
    }

    public String getRecordDirectory() {
        return recordDirectory;
    }

    public int getUploadMode() {
        return uploadMode;
    }

    public String getUserAccount() {
        return userAccount;
    }

    public String getVideoName() {
        return videoName;
    }

    public boolean isDeleteFile() {
        return isDeleteFile;
    }

    public boolean isMute() {
        return isMute;
    }

    public boolean isUploadCDN() {
        return isUploadCDN;
    }

    public boolean isUploadFB() {
        return isUploadFB;
    }

    public void setAppUserId(String appUserId) {
        this.appUserId = appUserId;
    }

    public void setDeleteFile(boolean deleteFile) {
        isDeleteFile = deleteFile;
    }

    /**
     * Needed only while isUploadFB is true. A null token makes startScreenRecording return -4, and
     * a token whose declined permissions include publish_actions makes it return -5.
     */
    public void setFbAccessToken(AccessToken fbAccessToken) {
        this.fbAccessToken = fbAccessToken;
    }

    public void setMute(boolean mute) {
        isMute = mute;
    }

    /**
     * A null or empty folder makes startScreenRecording use an SRL folder under external storage
     * instead.
     */
    public void setRecordDirectory(String recordDirectory) {
        this.recordDirectory = recordDirectory;
    }

    /**
     * Setting both this and setUploadFB to false makes startScreenRecording return -7 and record
     * nothing.
     */
    public void setUploadCDN(boolean uploadCDN) {
        isUploadCDN = uploadCDN;
    }

    public void setUploadFB(boolean uploadFB) {
        isUploadFB = uploadFB;
    }

    /**
     * startScreenRecording accepts only 1 or 2. Any other value makes it return -3 before
     * permissions are checked.
     */
    public void setUploadMode(int uploadMode) {
        this.uploadMode = uploadMode;
    }

    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }
}
