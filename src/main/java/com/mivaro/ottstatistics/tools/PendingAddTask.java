/*
 * Buffers one key/value pair in the owner's pendingMap on the worker thread and schedules a single
 * 50007 flush.
 */
package com.mivaro.ottstatistics.tools;

import java.util.ArrayList;
import java.util.List;

final class PendingAddTask
  implements Runnable
{
  final String key;
  final DataProcessor owner;
  final String value;

  PendingAddTask(DataProcessor pOwner, String key, String value)
  {
    this.owner = pOwner;
    this.key = key;
    this.value = value;
  }

  // 将数据加入延时保存列表
  @Override
  public final void run()
  {
    List valueList = (List)this.owner.pendingMap.get(this.key);
    if (valueList == null) {
      valueList = new ArrayList();
    }

    valueList.add(this.value);
    this.owner.pendingMap.put(this.key, valueList);
    // Only the first add in a window schedules the flush, so every value added within 1500 ms is
    // written in one pass.
    if (!this.owner.workHandler.hasMessages(50007)){
        // 1500毫秒后保存数据
        this.owner.workHandler.sendEmptyMessageDelayed(50007, 1500L);
    }
  }
}
