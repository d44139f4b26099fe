/*
 * Fills TeamIconCache with team names and icon URLs, off the calling thread through TaskRunner. A
 * TeamIcons record stored in AppDatabase is used if one exists, and then the network is not
 * contacted at all. Otherwise the team list is requested, turned into a name-to-TeamInfo map,
 * saved to the database and then put in the cache.
 */
package com.ixraren.tvsports.loader;

import android.content.Context;
import android.text.TextUtils;

import com.ixraren.tvsports.common.CommonApplication;
import com.ixraren.tvsports.common.TaskRunner;
import com.ixraren.tvsports.common.utils.LogUtils2;
import com.ixraren.tvsports.common.utils.TeamIconCache;
import com.ixraren.tvsports.db.AppDatabase;
import com.ixraren.tvsports.model.TeamIconBean;
import com.ixraren.tvsports.model.TeamIcons;
import com.ixraren.tvsports.model.TeamInfo;
import com.ixraren.tvsports.sender.AccountSender;
import com.ixraren.tvsports.sender.ApiCallback;
import com.ixraren.tvsports.sender.ErrorResponseModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 加载球队图标的类
 */
public class TeamIconLoader {

    private static String tag = TeamIconLoader.class.getSimpleName();

    //加载球队图标的Name和IconUrl
    public static final void preloadTeamIcons(Context context) {
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                fetchTeamIcons();
            }
        });
    }

    // 获取数据库中缓存的球队图标数据
    private static <T> T queryCachedIcons(Class<T> table) {
        // Reads the single stored record of the given type; a null return means nothing has been
        // cached yet.
        return new AppDatabase(CommonApplication.mContext).query(table);
    }

    //  获取所有球队的图标信息JSON数据
    private static void fetchTeamIcons() {
        // Once a record exists, every later preload returns it, so fresh server data arrives only
        // when nothing is stored.
        TeamIcons teamIcons = queryCachedIcons(TeamIcons.class);
        if (teamIcons != null) {
            TeamIconCache.update(teamIcons);
        } else {
            AccountSender.getInstance().sendGetTeams(new ApiCallback() {
                @Override
                public void onSuccess(Object ret) {
                    cacheTeamIcons((ArrayList<TeamIconBean>) ret);
                }

                @Override
                public void onFail(ErrorResponseModel error) {
                    LogUtils2.log("TAG_LOAD_DATA", "getAllTeamIcons onFail");
                }

                /**
                 * 监听teamicons的data信息，将球队名称和图标链接封装在TeamIcons.class中，然后将数据加到数据库中，更新图标缓存
                 *
                 * @param result 所有球队的数据
                 */
                public void cacheTeamIcons(ArrayList<TeamIconBean> result) {
                    if (result != null) {
                        LogUtils2.log("TAG_LOAD_DATA", "getAllTeamIcons result != null");
                        TeamIcons teamIcons = new TeamIcons();
                        Map<String, TeamInfo> teamiconsMap = new HashMap<>();
                        // Teams are keyed by name, so a repeated name keeps only the last bean's
                        // entry.
                        for (TeamIconBean bean : result) {
                            // pc_icon is preferred, and icon is used only when pc_icon is null or
                            // empty.
                            teamiconsMap.put(bean.getName(), new TeamInfo(bean.getName(), TextUtils.isEmpty(bean.getPc_icon()) ? bean.getIcon() : bean.getPc_icon()));
                        }
                        teamIcons.setTeamicons(teamiconsMap);
                        // 将最新的球队数据保存到数据库中
                        new AppDatabase(CommonApplication.mContext).save(teamIcons);
                        // 将最新的球队信息保存到缓存中
                        TeamIconCache.update(teamIcons);
                    }
                }
            });
        }
    }
}
