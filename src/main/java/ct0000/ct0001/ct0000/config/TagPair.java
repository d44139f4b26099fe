package ct0000.ct0001.ct0000.config;

import trace.statistics.internal.file.FU;

/**
 * 编码及名称与期望名称的比对
 */
public class TagPair {
    public String name, expected;
    public int code;

    public int getCode() {
        return code;
    }

    // 名称是否完全匹配
    public boolean isMatched() {
        // Comparison is case-sensitive and runs only when name passes FU.isNotEmpty.
        return FU.isNotEmpty(name) && name.equals(expected);
    }
}
