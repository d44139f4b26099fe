/*
 * Callback contract for the result of a log-file upload, with an enum that names each result code
 * and a default implementation that does nothing.
 */
package com.mivaro.statistics;

public interface CloudytraceLogFileUploadListener {

    /**
     * 获取上传日志文件结果
     */
    void getUploadLogFileResult(int resultCode);

    /**
     * Codes 0 to 2 report success or a deferred upload, 101 to 103 report problems with the source
     * files, and 201 to 204 report failures while zipping, writing or deleting.
     */
    enum UploadLogFileResult {
        SUCCESS(0, "上传成功"),
        ZIP_SUCCESS(1, "压缩成功"),   //压缩成功
        UPLOAD_IT_LATER(2, "当前环境不符合上传条件"),
        EMPTY_DIRECTORY(101, "目录为空"), //目录为空
        FILE_NO_EXIST(102, "文件不存在"),  //文件不存在
        LOG_FILE_TOO_LARGE(103, "文件过大"),  //文件过大
        ZIP_FAILED(201, "压缩失败"),  //压缩失败
        ZIP_TOO_LARGE(202, "压缩文件过大"),  //压缩文件过大
        PACKAGE_WRITE_FAILED(203, "pageInfo写入失败"),  //pageInfo写入失败
        DELETE_FAILED(204, "删除失败");   //删除失败

        public int code;
        public String msg;

        UploadLogFileResult(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }

        public int getCode() {
            return this.code;
        }

        public String getMsg() {
            return msg;
        }
    }

    class CloudytraceSimpleLogFileUploadListener implements CloudytraceLogFileUploadListener {
        /**
         * Receives the raw int, so match it against getCode(); this default ignores every result.
         */
        @Override
        public void getUploadLogFileResult(int resultCode) {
        }
    }
}
