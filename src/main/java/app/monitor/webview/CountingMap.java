package app.monitor.webview;

import java.util.HashMap;

/**
 * Keeps the first value put for each key, counts how often each key was put
 * and remembers the value of the key that was put most often.
 */
public class CountingMap<K, V> extends HashMap<K, V> {
    public V mostFrequentValue = null;
    public int maxCount = 0;
    public final HashMap<K, Integer> valueCounts = new HashMap<>();

    @Override // java.util.HashMap, java.util.AbstractMap, java.util.Map
    public void clear() {
        // Returns early without taking the lock when there is nothing to clear. The lock is the
        // class, so it is shared by all instances.
        if (isEmpty()) {
            return;
        }
        synchronized (CountingMap.class) {
            super.clear();
            this.valueCounts.clear();
            this.mostFrequentValue = null;
            this.maxCount = 0;
        }
    }

    /**
     * A repeated key only raises its count; the stored value stays the first one.
     * mostFrequentValue takes the value passed on the put that pushed a count past maxCount, so it
     * can differ from the stored value. On ties, the earlier key wins. Always returns v, not the
     * previous value.
     */
    @Override // java.util.HashMap, java.util.AbstractMap, java.util.Map
    public V put(K k, V v) {
        Integer num;
        synchronized (CountingMap.class) {
            Integer num2 = this.valueCounts.get(k);
            if (num2 == null) {
                num = 1;
                this.valueCounts.put(k, 1);
                super.put(k, v);
            } else {
                HashMap<K, Integer> hashMap = this.valueCounts;
                num = Integer.valueOf(num2.intValue() + 1);
                hashMap.put(k, num);
            }
            if (num.intValue() > this.maxCount) {
                this.maxCount = num.intValue();
                this.mostFrequentValue = v;
            }
        }
        return v;
    }
}
