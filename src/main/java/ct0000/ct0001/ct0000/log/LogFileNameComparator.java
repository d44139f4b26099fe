/*
 * Orders File objects by the first 17 characters of their names, compared lexicographically; names
 * shorter than 17 characters make substring throw.
 */
package ct0000.ct0001.ct0000.log;

import java.io.File;
import java.util.Comparator;

// 按文件名前 17 位（时间戳）比较
public final class LogFileNameComparator implements Comparator {

    @Override
    public int compare(Object lhs, Object rhs) {
        File f1 = (File) lhs;
        File f2 = (File) rhs;

        String name1 = f1.getName();
        String name2 = f2.getName();
        name1 = name1.substring(0, 17);
        name2 = name2.substring(0, 17);

        return name1.compareTo(name2);
    }
}
