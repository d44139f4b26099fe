/*
 * Integer result codes for play requests: failure, success, data timeout and other errors.
 */
package com.zalnera.tvbip.dac;

public interface ErrorCode {
  // PLAY ERROR CODE
  int DAC_S_REQ_PLAY_FAIL = 0;
  int DAC_S_SUCCESS = 1;
  int DAC_S_REQ_DATA_TIMEOUT = 2;
  int DAC_S_OTHER_ERROR = 3;
}
