/*
 * Gson target for the carousel service reply: responseData holds the server time and a list of
 * link groups. Each group holds channels, and each channel holds its ProgramModel list and a
 * backup program.
 */
package com.sn.ott.cinema.result;

import com.sn.ott.cinema.model.ProgramModel;

import java.util.List;

public class CarouselResult {
    public String responseCode;
    public String responseMsg;
    public Data responseData;

    public static class Data {
        public Server server;
        public String currentVersion; //线上版本
        public String code;
        public List<CarouselLink> cataLinkCarousels;
    }

    public static class CarouselLink {
        public String id;
        public List<Channel> carousels;
        public String rank;
        public String title;
    }

    public static class Channel {
        public BackUpProgram backupProgram;
        public String id;
        public List<ProgramModel> programs;
        /**
         * Channel rank is an int while CarouselLink rank is a String; Gson maps each by its
         * declared type.
         */
        public int rank;
        public String title;
    }

    public static class BackUpProgram {
        public String id;
        public String title;
    }

    public static class Server {
        public long currentTime;
    }
}
