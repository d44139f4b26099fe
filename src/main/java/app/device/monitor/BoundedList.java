/*
 * Keeps a synchronized first-in, first-out list capped at capacity, where add drops the oldest
 * item once the list is full. Lookups return null instead of throwing, and snapshot returns an
 * ArrayList copy built under the lock so it can be iterated without it.
 */
package app.device.monitor;

import app.crash.TraceLog;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * 自定义链表
 */
public class BoundedList<E> {

    public LinkedList<E> items = new LinkedList<>();
    public int capacity;

    public BoundedList(int capacity) {
        this.capacity = capacity;
    }

    /**
     * 获取一个item
     *
     * @param position 位置
     * @return 获取到的item
     */
    public synchronized E getItem(int position) {
        E item = null;
        try {
            if (position > -1) {
                item = items.get(position);
            }
        } catch (Exception ex) {
            TraceLog.logThrowable(ex);
        }
        return item;
    }

    /**
     * 新增一个item
     *
     * @param item item
     */
    public synchronized void add(E item) {
        // With capacity 3 holding a, b, c, adding d polls a and leaves b, c, d; a capacity of zero
        // or below still keeps the single newest item.
        if (items.size() >= capacity) {
            items.poll();
        }
        items.offer(item);
    }

    /**
     * 删除一个item
     *
     * @param item 要删除的item
     * @return true:删除成功，else:删除失败
     */
    public synchronized boolean remove(E item) {
        boolean removed = false;
        try {
            removed = items.remove(item);
        } catch (Exception ex) {
            TraceLog.logThrowable(ex);
        }
        return removed;
    }

    public synchronized ArrayList<E> snapshot() {
        return new ArrayList<>(items);
    }

    public synchronized E findItem(E obj) {
        int position = items.indexOf(obj);
        // indexOf gives -1 for an absent item, which getItem turns into null; the monitor is
        // reentrant, so the nested synchronized call does not block.
        return getItem(position);
    }

    public synchronized void clear() {
        items.clear();
    }
}
