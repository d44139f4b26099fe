/*
 * Models a schedule response that Gson maps through SerializedName keys: server_time, and a
 * sections map from a key to a list of GameInfo entries. Each GameInfo bundles a game's times, pay
 * flags, teams, a map of streams, catalog data, and the before and after highlight lists.
 * HighlightVideo adds helpers that test its props string for whole tokens and rewrite its picture
 * URL.
 */
package com.ixraren.tvsports.home.result;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class VipScheduleResult {

    @SerializedName("server_time")
    String serverTime;

    /**
     * The JSON key sections maps onto gamesInfo; each map key groups its own game list, and the
     * getter returns this same map object, not a copy.
     */
    @SerializedName("sections")
    Map<String, List<GameInfo>> gamesInfo;

    public Map<String, List<GameInfo>> getGamesInfo() {
        return gamesInfo;
    }

    public void setGamesInfo(Map<String, List<GameInfo>> gamesInfo) {
        this.gamesInfo = gamesInfo;
    }

    public String getServerTime() {
        return serverTime;
    }


    public static class GameInfo {
        public String title;
        public String type;
        public String afterVideoFlag;
        public String beforeVideoFlag;
        public String requestSecond;
        public String recommendUrl;
        public String recommendFlag;
        public String matchShowStatus;
        public String sdspMatchId;
        public String commentator;
        public String icon;
        public String iconUrl;

        @SerializedName("id")
        public String epgId;

        @SerializedName("start_time")
        public String startTime;
        @SerializedName("end_time")
        public String endTime;
        /**
         * date is read as an int while the other times stay strings, so the response must send a
         * number under this key for the parse to succeed.
         */
        public int date;
        @SerializedName("channel_before")
        public List<HighlightVideo> channelBefore;
        @SerializedName("channel_after")
        public List<HighlightVideo> channelAfter;
        @SerializedName("score")
        public String score;
        @SerializedName("program_pay")
        public String programPay;
        @SerializedName("common_pay")
        public String commonPay;
        @SerializedName("vip_pay")
        public String vipPay;
        public String period;

        public String playTime;

        public Map<String,Catalogs> catalogs;
        @SerializedName("epgcata")
        public Epgcata epgcata;
        public boolean castScreen;

        /**
         * Gson reads the streams object into this map, so each stream key leads to a Stream with
         * its channel id and position.
         */
        @SerializedName("streams")
        public Map<String, Stream> stream;
        public String matchStatus;
        public List<Prop> props;
        public String programShowStatus;
        public String programStatus;
        public String matchTime;

        @SerializedName("guestTeamid")
        public String guestTeamId;
        public String guestTeamlogo;
        public String guestTeamTitle;
        @SerializedName("homeTeamid")
        public String homeTeamId;
        public String homeTeamlogo;
        public String homeTeamTitle;
        public String categoryStr;

        public String roundName;

        public ArrayList<String> sectionIdList;

    }


    public static class Catalogs {

        public String description;
        public String id;
        public String image;
        public String parent_id;
        public String title;
    }

    public static class Epgcata {
        @SerializedName("epgcata_id")
        public String epgCataId;
        @SerializedName("epgcata_title")
        public String epgCataTitle;
    }


    public static class Stream {
        @SerializedName("channel_id")
        public String channelId;
        public String position;

    }

    public static class Prop {
        public String props_typeid;
        public String props_title;
    }

    public static class HighlightVideo {
        public String title;
        @SerializedName("sloturl")
        public String pic;
        @SerializedName("channel_id")
        public String channelId;
        public String props;
        public String icon;
        public String pay;

        /**
         * Finds 1 as a whole token in props using word boundaries, so "1,4" and "4 1" match but
         * "14" or "21" do not; props must be non-null or matcher throws.
         */
        public boolean isFullMatch(){
            Pattern p = Pattern.compile("\\b1\\b");
            return p.matcher(props).find();
        }
        /**
         * Same whole-token test for 4: "1,4" matches, while "40" and "14" do not.
         */
        public boolean isEssenceMatch(){
            Pattern p = Pattern.compile("\\b4\\b");
            return p.matcher(props).find();
        }

        /**
         * Removes every /cp120 segment from the picture URL, so "x/cp120/a.jpg" becomes "x/a.jpg";
         * pic must be non-null.
         */
        public String getPic(){
            return pic.replace("/cp120","");
        }
        /**
         * Swaps each /cp120 segment for /cp308, so "x/cp120/a.jpg" becomes "x/cp308/a.jpg"; a URL
         * without /cp120 comes back unchanged.
         */
        public String getTVPic(){
            return pic.replace("/cp120","/cp308");
        }
    }
}
