package ct0000.ct0001.ct0000.config;

import ct0000.ct0001.ct0000.database.LogFileHelper;

/**
 * 编码及名称与期望名称的比对
 */
public class TagPair {
    public String name, expected;
    public int code;

    public int getPid() {
        return code;
    }

    // 名称是否完全匹配
    public boolean isMainProcess() {
        // Comparison is case-sensitive and runs only when name passes LogFileHelper.isNotEmpty.
        return LogFileHelper.isNotEmpty(name) && name.equals(expected);
    }
}
