package com.galvonex.tlcsl.screenrecordlib;

/**
 * SRLMessageListener Interface 定義
 */
public interface SRLMessageListener {
    /**
     * 開始錄影回調
     * @param currentVideoName  錄影影片名稱
     */
    void onSRLRecordingIsStart(String currentVideoName);

    /**
     * 停止錄影回調
     *
     */
    void onSRLRecordingIsStop();


    /**
     * 錄影資訊回調
     * @param currentVideoName  錄影影片名稱
     * @param currentMuxerSize  錄影影片目前檔案大小
     * @param currentRecordTime 錄影時間
     */
    void onSRLRecordingInfoReceive(String currentVideoName, long currentMuxerSize, int currentRecordTime);

    /**
     * 開始上傳影片檔案回調
     * @param currentVideoName 開始上傳影片檔案名稱
     */
    void onSRLUploadingIsStart(String currentVideoName, String uploadTarget);

    /**
     * 影片檔案上傳中資訊回調
     * @param currentVideoName 上傳中影片檔案名稱
     * @param currentUploadSize 上傳中影片檔案累計上傳大小
     * @param totalUploadSize 上傳中影片檔案總大小
     */
    void onSRLUploadingInfoReceive(String currentVideoName, String uploadTarget, long currentUploadSize, long totalUploadSize);

    /**
     * 影片檔案全部上傳完成回調
     * @param currentVideoName 完成上傳影片檔案名稱
     * @param currentUploadURL 上傳影片URL
     */
    void onSRLUploadingIsFinish(String currentVideoName, String currentUploadURL);

    /**
     * 停止上傳影片回調
     * @param currentVideoName 影片檔案名稱
     */
    void onSRLUploadingIsStop(String currentVideoName);


    /**
     * 服務詳細錯誤回報回調
     * @param errorCode Error Code
     * @param errorMessage Error message
     */
    void onSRLError(int errorCode, String errorMessage);

}
