/*
 * Holds two 4K settings as strings whose getters never return null: a null field is replaced with
 * "" and stored back on first read. A later set(null) is turned back into "" on the next read.
 */
package com.sn.ott.cinema.model;

public class Remote4KConfig {
    private String stream4KStatus;

    public String getStream4KStatus() {
        if (stream4KStatus == null) stream4KStatus = "";
        return stream4KStatus;
    }

    public void setStream4KStatus(String stream4KStatus) {
        this.stream4KStatus = stream4KStatus;
    }

    private String report4KResult;

    public String getReport4KResult() {
        if (report4KResult == null) report4KResult = "";
        return report4KResult;
    }

    public void setReport4KResult(String report4KResult) {
        this.report4KResult = report4KResult;
    }
}
