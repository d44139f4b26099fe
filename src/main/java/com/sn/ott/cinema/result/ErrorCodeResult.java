/*
 * Gson target for the error code list, where each category pairs a list of ErrorTips with a single
 * toast message.
 */
package com.sn.ott.cinema.result;

import com.sn.ott.cinema.model.ErrorTips;

import java.util.List;

public class ErrorCodeResult {
    public String code;
    public String msg;
    public List<Data> data;

    public static class Data {
        public String categoryCode;
        public List<ErrorTips> codeMap;
        public String toast;
    }
}
