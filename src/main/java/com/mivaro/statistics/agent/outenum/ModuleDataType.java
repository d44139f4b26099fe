package com.mivaro.statistics.agent.outenum;

/**
 * 基线模块中用户自定义打桩时，打桩类型的枚举值
 */

public enum ModuleDataType {
    /** 模块开始 */
    moduleStart,
    /** 模块结束 */
    moduleEnd,
    /** http请求开始 */
    httpStart,
    /** http请求结束 */
    httpEnd,
    /** json解析开始 */
    jsonStart,
    /** json解析结束 */
    jsonEnd,
    /** view生成开始 */
    viewStart,
    /** view生成结束 */
    viewEnd,
    /** JSON to bean 开始 */
    jsonToBeanStart,
    /** JSON to bean 结束 */
    jsonToBeanEnd
}
