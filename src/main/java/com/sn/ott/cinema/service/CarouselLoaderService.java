/*
 * Fetches the carousel layout for the current product line asynchronously and stores its
 * categories and programs locally when they differ from what is already stored. loadCarouselData
 * builds the URL from LocalConfig and enqueues an OkHttp call. On a response it parses the body
 * into CarouselResult, splits it through CategoryModel.from into categories and programs, and
 * passes each list to its update method. Each update reads the stored rows, compares them by size
 * and then position by position with equals, and on any difference replaces the whole table.
 * Failures are only logged; nothing is reported to the caller.
 */
package com.sn.ott.cinema.service;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.Gson;
import com.sn.ott.cinema.Cinema;
import com.sn.ott.cinema.LocalConfig;
import com.sn.ott.cinema.RemoteConfig;
import com.sn.ott.cinema.db.CategoryDatabase;
import com.sn.ott.cinema.db.ProgramDatabase;
import com.sn.ott.cinema.model.CategoryModel;
import com.sn.ott.cinema.model.ProgramModel;
import com.sn.ott.cinema.result.CarouselResult;
import com.sn.ott.cinema.utils.CinemaLog;
import com.sn.ott.cinema.utils.It;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class CarouselLoaderService {
    public static final String LOADER_ID = "com.cinema.CarouselLoaderService";
    public static final int COMPETITION_CAROUSEL = 1;
    private static String TAG = CarouselLoaderService.class.getSimpleName();

    public static void load(Context context) {
        loadCarouselData();
    }

    private static void loadCarouselData() {
        CinemaLog.e(TAG, "loadCarouselData...");
        LocalConfig localConfig = Cinema.getLocalConfig();
        // Environment 1 selects product line "1"; every other value selects "72".
        String productLineId = (localConfig.environment == 1) ? "1" : "72";
        // The channel value is sent both as a query parameter here and as the ssgw-channel header
        // below.
        String url = RemoteConfig.PP_HOST + "CarouselService/findByProductLine?productLineId="
                + productLineId + "&version=1&ssgw-channel=ott.carousel" + "&version_num="
                + localConfig.appVersion + "&Channel_num=" + localConfig.channelId;
        CinemaLog.e(TAG, "loadCarouselData..." + url);
        new OkHttpClient()
                .newCall(
                        new Request.Builder()
                                .url(url)
                                .addHeader("ssgw-channel", "ott.carousel")
                                .build())
                .enqueue(
                        new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                CinemaLog.e(
                                        TAG, "loadCarouselData fail:" + e.getMessage());
                            }

                            @Override
                            public void onResponse(Call call, Response response) {
                                try {
                                    String jsonStr = response.body().string();
                                    CarouselResult result = new Gson().fromJson(jsonStr, CarouselResult.class);
                                    CinemaLog.e(
                                            TAG,
                                            "loadCarouselData result:"
                                                    + result.responseCode
                                                    + " "
                                                    + result.responseMsg);
                                    saveData(result);
                                } catch (Exception e) {
                                    ThrowableExtension.printStackTrace(e);
                                }
                            }
                        });
    }

    /**
     * A null reply or missing responseData leaves both databases untouched.
     */
    private static void saveData(CarouselResult data) {
        if (data != null && data.responseData != null) {
            Pair<List<CategoryModel>, List<ProgramModel>> tuple = CategoryModel.from(data);
            if (tuple != null) {
                updateCategoryModel(tuple.first);
                updateProgramModel(tuple.second);
            }
        }
    }

    /**
     * Example: 3 stored rows and 4 new ones means replace; 3 and 3 with only the second row
     * unequal also means replace. Because the comparison is by position, the same rows in a new
     * order count as a change.
     */
    private static void updateCategoryModel(List<CategoryModel> categories) {
        if (It.isNotEmpty(categories)) {
            boolean update = false;
            CategoryDatabase categoryDatabase = new CategoryDatabase(Cinema.getContext());
            List<CategoryModel> oldCategories = categoryDatabase.queryAll();
            if (oldCategories.size() == categories.size()) {
                for (int i = 0; i < oldCategories.size(); i++) {
                    if (!oldCategories.get(i).equals(categories.get(i))) {
                        update = true;
                        break;
                    }
                }
            } else {
                update = true;
            }
            if (update) { // 更新
                Log.e(TAG, "loadCarouselData category update");
                // The table is cleared and refilled rather than merged, so the stored set always
                // mirrors the latest reply.
                categoryDatabase.deleteAll(false);
                categoryDatabase.bulkInsert(categories);
            }
        }
    }

    /**
     * Same rule as for categories: size first, then equals at each position, with a full replace
     * on any difference.
     */
    private static void updateProgramModel(List<ProgramModel> programs) {
        if (It.isNotEmpty(programs)) {
            boolean update = false;
            ProgramDatabase programDatabase = new ProgramDatabase(Cinema.getContext());
            List<ProgramModel> oldPrograms = programDatabase.queryAll();
            if (oldPrograms.size() == programs.size()) {
                for (int i = 0; i < oldPrograms.size(); i++) {
                    if (!oldPrograms.get(i).equals(programs.get(i))) {
                        update = true;
                        break;
                    }
                }
            } else {
                update = true;
            }
            if (update) { // 更新
                Log.e(TAG, "loadCarouselData program update");
                programDatabase.deleteAll(false);
                programDatabase.bulkInsert(programs);
            }
        }
    }
}
