/*
 * Keeps a bounded trail of shown pages, each an object's class name with a timestamp, plus the
 * current page. addPage pushes onto pageStack and setCurrentActivity replaces currentPage.
 * getPageTrail joins both into a string and applies any display aliases set through setPageAlias.
 * All state sits on the shared static instance.
 */
package app.device.monitor;

import android.app.Activity;
import android.content.Context;

import app.crash.StatUtils;
import app.crash.TraceLog;

import java.util.HashMap;

public class PageTrackManager {
    public PageInfo currentPage;
    public HashMap<String, String> pageAliases = new HashMap<>(20);
    public final BoundedList<PageInfo> pageStack = new BoundedList<>(20);
    public static PageTrackManager instance = new PageTrackManager();

    public static class PageInfo {
        public String displayName;
        public String key;
        public String time;

        /**
         * Key and display name start out equal; resolveAlias may later overwrite displayName only.
         */
        public PageInfo(String str, String str2) {
            this.time = str;
            this.key = str2;
            this.displayName = str2;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }
            // Pages match on key alone, so the same class recorded at different times counts as
            // one page.
            return this.key.equals(((PageInfo) obj).key);
        }

        @Override
        public String toString() {
            return this.time + '@' + this.displayName;
        }
    }

    public void addPage(Activity activity) {
        if (activity != null) {
            try {
                PageInfo pageInfo = new PageInfo(StatUtils.getFormattedTime(), getObjectName(activity));
                // When there is no last entry, equals gets null and returns false, so the page is
                // added. A page equal to the last one is skipped, so resuming the same activity
                // twice in a row is stored once.
                if (!pageInfo.equals(this.pageStack.items.peekLast())) {
                    this.pageStack.add(pageInfo);
                }
            } catch (Exception e) {
                TraceLog.logException("PageTrackManager.addPage", e);
            }
        }
    }

    public String[] getPageTrail() {
        String[] strArr;
        int size = this.pageStack.items.size();
        // With an empty stack the trail part is empty, and the second element is the current page,
        // or an empty string when none is set.
        if (size <= 0) {
            PageInfo pageInfo = this.currentPage;
            return pageInfo != null ? new String[]{"", resolveAlias(pageInfo).toString()} : new String[]{"", ""};
        }
        PageInfo pageInfo2 = this.currentPage;
        // currentPage is appended only when it differs from the last stacked page.
        if (pageInfo2 != null && !this.pageStack.items.getLast().equals(pageInfo2)) {
            this.pageStack.add(this.currentPage);
        }
        StringBuilder sb = new StringBuilder(64);
        // Example: stack [A, B] with current page B appends nothing, and returns the trail
        // "tA@A;tB@B;" with "tB@B" as the second element.
        for (int i = 0; i < size; i++) {
            sb.append(resolveAlias(this.pageStack.getItem(i)).toString());
            sb.append(';');
        }
        // currentPage is reset to the newest stacked entry, which carries any alias resolved in
        // the loop.
        this.currentPage = this.pageStack.items.getLast();
        String sb2 = sb.toString();
        TraceLog.logDebug("\u9875\u9762\u8f68\u8ff9\uff1a" + sb2);
        strArr = new String[]{sb2, this.currentPage.toString()};
        return strArr;
    }

    public void setCurrentActivity(Activity activity) {
        if (activity != null) {
            this.currentPage = new PageInfo(StatUtils.getFormattedTime(), getObjectName(activity));
        }
    }

    public void setPageAlias(Context context, String str) {
        if (context != null && str != null) {
            this.pageAliases.put(getObjectName(context), str);
        }
    }

    public final PageInfo resolveAlias(PageInfo pageInfo) {
        String str;
        // Changes the given PageInfo's displayName in place and returns the same object. A key
        // without an alias keeps its display name.
        if (!this.pageAliases.isEmpty() && (str = this.pageAliases.get(pageInfo.key)) != null) {
            pageInfo.displayName = str;
        }
        return pageInfo;
    }

    public static String getObjectName(Object obj) {
        try {
            // For anonymous or local classes getCanonicalName returns null, and that null becomes
            // the page key.
            return obj.getClass().getCanonicalName();
        } catch (Throwable th) {
            TraceLog.logException("PageTrackManager.getObjectName", th);
            return "";
        }
    }
}
