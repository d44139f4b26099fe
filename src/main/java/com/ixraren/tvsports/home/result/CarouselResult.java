/*
 * Models a carousel response. responseData holds the server's current time as a long, a version
 * string and groups of carousel links. Each link lists Carousel entries whose programs use the
 * library's ProgramModel, and each Carousel names a backup program by id and title.
 */
package com.ixraren.tvsports.home.result;

import com.sn.ott.cinema.model.ProgramModel;

import java.util.List;

public class CarouselResult {
    public String responseCode;
    public String responseMsg;
    public Data responseData;

    public static class Data {
        public Server server;
        public String code;
        public String currentVersion;
        public List<CarouselLink> cataLinkCarousels;
    }

    public static class Server {
        public long currentTime;
    }

    public static class CarouselLink {
        public String id;
        public String title;
        public String rank;
        public List<Carousel> carousels;
    }

    public static class Carousel {
        public String id;
        public String title;
        public int rank;
        public List<ProgramModel> programs;
        public BackUpProgram backupProgram;
    }

    public static class BackUpProgram {
        public String id;
        public String title;
    }
}
