/*
 * Restarts the owner's timer with sessionTimeout multiplied by 1000, so 30 becomes 30000.
 */
package com.mivaro.ottstatistics.tools;

final class PeriodicRunnable
  implements Runnable
{
  final StatisticsTools owner;

  PeriodicRunnable(StatisticsTools pOwner)
  {
    owner = pOwner;
  }

  @Override
  public final void run()
  {
    long sessionTimeout = owner.sessionTimeout * 1000L;
    // 新建定时任务
    owner.startTimer(sessionTimeout);
  }
}
