/*
 * Error codes 1001 to 1013, each with a fixed Chinese message for the user; getCode and getMsg
 * expose them.
 */
package com.dralatro.rbvoicereview.constraint;

/**
 * 评测错误码。RECORD_TOO_SHORT 与 UNKNOWN_REVIEW_TYPE 也是评测服务 errno 的取值。
 */
public enum RBErrorCode {
    ENGINE_INIT_FAIL(1001, "评测引擎初始化失败，请重启应用后重试"),
    ENGINE_REINITINT(1002, "评测引擎正在重新初始化，请稍后重试"),
    ENGINE_STOP_FAIL(1003, "停止录音失败，请重试"),
    ENGINE_CANCEL_FAIL(1004, "取消录音失败"),
    RECORDER_START_FAIL(1005, "录音启动失败，请检查麦克风"),
    NO_RECORD_AUTHORITY(1006, "没有录音权限，请在设置中允许录音"),
    FEED_AUDIO_DATA_FAIL(1007, "录音数据异常，请重新录音"),
    /**
     * Because 1008 and 1009 are also server errno values, their numbers must stay in step with the
     * server.
     */
    RECORD_TOO_SHORT(1008, "录音时间太短，请重新录音"),
    UNKNOWN_REVIEW_TYPE(1009, "不支持的评测类型"),
    RECORD_RESULT_ERROR(1010, "评测结果错误"),
    RECORD_UNAVAILABLE(1011, "麦克风被占用或不可用，请稍后重试"),
    RECORD_AGAIN_LATER(1012, "上一次录制还未结束，请稍后再试"),
    SERVER_RESULT_ERROR(1013, "评测服务返回数据异常，请稍后重试");

    private final int code;
    private final String msg;

    RBErrorCode(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
