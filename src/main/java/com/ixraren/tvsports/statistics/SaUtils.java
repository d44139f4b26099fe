/*
 * Builds analytics exposure reports for the TV sports screens and sends them through
 * StatisticsTools as EXPOSURE data. Each report method packs its identifiers into a HashMap and
 * serialises it to a JSON string. It then calls reportExposure with a page title, an optional
 * module value, a fixed numeric code and that JSON. reportExposure is the single path to the
 * statistics library: it wraps the page title as "pgtitle=..." and submits the four values as the
 * curl, mdl, exp and vdid fields. fillLinkParams and getPageName are helpers that turn a
 * home-screen link or the current Activity into report fields or a page name.
 */
package com.ixraren.tvsports.statistics;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.ixraren.tvsports.activity.TopicActivity;
import com.ixraren.tvsports.activity.VIPTeamActivity;
import com.ixraren.tvsports.common.TaskRunner;
import com.ixraren.tvsports.common.UserManager;
import com.ixraren.tvsports.common.utils.LogUtils2;
import com.ixraren.tvsports.common.utils.TeamIconCache;
import com.ixraren.tvsports.common.utils.VideoTypeUtils;
import com.ixraren.tvsports.model.DiyActivityBean;
import com.ixraren.tvsports.model.homenew.HomeNavigationScreenItemDetailDataBean;
import com.ixraren.tvsports.model.homenew.HomeNavigationScreenItemLinkActionDataBean;
import com.ixraren.tvsports.model.homenew.holder.HomeKnockoutDataWrapper;
import com.ixraren.tvsports.model.homenew.holder.HomeScheduleDataWrapper;
import com.ixraren.tvsports.model.schedule.GameItem;
import com.ixraren.tvsports.model.schedule.KnockoutItem;
import com.ixraren.tvsports.model.special.ComplexTopicItem;
import com.ixraren.tvsports.model.special.ITopicContentInfo;
import com.ixraren.tvsports.model.toplist.GoalAssistListData;
import com.ixraren.tvsports.model.toplist.ScoreTopListData;
import com.mivaro.ottstatistics.StatisticsTools;
import com.mivaro.ottstatistics.tools.StatisticConstant;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SaUtils {
    /**
     * Tag passed to LogUtils2 by reportExposure; it is public and not final, so any caller can
     * reassign it.
     */
    public static String TAG = "SaUtils";

    /**
     * The four string arguments map to fixed report keys: curl becomes "curl" with a "pgtitle="
     * prefix, model becomes "mdl", upi becomes "exp" and vdid becomes "vdid". Most callers in this
     * class pass an empty model and put their numeric code in upi, so that code ends up under
     * "exp".
     */
    public static void reportExposure(final Context context, final String curl,final String model,final String upi,final String vdid) {
        // Building the map and reporting happen inside the Runnable handed to TaskRunner.execute,
        // so when they run depends on TaskRunner. The parameters are final because the anonymous
        // Runnable captures them.
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {

                // Logs the same four values before they are put in the map, so a log line can be
                // matched against what was sent.
                LogUtils2.log(TAG, " curl=" + curl + " mdl=" + model + " upi=" + upi + " vdid=" + vdid);
                HashMap hashMap = new HashMap();

                // The page title is always sent with the "pgtitle=" prefix; a null curl therefore
                // still produces the string "pgtitle=null".
                hashMap.put("curl", "pgtitle=" + curl);
                hashMap.put("mdl", model);
                hashMap.put("exp", upi);
                hashMap.put("vdid", vdid);
                StatisticsTools.reportData(context, StatisticConstant.DataType.EXPOSURE, hashMap);

            }
        });
    }

    /**
     * The four title fields become a JSON object sent as vdid. The model argument is passed in the
     * upi slot, so it is reported under "exp", and the "mdl" field is left empty.
     */
    public static void reportTitleEvent(final Context context, final String curl, final String model, final String title_id, final String title_name, final String method, final String page) {
        HashMap hashMap = new HashMap();
        hashMap.put("title_id", title_id);
        hashMap.put("title_name", title_name);
        hashMap.put("method", method);
        hashMap.put("page", page);
        reportExposure(context, curl, "", model, new JSONObject(hashMap).toString());
    }

    /**
     * 上报ios连续包月 提示弹窗
     *
     * @param context
     */
    public static void reportIosCancelPopup(final Context context) {
        // A fixed page title and code with empty mdl and vdid; nothing about the user or the popup
        // state is included.
        reportExposure(context, "ios连续包月取消提示弹窗", "", "90000152", "");
    }


    //专题上报
    //mdl
    //专题:90000066
    // 体育综艺:90000048
    // isSports 是否是体育专题
    public static void reportTopicPage(final Context context, final ITopicContentInfo item, final String title, final boolean isSports, final boolean isVip) {
        // The numeric id is turned into a string by concatenating it with an empty string, so the
        // JSON value is text rather than a number.
        HashMap hashMap = new HashMap();
        hashMap.put("play_id", "" + item.getId());
        JSONObject jsonObject = new JSONObject(hashMap);

        // The code is chosen from two flags: sports with VIP gives "90000090", sports without VIP
        // gives "90000048", VIP without sports gives "90000089", and neither gives "90000066". The
        // title prefix depends only on isSports.
        reportExposure(context, (isSports ? "体育综艺详情页-" : "专题页-") + title, "", isSports ? (isVip ? "90000090" : "90000048") : isVip ? "90000089" : "90000066", jsonObject.toString());
    }

    //复合专题
    public static void reportComplexTopicPage(final Context context, final ITopicContentInfo item, final String title, final boolean isSports, final boolean isVip) {
        HashMap hashMap = new HashMap();
        // Unlike reportTopicPage, play_id here comes from the channel id rather than the item's
        // own id.
        hashMap.put("play_id", item.getChannelId());
        JSONObject jsonObject = new JSONObject(hashMap);
        // Same flag table as reportTopicPage for the sports cases. For non-sports pages, VIP
        // chooses "90000151" and the other case "90000150", and the title prefix names the
        // complex-topic page.
        reportExposure(context, (isSports ? "体育综艺详情页-" : "复合专题页-") + title, "", isSports ? (isVip ? "90000090" : "90000048") : isVip ? "90000151" : "90000150", jsonObject.toString());
    }


//    对应mdl 90000149

    /**
     * 复合专题下的子专题
     *
     * @param context
     * @param item
     * @param title
     */
    public static void reportSubTopicPage(final Context context, final ComplexTopicItem.SubTopicItem item, final String title) {
        HashMap hashMap = new HashMap();
        hashMap.put("topic_id", "" + item.getId());
        JSONObject jsonObject = new JSONObject(hashMap);
        // Every sub-topic shares one page prefix and code; only topic_id in the JSON tells
        // sub-topics apart.
        reportExposure(context, "复合专题页-" + title, "", "90000149", jsonObject.toString());
    }

    //列表页 90000046
    public static void reportDiyItemClick(final Context context, final DiyActivityBean.DataBean.ListBlockBlementBean item, final int index) {
        HashMap hashMap = new HashMap();

        // "-1" is sent when the item has no link package or action parameters. When both are
        // present, getSpecial_id is used as is, even if it returns null.
        String  special = "-1";

        if (item.getLink_package()!=null&&item.getLink_package().getAction_para()!=null){
             special = item.getLink_package().getAction_para().getSpecial_id();
        }

        // The list is treated as six items per row with a 1-based index. For index 8: row = 1 +
        // 7/6 = 2 and column = 1 + 7%6 = 2. Index 0 gives row 1 and column 0, because Java integer
        // division and remainder truncate toward zero (-1/6 = 0, -1%6 = -1).
        int  reverce=6;
        int row =1+(index-1)/reverce;
        int column =1+(index-1)%reverce;
        hashMap.put("row",""+row);
        hashMap.put("column",""+column);
        hashMap.put("special_id", special);
        JSONObject jsonObject = new JSONObject(hashMap);

        reportExposure(context,"体育综艺列表页","","90000046",jsonObject.toString());
    }

    //赛事数据页

    /**
     * @param context
     * @param type
     * @param title
     * @param data
     */
    public static void reportPlayerDataPage(final Context context, int type, final String title, final GoalAssistListData.PlayerData data) {
        HashMap hashMap = new HashMap();
        hashMap.put("player_id", "" + data.player_id);
        JSONObject jsonObject = new JSONObject(hashMap);

        // The page title embeds the numeric type between dashes. For example, type 3 and title
        // "goals" give "赛事数据页-3-goals". The player id is sent as a string.
        reportExposure(context, "赛事数据页-" + type + "-" + title, "", "90000044", jsonObject.toString());
    }

    public static void reportRankPage(final Context context, int type, final String title, boolean isMatch, final ScoreTopListData.StagesData.RanksData.RankBean rankBean) {
        HashMap hashMap = new HashMap();

        // For a match rank only match_id is sent. Otherwise team_id is always sent, and group_id
        // is added only when it is non-zero.
        if (isMatch) {

            hashMap.put("match_id", rankBean.match_id + "");
        } else {
            if (rankBean.group_id == 0) {
                hashMap.put("team_id", "" + rankBean.team_id);
            } else {
                hashMap.put("team_id", "" + rankBean.team_id);
                hashMap.put("group_id", rankBean.group_id + "");
            }
        }

        JSONObject jsonObject = new JSONObject(hashMap);
        // The code follows the same split: "90000080" for a match, "90000042" for a team without a
        // group, and "90000079" for a team inside a group.
        reportExposure(context, "赛事数据页-" + type + "-" + title, "", isMatch ? "90000080" : (rankBean.group_id == 0 ? "90000042" : "90000079"), jsonObject.toString());

    }

    //比赛详情页 90000051
    public static void reportMatchDetailPage(final Context context, final int type, final String contentId, Map<String, String> params) {
        String title = "";
        // Types 1 to 5 select a tab title; any other value leaves the title empty. The title is
        // later passed in the model slot, so it is reported under "mdl".
        switch (type) {
            case 1:
                title = "赛事预告";
                break;
            case 2:
                title = "本场报道";
                break;
            case 3:
                title = "热门推荐";
                break;
            case 4:
                title = "全部赛事";
                break;
            case 5:
                title = "解说选择";
                break;
        }
        HashMap hashMap = new HashMap();
        hashMap.put("content_id", contentId);
        JSONObject jsonObject = new JSONObject(hashMap);
        String program_category = "";
        String program_period = "";
        // Without params, the category and period stay empty, so the page title becomes "比赛详情页--".
        // With params, video_type is parsed and turned into a display name by VideoTypeUtils, and
        // section_id supplies the period.
        if (params != null) {
            String video = params.get("video_type");
            program_category = VideoTypeUtils.getVideoTypeName(VideoTypeUtils.parseVideoType(video));
            program_period = params.get("section_id");
        }
        reportExposure(context, "比赛详情页-" + program_category + "-" + program_period, title, "90000051", jsonObject.toString());


    }

    // 对应mdl 90000091
    public static void reportMatchDetailPlay(final Context context, final String program_category, final String program_period, final String scene) {
        HashMap hashMap = new HashMap();
        hashMap.put("play_id", scene);
        JSONObject jsonObject = new JSONObject(hashMap);

        // The scene argument is sent under the play_id key. The page title is assembled from the
        // same category and period parts that reportMatchDetailPage uses.
        reportExposure(context, "比赛详情页-" + program_category + "-" + program_period, "", "90000091", jsonObject.toString());
    }

    //赛事赛程页 90000033 已结束 90000034 进行中 90000035 未开始  根据当前时间判断
    public static void reportScheduleItem(final Context context, final GameItem gameItem, final String title, boolean isSpecial) {

        String mdl = "";

        // An explicit status wins over the times: "0" selects the not-started code, "1" the
        // in-progress code, and any other non-empty value the finished code. isSpecial switches
        // each case to the 901xx variant.
        String matchStatus = gameItem.matchStatus;

        if ("0".equals(matchStatus)) {
            mdl = isSpecial ? "90000104" : "90000035";
        } else if ("1".equals(matchStatus)) {
            mdl = isSpecial ? "90000103" : "90000034";
        } else if (!TextUtils.isEmpty(matchStatus)) {
            mdl = isSpecial ? "90000102" : "90000033";
        } else {
            // With no status, the times are compared to TeamIconCache.getCurrentTime(). For
            // example, if startTime is 2000 and now is 1500, the game is reported as not started;
            // if endTime is 1000 and now is 1500, it is finished. If both times are 0, no branch
            // matches and mdl stays empty.
            long now = TeamIconCache.getCurrentTime();
            if (gameItem.startTime != 0 && gameItem.startTime > now) {
                mdl = isSpecial ? "90000104" : "90000035";
            } else if (gameItem.endTime != 0 && now > gameItem.endTime) {
                mdl = isSpecial ? "90000102" : "90000033";
            } else if (gameItem.endTime != 0 && gameItem.startTime != 0) {
                mdl = isSpecial ? "90000103" : "90000034";
            }
        }

        HashMap hashMap = new HashMap();
        // section_id is included only for the special all-schedule page; the per-competition page
        // sends match_id alone.
        if (isSpecial) {
            hashMap.put("section_id", gameItem.sectionId);
        }

        // An empty or null sdspMatchId is reported as "-1" so the key is always present.
        hashMap.put("match_id", TextUtils.isEmpty(gameItem.sdspMatchId) ? "-1" : gameItem.sdspMatchId);
        JSONObject jsonObject = new JSONObject(hashMap);

        reportExposure(context, (isSpecial ? "全部赛程页" : "赛事赛程页-" + title), "", mdl, jsonObject.toString());
    }

    //赛事列表页  所有赛事 90000016
    public static void reportCompetitionList(final Context context, final String chidId, final int index) {
        HashMap hashMap = new HashMap();
        // Same six-per-row layout as reportDiyItemClick: index 7 gives row 2 and column 1.
        int reverse = 6;
        int row = 1 + (index - 1) / reverse;
        int column = 1 + (index - 1) % reverse;

        hashMap.put("pptv_competition_id", chidId);
        hashMap.put("row", "" + row);
        hashMap.put("column", "" + column);
        JSONObject jsonObject = new JSONObject(hashMap);
        reportExposure(context, "赛事列表页", "", "90000016", jsonObject.toString());
    }

    /**
     * 淘汰赛状态上报
     */
    public static void reportKnockoutItem(final Context context, final KnockoutItem knockoutItem, HomeKnockoutDataWrapper knockoutDataWrapper) {
        HashMap<String, String> hashMap = new HashMap<>();
        // The link parameters of the wrapper's first detail bean are filled in first. block_id and
        // match_id are put afterwards, so they override any link parameter with the same key.
        SaUtils.fillLinkParams(knockoutDataWrapper.getDetailBean(0), hashMap);
        hashMap.put("block_id", knockoutDataWrapper.getData().getBlock_id());
        hashMap.put("match_id", knockoutItem.getMatch_id());
        JSONObject jsonObject = new JSONObject(hashMap);
        // Unlike the fixed-title reports, the title, module and code come from the wrapper, and
        // the screen name is reported as "mdl".
        SaUtils.reportExposure(context, knockoutDataWrapper.getCurl(), knockoutDataWrapper.getScreenName(), knockoutDataWrapper.getUpi(), jsonObject.toString());
    }

    /**
     * 赛程状态上报
     */
    public static void reportScheduleBlockItem(final Context context, final GameItem gameItem, HomeScheduleDataWrapper scheduleDataWrapper) {
        HashMap hashMap = new HashMap();
        hashMap.put("block_id", scheduleDataWrapper.getData().getBlock_id());
        hashMap.put("section_id", gameItem.sectionId);

        // Same "-1" fallback for a missing match id as reportScheduleItem. Here section_id is
        // always sent, alongside the block id from the wrapper.
        hashMap.put("match_id", TextUtils.isEmpty(gameItem.sdspMatchId) ? "-1" : gameItem.sdspMatchId);
        JSONObject jsonObject = new JSONObject(hashMap);
        reportExposure(context, scheduleDataWrapper.getCurl(), scheduleDataWrapper.getScreenName(), scheduleDataWrapper.getUpi(), jsonObject.toString());
    }

    /**
     * 购买付费赛事页
     *
     * @param context
     * @param type
     * @param productId
     */
    public static void reportVipPurchase(final Context context, final int type, final int productId) {
        HashMap hashMap = new HashMap();
        hashMap.put("product_id", productId + "");
        JSONObject jsonObject = new JSONObject(hashMap);
        String mdl = "";
        // Only types -2 to 2 have a code. Any other type reports an empty code but still sends the
        // product id.
        switch (type) {
            case -2:
                mdl = "90000096";
                break;
            case -1:
                mdl = "90000088";
                break;
            case 0:
                mdl = "90000085";
                break;
            case 1:
                mdl = "90000086";
                break;
            case 2:
                mdl = "90000087";
                break;
        }
        reportExposure(context, "会员购买-购买付费赛事页", "", mdl, jsonObject.toString());
    }

    /**
     * @param context
     * @param title    页面标题第一段
     * @param subTitle 页面标题第二段
     * @param mdl      mdl
     * @param playId   play_id
     */
    public static void reportTeamPlayerPage(final Context context, final String title, final String subTitle, final String mdl, final String playId) {
        HashMap hashMap = new HashMap();
        hashMap.put("play_id", playId);
        JSONObject jsonObject = new JSONObject(hashMap);

        reportExposure(context, "球队球员详情页-" + title + "-" + subTitle, "", mdl, jsonObject.toString());

    }

    /**
     * @param context
     * @param from         来源
     * @param campaign     goods类型
     * @param packageid    packageid
     * @param goodsno      货期编号
     * @param goodsSubType gsq dp
     */
    public static void reportVipGoodsPage(final Context context, final String from, final String campaign, final String packageid, final String goodsno, final String goodsSubType) {
        String gsq = "F";
        String dp = "F";
        // goodsSubType "3" sets gsq to "T" and "2" sets dp to "T". Any other value, including
        // null, leaves both as "F", so at most one flag is ever "T".
        if ("3".equalsIgnoreCase(goodsSubType)) {
            gsq = "T";
        }
        if ("2".equalsIgnoreCase(goodsSubType)) {
            dp = "T";
        }
        HashMap hashMap = new HashMap();
        hashMap.put("packageid", packageid);
        hashMap.put("goodsno", goodsno);
        hashMap.put("gsq", gsq);
        hashMap.put("dp", dp);

        JSONObject jsonObject = new JSONObject(hashMap);
        // The activity-page code is used when the campaign is "one_goods" or the caller came from
        // "from_h5"; every other case reports as the list page. Both titles append the readable
        // goods type from goodsTypeName.
        if ("one_goods".equalsIgnoreCase(campaign) || "from_h5".equalsIgnoreCase(from)) {
            reportExposure(context, "会员购买活动页-" + goodsTypeName(campaign), "", "90000109", jsonObject.toString());
        } else {
            reportExposure(context, "会员购买列表页-" + goodsTypeName(campaign), "", "90000107", jsonObject.toString());
        }
    }

    /**
     * @param context
     * @param campaign     goods类型
     * @param packageid    packageid
     * @param goodsno      货期编号
     * @param goodsSubType gsq dp
     */
    public static void reportVipGoods(Context context, String campaign, String packageid, String goodsno, String goodsSubType) {
        // Passes an empty source, so only a campaign of "one_goods" selects the activity-page
        // code.
        reportVipGoodsPage(context, "", campaign, packageid, goodsno, goodsSubType);

    }


    //        vip价格分类
    public static void reportVipListType(final Context context, final String from, final String goodsType, final String type) {
        HashMap hashMap = new HashMap();
        hashMap.put("type", type);
        JSONObject jsonObject = new JSONObject(hashMap);
        // Same page split as reportVipGoodsPage, with the price-type codes "90000110" and
        // "90000108" and only the type value in the JSON.
        if ("one_goods".equalsIgnoreCase(goodsType) || "from_h5".equalsIgnoreCase(from)) {
            reportExposure(context, "会员购买活动页-" + goodsTypeName(goodsType), "", "90000110", jsonObject.toString());
        } else {
            reportExposure(context, "会员购买列表页-" + goodsTypeName(goodsType), "", "90000108", jsonObject.toString());
        }
    }

    /**
     * goodstype转换
     *
     * @param goodsType goods类型
     */
    private static String goodsTypeName(String goodsType) {
        // Known goods types are replaced by a Chinese label, and both user-defined variants share
        // one label. Unknown types are returned unchanged, so new types still appear readably in
        // titles.
        String goodsName = goodsType;
        switch (goodsType) {
            case "package_and_goods":
                goodsName = "包集合类型";
                break;
            case "one_package":
                goodsName = "一个包id类型";
                break;
            case "total_match_package":
                goodsName = "全部赛事畅享会员类型";
                break;
            case "total_team_package":
                goodsName = "全部球队死忠会员类型";
                break;
            case "single_team_package":
                goodsName = "单个赛事球队包类型";
                break;
            case "recommend_goods":
                goodsName = "推荐商品类型";
                break;
            case "one_goods":
                goodsName = "一个商品类型";
                break;
            case "user_defined":
            case "user_defined_activity":
                goodsName = "自定义类型";
                break;
        }
        return goodsName;
    }

    public static void reportPlayFree(final Context context, final String id, String isFree) {
        HashMap hashMap = new HashMap();
        hashMap.put("play_id", id);
        hashMap.put("isfree", isFree);
        JSONObject jsonObject = new JSONObject(hashMap);
        // The page title is the literal "-1" with no page name, and both identifiers are passed
        // through as given.
        reportExposure(context, "-1", "", "90000117", jsonObject.toString());
    }


    /**
     * 解析门神 链接填充 参数 比如 播放的播放id 专题id之类
     */
    public static void fillLinkParams(HomeNavigationScreenItemDetailDataBean dataBean, HashMap<String, String> categoryMap) {
        // Works only by adding entries to categoryMap; nothing is returned, and null input leaves
        // the map untouched.
        if (dataBean == null || categoryMap == null) {
            return;
        }
        HomeNavigationScreenItemLinkActionDataBean linkActionData = dataBean.getLink_package();
        if (linkActionData != null) {
            String action_uri = linkActionData.getAction_uri();
            HomeNavigationScreenItemLinkActionDataBean.ActionParaBean actionParaBean = linkActionData.getAction_para();
            // The host of the action URI selects which action parameters are copied. A URI without
            // a host adds nothing.
            Uri uri = Uri.parse(action_uri);
            String host = "";

            if (uri != null) {
                host = uri.getHost();
            }

            if (!TextUtils.isEmpty(host)) {
                switch (host) {
                    case "tvsports_competition_outin":
                        if (actionParaBean != null) {
                            categoryMap.put("pptv_sports_id", actionParaBean.getPptv_sports_id());
                        }

                        break;

                    case "tvsports_detail":
                        if (actionParaBean != null) {
                            categoryMap.put("section_id", actionParaBean.getSection_id());
                        }

                        break;

                    // Both topic hosts prefer multiple_id when it is non-empty and otherwise send
                    // special_id, so at most one of the two keys is added.
                    case "tvsports_special"://专题
                    case "tvsports_topic":
                        if (actionParaBean != null) {
                            if (!TextUtils.isEmpty(actionParaBean.getMultiple_id())) {
                                categoryMap.put("multiple_id", actionParaBean.getMultiple_id());
                            } else {
                                categoryMap.put("special_id", actionParaBean.getSpecial_id());
                            }
                        }
                        break;

                    case "tvsports_play_vod":
                        if (actionParaBean != null) {
                            categoryMap.put("play_id", actionParaBean.getPlay_id());
                        }

                        break;

                    case "tvsports_play_live":
                        if (actionParaBean != null) {
                            categoryMap.put("play_id", actionParaBean.getPlay_id());
                        }

                        break;


                    case "tvsports_carousel":
                        if (actionParaBean != null) {
                            categoryMap.put("carousel_id", actionParaBean.getCarousel_id());
                        }

                        break;

                    case "tvsports_carousel_single":
                        if (actionParaBean != null) {
                            categoryMap.put("carousel_id", actionParaBean.getCarousel_id());
                        }

                        break;

                    case "tvsports_competition_schedule"://赛程
                        if (actionParaBean != null) {
                            categoryMap.put("pptv_sports_id", actionParaBean.getPptv_sports_id());
                        }

                        break;

                    case "tvsports_all_competition":
                        //do nothing
                        break;

                    case "tvsports_competition_detail":
                        if (actionParaBean != null) {
                            categoryMap.put("pptv_competition_id", actionParaBean.getPptv_competition_id());
                        }

                        break;

                    case "tvsports_competition_data"://赛事数据页
                        // Content type "657" sends only competition_id, "656" adds group_id, and
                        // every other content type adds data_type instead.
                        if ("657".equals(dataBean.getContent_type())) {
                            if (actionParaBean != null) {
                                categoryMap.put("competition_id", actionParaBean.getCompetition_id());
                            }

                        } else if ("656".equals(dataBean.getContent_type())) {
                            if (actionParaBean != null) {
                                categoryMap.put("competition_id", actionParaBean.getCompetition_id());
                                categoryMap.put("group_id", actionParaBean.getGroup_id());
                            }

                        } else {
                            if (actionParaBean != null) {
                                categoryMap.put("competition_id", actionParaBean.getCompetition_id());
                                categoryMap.put("data_type", actionParaBean.getData_type());
                            }
                        }

                        break;

                    case "tvsports_login":
                        if (!UserManager.getInstance().isLogin()) {
                        }

                        break;

                    case "tvsports_team_player_detail":
                        // Data type "1" marks a team and uses the team name. Any other value is
                        // treated as a player and uses the player name.
                        if (actionParaBean != null && "1".equals(actionParaBean.getData_type())) {
                            categoryMap.put("teamplayer_type", "球队");
                            categoryMap.put("teamplayer_name", actionParaBean.getTeam_name());
                        } else {
                            categoryMap.put("teamplayer_type", "球员");
                            categoryMap.put("teamplayer_name", actionParaBean.getPlayer_name());
                        }

                        break;

                    case "tvsports_subscribe":
                        //去预约管理页

                        break;

                    case "tvsports_game_schedule":
                        break;

                    // The goods item id is stored under the key "packagedid", together with its id
                    // type.
                    case "tvsports_goods_pay"://商品ID或者商品包ID
                        if (actionParaBean != null) {
                            categoryMap.put("packagedid", actionParaBean.getGoods_item_id());
                            categoryMap.put("goods_id_type", actionParaBean.getGoods_id_type());
                        }
                        break;

                    case "tvsports_web":
                        if (actionParaBean != null) {
                            String h5 = actionParaBean.getH5();

                            // The campaign is copied only when "campaign=" appears after the first
                            // character, and the copy runs to the end of the string. For example,
                            // "page?campaign=abc&x=1" yields "abc&x=1", because the 9 skips
                            // exactly the length of "campaign=".
                            if (!TextUtils.isEmpty(h5) && h5.indexOf("campaign=") > 0) {
                                categoryMap.put("campaign", h5.substring(h5.indexOf("campaign=") + 9));
                            }
                        }

                        break;

                    default:
                        break;
                }
            }
        }
    }


    /**
     * 获取activity页面name 统计业务使用
     *
     * @param activity
     * @return
     */
    public static String getPageName(Activity activity) {
        // The match is on the Activity's simple class name, so same-named classes in different
        // packages map alike. A null activity or an unknown name yields "-1".
        String pageName = "";
        if (activity != null) {
            pageName = activity.getClass().getSimpleName();
        }
        if (!TextUtils.isEmpty(pageName)) {
            switch (pageName) {
                case "HomeActivity":
                    pageName = "首页";
                    break;
                case "DiyActivity":
                    pageName = "体育综艺列表页";
                    break;
                case "TopicActivity":
                    // TopicActivity splits into the sports-variety detail page or the topic page
                    // depending on its own isSportsTopic flag.
                    pageName = ((TopicActivity) activity).isSportsTopic() ? "体育综艺详情页" : "专题页";
                    break;
                case "SpecialActivity":
                    pageName = "专题页";
                    break;
                case "TeamAndPlayerActivity":
                    pageName = "球队球员详情页";
                    break;
                case "AllCompetitionActivity":
                    pageName = "赛事列表页";
                    break;
                case "CompetitionDetailActivity":
                    pageName = "赛事详情页";
                    break;
                case "CompetitionTopListActivity":
                    pageName = "赛事数据页";
                    break;
                case "ScheduleAllActivity":
                    pageName = "全部赛程页";
                    break;
                case "ScheduleSpecificActivity":
                case "ScheduleSeasonActivity":
                    pageName = "赛事赛程页";
                    break;
                case "DetailActivity":
                    pageName = "比赛详情页";
                    break;
                case "CarouselActivity":
                    pageName = "轮播频道页";
                    break;
                case "PlayerActivity":
                    pageName = "全屏播放页";
                    break;
                case "UserCenterActivity":

                    // The case-insensitive comparison of getLocalClassName against the full class
                    // name decides between the settings page and the personal center page.
                    pageName = activity.getLocalClassName().equalsIgnoreCase("com.ixraren.tvsports.activity.UserCenterActivity") ? "设置页" : "个人中心页";
                    break;
                case "SubscribeListActivity":
                    pageName = "预约管理页";
                    break;
                case "PurchaseRecordsActivity":
                    pageName = "订购记录页";
                    break;
                case "UserDetailActivity":
                    pageName = "用户详细信息页";
                    break;
                case "LoginActivity":
                    pageName = "登录页";
                    break;
                case "VIPValidityActivity":
                    pageName = "会员购买-会员时长选择页";
                    break;
                case "VIPTeamActivity":
                    // VIPTeamActivity supplies its own page name instead of using a fixed label,
                    // so the result depends on that activity's state.
                    VIPTeamActivity vipTeamActivity = (VIPTeamActivity) activity;
                    pageName = vipTeamActivity.getPageName();
                    break;
                case "VIPBuyActivity":
                    pageName = "会员购买主页";
                    break;
                default:
                    pageName = "-1";
            }
        } else {
            pageName = "-1";
        }
        return pageName;
    }

}
