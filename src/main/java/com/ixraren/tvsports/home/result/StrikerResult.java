/*
 * Holds a top scorers leaderboard response: status strings plus a Data list of Rank rows, each
 * with an int rank, player and team details, and total_num as text.
 */
package com.ixraren.tvsports.home.result;

import java.util.ArrayList;

public class StrikerResult {

    public String code;
    public String msg;
    public String success;
    public Data data;

    public class Data {
        public ArrayList<Rank> list;
    }

    public class Rank {
        public int rank;
        public String player_id;
        public String total_num;
        public String player_logo;
        public String player_name;
        public String team_name;
        public String team_logo;
        public String team_id;
    }
}
