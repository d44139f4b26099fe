/*
 * Models a standings response. Data names a competition and lists Stages, each pairing a
 * StagesInfo (id, name, type and sort key) with a StagesData that holds group_flag and the team
 * Rank rows. Only rank is an int; points, goal counts, match counts and ids stay strings.
 */
package com.ixraren.tvsports.home.result;

import java.util.List;

public class IntegralResult {

    public String code;
    public String msg;
    public String success;
    public Data data;

    public class Rank {
        public String dram_num;
        public String stage_name;
        public String lose_goals_num;
        public String group_id;
        public int rank;
        public String score;
        public String team_name;
        public String lose_num;
        public String group_name;
        public String goals_num;
        public String team_logo;
        public String win_num;
        public String team_id;
        public String stage_id;
        public String match_num;
        public String win_goals_num;
    }

    public class StagesInfo {
        public String sort;
        public String stage_type;
        public String stage_name;
        public String stage_id;
    }

    public class StagesData {
        public List<Rank> ranks;
        public String group_flag;
    }

    public class Stages {
        public StagesInfo stage;
        public StagesData data;
    }

    public class Data {
        public String competition_id;
        public List<Stages> stages;
        public String competition_name;
    }
}
