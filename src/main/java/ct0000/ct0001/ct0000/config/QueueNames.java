/*
 * Holds the fixed set of send-queue names in one public static array that other code can index or
 * iterate; the class has no other members.
 */
package ct0000.ct0001.ct0000.config;

/**
 * 发送队列名称
 */
public final class QueueNames {
    public static final String[] queueNames = {"sendQueueCrash", "sendQueueCustom", "sendQueueBusi",
            "sendQueueBusiJson", "sendQueueMiniProgramError", "sendQueueJsError",
            "sendQueueAjaxError", "sendQueueSysInfo", "sendQueueWebView", "sendQueueWebViewError",
            "sendQueueAnr", "sendQueueHttpAllError","sendQueueAdr",
            "sendQueueAcs","sendQueueFst", "sendQueueLogFile", "sendQueueNativeCrash"};
}
