/*
 * Models a schedule block response as plain public fields. Data carries a list of DataItem entries
 * and a match count. Each DataItem pairs a MatchInfo, which has home and guest Match teams, with a
 * SectionInfo holding program timing and status. Apart from the lists, every value is a String, so
 * callers parse times, scores and flags themselves.
 */
package com.ixraren.tvsports.home.result;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BlockScheduleResult {
    public Data data;
    public String retCode;
    public String retMsg;

    public static class Data {
        /**
         * Gson fills this list from whichever of the keys dataItems, list or matchRecommend
         * appears, so several response shapes share one model.
         */
        @SerializedName(value = "dataItems", alternate = {"list", "matchRecommend"})
        public List<DataItem> dataItems;
        public String matchNum;
    }

    public static class DataItem {
        public MatchInfo matchInfo;
        public String type;
        public SectionInfo sectionInfo;
        public String cataTitle;
        public String cataLogo;
    }

    public static class MatchInfo {
        public String matchId;
        public String sdspMatchId;
        public String type;
        public String groupName;
        public String roundName;
        public String playTime;
        public String matchDatetime;
        public String score;
        public String status;
        public String period;
        public String stageName;
        public String matchShowStatus;
        public String showMatchStartTime;
        public Match homeTeam;
        public Match guestTeam;
    }

    public static class SectionInfo {
        public String id;
        public String type;
        public String title;
        public String sectionId;
        public String programStatus;
        public String startTime;
        public String endTime;
        public String showProgramStartTime;
        public String programShowStatus;
        public String lastTime;
        public String firstTime;
        public String beforeVideoFlag;
        public String afterVideoFlag;
        public String bizlevel;
    }

    public static class Match {
        public String teamId;
        public String title;
        public String logo;
        public String score;
    }
}
