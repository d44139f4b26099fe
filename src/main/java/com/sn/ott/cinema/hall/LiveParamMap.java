/*
 * Builds a HashMap of live-program parameters through chained setters and reads them back through
 * typed getters; CinemaProgram.constructProgram(LiveParamMap) reads all of them. Each setter puts
 * its value under a fixed key and returns the same map, so calls can be chained. Each of the three
 * times can be given as a long or as a string, and the two forms go under separate keys. The time
 * getters prefer the numeric key, fall back to parsing the string key, and return 0 when neither
 * is present.
 */
package com.sn.ott.cinema.hall;

import com.sn.ott.cinema.ui.CinemaUtils;

import java.util.HashMap;

public class LiveParamMap extends HashMap<String, String> {

    /**
     * These constants are the only keys the setters write. Each string-form time has its own key,
     * so a numeric value and a string value for the same time can sit in the map together.
     */
    private static final String CID = "cid";
    private static final String MID = "mid";
    private static final String SID = "sid";
    private static final String TITLE = "title";
    private static final String COMPETITION_ID = "competitionId";
    private static final String START_TIME = "start_time";
    private static final String END_TIME = "end_time";
    private static final String CURRENT_TIME = "current_time";
    private static final String START_TIME_STRING = "string_start_time";
    private static final String END_TIME_STRING = "string_end_time";
    private static final String CURRENT_TIME_STRING = "string_current_time";

    public LiveParamMap cid(String cid) {
        super.put(CID, cid);
        return this;
    }

    public LiveParamMap mid(String mid) {
        super.put(MID, mid);
        return this;
    }

    public LiveParamMap sid(String sid) {
        super.put(SID, sid);
        return this;
    }

    public LiveParamMap title(String title) {
        super.put(TITLE, title);
        return this;
    }

    public LiveParamMap competitionId(String competitionId) {
        // A null competition id is stored as an empty string, so once this setter has run
        // getCompetitionId returns "" instead of null. The other setters store null as given.
        if (null == competitionId) competitionId = "";
        super.put(COMPETITION_ID, competitionId);
        return this;
    }

    public LiveParamMap startTime(long startTime) {
        super.put(START_TIME, String.valueOf(startTime));
        return this;
    }

    /**
     * This overload writes to the string key, not the numeric one, so it never replaces a value
     * set through startTime(long).
     */
    public LiveParamMap startTime(String startTime) {
        super.put(START_TIME_STRING, startTime);
        return this;
    }

    public LiveParamMap endTime(long endTime) {
        super.put(END_TIME, String.valueOf(endTime));
        return this;
    }

    public LiveParamMap endTime(String endTime) {
        super.put(END_TIME_STRING, endTime);
        return this;
    }

    public LiveParamMap currentTime(long currentTime) {
        super.put(CURRENT_TIME, String.valueOf(currentTime));
        return this;
    }

    public LiveParamMap currentTime(String currentTime) {
        super.put(CURRENT_TIME_STRING, currentTime);
        return this;
    }

    public String getCid() {
        return super.get(CID);
    }

    public String getMid() {
        return super.get(MID);
    }

    public String getSid() {
        return super.get(SID);
    }

    public String getTitle() {
        return super.get(TITLE);
    }

    public String getCompetitionId() {
        return super.get(COMPETITION_ID);
    }

    /**
     * Lookup order matters: the numeric key wins even when a string time was also set. For
     * example, after startTime(1000L) and startTime(text), this returns 1000 through
     * CinemaUtils.string2Long. With neither key present it returns 0, which CinemaProgram treats
     * as an unknown time.
     */
    public long getStartTime() {
        long time = 0;
        if (super.containsKey(START_TIME))
            time = CinemaUtils.string2Long(super.get(START_TIME));
        else if (super.containsKey(START_TIME_STRING))
            time = CinemaUtils.getMilliseconds(super.get(START_TIME_STRING));
        return time;
    }

    /**
     * Same rule as getStartTime: numeric key first, then the parsed string key, else 0.
     */
    public long getEndTime() {
        long time = 0;
        if (super.containsKey(END_TIME))
            time = CinemaUtils.string2Long(super.get(END_TIME));
        else if (super.containsKey(END_TIME_STRING))
            time = CinemaUtils.getMilliseconds(super.get(END_TIME_STRING));
        return time;
    }

    /**
     * Same rule as getStartTime. A result of 0 makes CinemaProgram use the remote config clock
     * instead.
     */
    public long getCurrentTime() {
        long time = 0;
        if (super.containsKey(CURRENT_TIME))
            time = CinemaUtils.string2Long(super.get(CURRENT_TIME));
        else if (super.containsKey(CURRENT_TIME_STRING))
            time = CinemaUtils.getMilliseconds(super.get(CURRENT_TIME_STRING));
        return time;
    }

}
