/*
 * Photo-order upload contract: a completion flag or an upload error message.
 */
package com.dalvera.user.mvp.view;

/**
 * 拍照下单的图片上传
 */
public interface UploadView {
    /** 是否全部上传完成 */
    void setUploadComplete(boolean allUploaded);

    void showUploadError(String message);
}
