/*
 * Sorts File objects oldest first by last-modified time, returning only the sign of the long
 * difference so a large gap is not cut down by an int cast; a missing file reports 0 and sorts
 * first.
 */
package app.device.monitor;

import java.io.File;
import java.util.Comparator;

/**
 * 根据文件最后一个修改时间进行的比较器
 */
public final class FileAgeComparator implements Comparator {

    @Override
    public int compare(Object obj1, Object obj2) {
        File file1 = (File) obj1;
        File file2 = (File) obj2;
        long diff = file1.lastModified() - file2.lastModified();
        // 按照升序进行
        if (diff < 0) {
            return -1;
        } else if (diff == 0) {
            return 0;
        }
        return 1;
    }
}
