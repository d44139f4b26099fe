package com.mivaro.statistics.agent.outenum;

/**
 * app唤醒类型的枚举值
 */

public enum AppLaunchType {
    /** 点击icon唤醒 */
    icon,
    /** 多任务界面唤醒 */
    recentApp,
    /** 三方唤醒 */
    thirdParty
}
