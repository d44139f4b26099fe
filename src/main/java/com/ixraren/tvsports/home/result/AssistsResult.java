/*
 * Holds an assists leaderboard response: the status strings code, msg and success, plus a Data
 * wrapper whose list gives one Rank per player with an int rank, player and team details, and the
 * assist count as text.
 */
package com.ixraren.tvsports.home.result;

import java.util.ArrayList;

public class AssistsResult {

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
        public String player_logo;
        public String player_name;
        public String team_id;
        public String team_logo;
        public String team_name;
        public String assists_num;
    }
}
