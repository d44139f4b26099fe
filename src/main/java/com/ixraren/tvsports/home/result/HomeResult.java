/*
 * Models the home layout response as a tree of inner classes: Data lists navigation pages, each
 * page lists screens, each screen lists blocks and each block lists elements. Every element
 * carries a LinkPackage that gives both a URI form and a package-and-class form of its target. An
 * ActionPara inside it holds the parameters for that action. All leaf values are strings,
 * including indexes, counts, times and flags, so callers convert them where they need numbers.
 */
package com.ixraren.tvsports.home.result;

import java.util.ArrayList;

public class HomeResult {

    public String code;
    public String msg;
    public String success;
    public Data data;

    /**
     * Collects every parameter an element's action may carry in one flat class, from ids and start
     * and end times to URLs and pay flags; any field that is never filled stays null.
     */
    public class ActionPara {
        public String multiple_id;
        public String pptv_competition_id;
        public String end_time;
        public String player_logo;
        public String stage_id;
        public String from_internal;
        public String data_type;
        public String third_pid;
        public String team_logo;
        public String group_id;
        public String start_time;
        public String goods_id_type;
        public String player_name;
        public String bg_url;
        public String play_id;
        public String is_pay;
        public String goods_item_id;
        public String team_name;
        public String corner_block;
        public String station_id;
        public String special_id;
        public String carousel_type;
        public String competition_id;
        public String channelId;
        public String pptv_sports_id;
        public String template_type;
        public String section_id;
        public String carousel_id;
        public String url;
        public String h5;
        public String categoryId;
    }

    /**
     * Holds both a URI form, action_uri with its is_uri string flag, and a component form,
     * package_name with package_class, next to the shared action_para.
     */
    public class LinkPackage {
        public String is_uri;
        public String action_uri;
        public ActionPara action_para;
        public String package_name;
        public String package_class;
    }


    //列表中的元素
    public class ListBlockElement {
        public String live_id;
        public String category_id;
        public String vod_id;
        public String element_id;
        public String content_type;
        public String recommend_h_pic;
        public LinkPackage link_package;
        public String live_supportad;
        public String vt;
        public String element_sub_title;
        public String begin_time;
        public String element_style;
        public String package_name;
        public String recommend_v_pic;
        public String content_id;
        public String corner_marks;
        public String end_time;
        public String element_index;
        public String recommend_pic;
        public String element_title;
    }

    /**
     * block_index and block_sort are strings, so ordering blocks by them numerically needs parsing
     * first; list_block_element holds the block's elements.
     */
    public class ListNavigationBlock {
        public String block_id;
        public String block_sort;
        public String block_name;
        public String block_index;
        public String block_style;
        public ArrayList<ListBlockElement> list_block_element;
    }

    public class ListNavigationScreen {
        public String screen_line_number;
        public String screen_english_name;
        public ArrayList<ListNavigationBlock> list_navigation_block;
        public String screen_index;
        public String block_number;
        public String screen_id;
        public String screen_name;
        public String screen_type;
    }

    public class ListNavigationPage {
        public String page_background_pic_url;
        public String page_english_name;
        public String name_focus_pic_url;
        public String name_normal_pic_url;
        public String page_index;
        public String page_name;
        public String page_template_type;
        public ArrayList<ListNavigationScreen> list_navigation_screen;
        public String page_id;
    }

    public class Data {
        public String bg_image;
        public String template_code;
        public String last_update_time;
        public String description;
        public String template_name;
        public ArrayList<ListNavigationPage> list_navigation_page;
    }
}
