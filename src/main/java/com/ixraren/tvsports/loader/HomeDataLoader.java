/*
 * Fetches home-page data from the server, turns it into category and block records, stores them in
 * the databases, and announces the result with a local broadcast. refreshHomeData first checks
 * whether categories are cached, then asks the server for the last update time and reloads the
 * full data only when that time differs from the stored one. Reloading runs parseHomeJson, then
 * saveHomeResult, which flattens the screens of each category into one ordered block list.
 * organizeBlocks then folds some runs of style 17 and style 15 blocks into their first block and
 * fills the static blockCache. saveLoadedData writes blocks and categories and finally broadcasts
 * code "2", while failures broadcast code "1". A separate static entry point fetches the
 * recommended image URL into VideoVH.
 */
package com.ixraren.tvsports.loader;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.ixraren.tvsports.activity.CompetitionDetailActivityNew;
import com.ixraren.tvsports.activity.home.HomeDataSPFactory;
import com.ixraren.tvsports.common.CommonApplication;
import com.ixraren.tvsports.common.TaskRunner;
import com.ixraren.tvsports.common.utils.ActivityUtil;
import com.ixraren.tvsports.common.utils.DeviceUtils;
import com.ixraren.tvsports.common.utils.LogUtils2;
import com.ixraren.tvsports.config.AppConfig;
import com.ixraren.tvsports.db.BlockDatabase;
import com.ixraren.tvsports.db.CategoryDatabase;
import com.ixraren.tvsports.home.holder.VideoVH;
import com.ixraren.tvsports.home.model.BlockModel;
import com.ixraren.tvsports.home.model.CategoryModel;
import com.ixraren.tvsports.home.result.HomeResult;
import com.ixraren.tvsports.model.CommonImageResultBean;
import com.ixraren.tvsports.model.homenew.HomeDataCheckUpdateDataBean;
import com.ixraren.tvsports.sender.AccountSender;
import com.ixraren.tvsports.sender.ApiCallback;
import com.ixraren.tvsports.sender.ErrorResponseModel;
import com.sn.ott.support.utils.It;
import com.sn.ott.support.utils.They;

import java.util.ArrayList;
import java.util.List;

/**
 * 加载首页数据的类
 */
public class HomeDataLoader {

    private static String tag = HomeDataLoader.class.getSimpleName();
    /**
     * Running index given to blocks and to screen headers after the first screen. It is reset for
     * each category, so indices are sequential within one category.
     */
    private int blockIndex = 0;

    /**
     * Set by checkCategoryCache; checkHomeUpdate's failure paths read it to decide whether a full
     * load is still needed.
     */
    public boolean hasCategories;

    // 缓存所有区块数据
    public static ArrayMap<String, List<BlockModel>> blockCache = new ArrayMap<>();

    /**
     * 获取首页推荐图片
     */
    public static final void startRecommendLoad(Context context) {
        // Each entry point makes a fresh loader, so instance state such as blockIndex and
        // hasCategories is never shared between calls.
        HomeDataLoader loader = new HomeDataLoader();
        loader.fetchRecommendImage();
    }

    public static final void startBlockLoad(Context context) {
        HomeDataLoader loader = new HomeDataLoader();
        loader.loadBlockData();
    }

    public static final void refreshHomeData(Context context) {
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                HomeDataLoader loader = new HomeDataLoader();
                // The order matters: hasCategories must be filled before the update check's
                // failure callback reads it.
                loader.checkCategoryCache();
                loader.checkHomeUpdate();
            }
        });
    }

    /**
     * Any row in the category table counts as cached categories; the cursor is closed right after
     * counting.
     */
    private void checkCategoryCache() {
        CategoryDatabase database = new CategoryDatabase(CommonApplication.mContext);
        Cursor cursor = database.queryAll();
        hasCategories = cursor.getCount() > 0;
        cursor.close();
    }

    /**
     * sendBroadcastSync delivers to registered local receivers before it returns. Code "1" is sent
     * on failed loads, and code "2" after data has been saved.
     */
    private void broadcastLoadResult(String code) {
        Intent ret = new Intent("com.ott.BlockLoaderService");
        ret.putExtra("com.ott.LOAD_RESULT_CODE", code);
        LocalBroadcastManager.getInstance(CommonApplication.mContext)
                .sendBroadcastSync(ret);
    }

    /**
     * 获取首页推荐图片
     */
    private void fetchRecommendImage() {
        // The returned URL is stored in the static VideoVH.RECOMMEND_IMAGE. A missing result, data
        // or URL only logs, so the previous value stays in place.
        AccountSender.getInstance().getCommonImage(new ApiCallback() {
                                             @Override
                                             public void onSuccess(Object ret) {
                                                 handleRecommendImage((CommonImageResultBean) ret);
                                             }

                                             /**
                                              * 处理返回参数
                                              *
                                              * @param result 返回参数
                                              */
                                             public void handleRecommendImage(CommonImageResultBean result) {
                                                 if (result == null || result.data == null || TextUtils.isEmpty(result.data.url)) {
                                                     // 增加调试信息
                                                     LogUtils2.d(tag, "图片接口返回参数缺失" + (result != null ? result.toString() : null));
                                                 } else {
                                                     VideoVH.RECOMMEND_IMAGE = result.data.url;
                                                 }
                                             }

                                             @Override
                                             public void onFail(ErrorResponseModel error) {
                                                 super.onFail(error);
                                                 LogUtils2.d(tag, error.message);
                                             }
                                         }, "1",
                "4",
                "Recommend_image",
                DeviceUtils.getDeviceId(CommonApplication.mContext)
        );

    }

    /**
     * 检测首页数据是否有更新：将本地存储的更新时间和服务器返回的last_update_time做对比，
     * 如果不一致，就重新加载首页数据
     */
    private void checkHomeUpdate() {
        // 从Preferences中获取上一次更新时间
        final String lastUpdateTime = new HomeDataSPFactory(CommonApplication.mContext).getLastUpdateTime();
        // The EPG and regular branches have the same flow and differ only in which endpoint is
        // called.
        if (CommonApplication.isEpg()) {
            AccountSender.getInstance().checkHomeDataUpdateFromEpg(new ApiCallback() {
                @Override
                public void onSuccess(Object ret) {
                    handleUpdateCheck((HomeDataCheckUpdateDataBean) ret);
                }

                /**
                 * 处理检测更新接口返回的参数
                 * @param result 返回的参数
                 */
                public void handleUpdateCheck(final HomeDataCheckUpdateDataBean result) {
                    super.onSuccess(result);
                    LogUtils2.log("TAG_LOAD_DATA", "checkHomeUpdate, onSuccess: " + result);
                    // The server time is used only when the response succeeded with code 1000 and
                    // has a non-empty last_update_time. Otherwise nothing is reloaded.
                    if (result != null && result.isSuccess() && result.getCode() == 1000 && result.getData() != null
                            && result.getData().getLauncher() != null && !TextUtils.isEmpty(result.getData().getLauncher().getLast_update_time())) {
                        // The times are compared as strings, not as instants. A stored "A" and a
                        // server "B" trigger a reload whichever is later, and an empty stored time
                        // always reloads.
                        String serverTime = result.getData().getLauncher().getLast_update_time();
                        LogUtils2.log("TAG_LOAD_DATA", "checkHomeUpdate, serverTime: " + serverTime);
                        // 1.localLastTime本地最新时间戳，和接口返回时间戳不是用来比较时间大小，而是证明数据更新了（无论较新还是较旧）
                        if (It.isEmpty(lastUpdateTime)) {
                            loadBlockData();
                        } else if (!TextUtils.equals(serverTime, lastUpdateTime)) {
                            loadBlockData();
                        }
                    }
                }

                @Override
                public void onFail(ErrorResponseModel error) {
                    super.onFail(error);
                    // If the check fails, a load happens only when no categories are cached, so a
                    // device with cached data keeps it.
                    if (!hasCategories) {
                        // 2.如果检测返回错误，且本地没有缓存分类信息，则直接请求数据
                        loadBlockData();
                    }
                }
            });
        } else {
            AccountSender.getInstance().checkHomeDataUpdate(new ApiCallback() {
                @Override
                public void onSuccess(Object ret) {
                    handleUpdateCheck((HomeDataCheckUpdateDataBean) ret);
                }

                /**
                 * 处理检测更新接口返回的参数
                 * @param result 返回的参数
                 */
                public void handleUpdateCheck(final HomeDataCheckUpdateDataBean result) {
                    super.onSuccess(result);
                    LogUtils2.log("TAG_LOAD_DATA", "checkHomeUpdate, onSuccess: " + result);
                    if (result != null && result.isSuccess() && result.getCode() == 1000 && result.getData() != null
                            && result.getData().getLauncher() != null && !TextUtils.isEmpty(result.getData().getLauncher().getLast_update_time())) {
                        String serverTime = result.getData().getLauncher().getLast_update_time();
                        LogUtils2.log("TAG_LOAD_DATA", "checkHomeUpdate, serverTime: " + serverTime);
                        // 1.localLastTime本地最新时间戳，和接口返回时间戳不是用来比较时间大小，而是证明数据更新了（无论较新还是较旧）
                        if (It.isEmpty(lastUpdateTime)) {
                            loadBlockData();
                        } else if (!TextUtils.equals(serverTime, lastUpdateTime)) {
                            loadBlockData();
                        }
                    }
                }

                @Override
                public void onFail(ErrorResponseModel error) {
                    super.onFail(error);
                    LogUtils2.log("TAG_LOAD_DATA", "checkHomeUpdate, onFail");
                    // Same rule as the EPG branch: reload only when no categories are cached
                    // locally.
                    if (!hasCategories) {
                        // 2.如果检测返回错误，且本地没有缓存分类信息，则直接请求数据
                        loadBlockData();
                    }
                }
            });
        }
    }

    /**
     * 加载首页数据
     */
    private void loadBlockData() {
        Log.e(tag, "loadBlockData...");
        final String deviceId = DeviceUtils.getDeviceId(CommonApplication.mContext);
        // The EPG endpoint is called with a fixed version string, while the other branch sends
        // AppConfig.versionName.
        if (CommonApplication.isEpg()) {
            AccountSender.getInstance().getHomeNewDataFromEpg(new ApiCallback() {
                @Override
                public void onSuccess(Object ret) {
                    handleHomeData((String) ret);
                }

                public void handleHomeData(String result) {
                    // 获取数据成功，回调方法中进行数据处理和保存的操作
                    parseHomeJson(result);
                }

                @Override
                public void onFail(ErrorResponseModel error) {
                    LogUtils2.d(error.toString());
                    // A failed request only broadcasts "1"; nothing is written to the databases.
                    broadcastLoadResult("1");
                }
            }, "atv", "YOUR_APP_ID", "3.6.0", deviceId);

        } else {
            AccountSender.getInstance().getHomeNewData(new ApiCallback() {
                @Override
                public void onSuccess(Object ret) {
                    handleHomeData((String) ret);
                }

                public void handleHomeData(String result) {
                    // 获取数据成功，回调方法中处理和保存数据
                    parseHomeJson(result);
                }

                @Override
                public void onFail(ErrorResponseModel error) {
                    LogUtils2.d(error.toString());
                    broadcastLoadResult("1");
                }
            }, "atv", "YOUR_APP_ID", AppConfig.versionName, deviceId);
        }

    }

    /**
     * 解析首页数据
     *
     * @param result 首页全量数据
     */
    private void parseHomeJson(String result) {
        Gson gson = new Gson();
        HomeResult ret = null;
        try {
            // If parsing throws, ret stays null, so saveHomeResult takes its failure branch.
            ret = gson.fromJson(result, HomeResult.class);
        } catch (Exception e) {
            com.google.a.a.a.a.a.a_2.a(e);
            broadcastLoadResult("1");
        }
        // 保存分类、区块数据
        saveHomeResult(ret);
    }

    /**
     * 保存首页数据（分类和区块）
     *
     * @param result 首页全量数据
     */
    private void saveHomeResult(HomeResult result) {
        // Data is accepted only with code "1000" and at least one navigation page. Anything else
        // broadcasts "1" and leaves stored data untouched.
        if (result != null && They.areEquals(result.code, "1000") && result.data != null && !It.isEmpty(result.data.list_navigation_page)) {

            String lastUpdateTime = result.data.last_update_time;
            LogUtils2.d(tag, "lastUpdateTime: " + lastUpdateTime);
            // The time is stored only when present, so the next checkHomeUpdate compares against
            // it.
            if (!TextUtils.isEmpty(lastUpdateTime)) {
                new HomeDataSPFactory(CommonApplication.mContext).saveLastUpdateTime(lastUpdateTime);
            }

            ArrayList<HomeResult.ListNavigationPage> categories = result.data.list_navigation_page;
            List<CategoryModel> categoryModels = new ArrayList<>();
            List<BlockModel> blocks = new ArrayList<>();
            for (HomeResult.ListNavigationPage category : categories) {
                if (!It.isEmpty(category)) {
                    // 保存分类数据
                    CategoryModel categoryModel = CategoryModel.from(category);
                    categoryModels.add(categoryModel);
                    if (!It.isEmpty(category.list_navigation_screen)) {
                        // Example with screen S0 holding two blocks and screen S1 holding one:
                        // S0's blocks get 0 and 1, S1's header gets 2, and S1's block gets 3.
                        blockIndex = 0;
                        for (int i = 0; i < category.list_navigation_screen.size(); i++) {
                            HomeResult.ListNavigationScreen screen = category.list_navigation_screen.get(i);
                            // The first screen of a category adds no header record. Later screens
                            // add a header block with content type -1 before their own blocks.
                            if (i > 0) {
                                BlockModel screenModel = new BlockModel(screen.screen_name, -1, categoryModel.getId());
                                screenModel.setScreenId(screen.screen_id);
                                screenModel.setScreenName(screen.screen_name);
                                screenModel.setContentType(-1);
                                screenModel.setIndex(blockIndex++);
                                blocks.add(screenModel);
                            }
                            // 保存组内区块
                            collectScreenBlocks(screen, blocks, categoryModel.getId(), categoryModel.getName());
                        }
                    }
                }
            }
            // 将保存的组本身和组内部内容分割开
            organizeBlocks(blocks);
            // 保存数据
            saveLoadedData(categoryModels, blocks);
        } else {
            broadcastLoadResult("1");
        }
    }

    /**
     * 保存组的主体和组内容
     *
     * @param screen     当前组数据
     * @param blocks     区块集合
     * @param categoryId 当前组在的目录id
     */
    private void collectScreenBlocks(HomeResult.ListNavigationScreen screen, List<BlockModel> blocks, String categoryId,
                                     String categoryName) {
        // Copies the screen and category ids and names onto each block and gives it the next
        // blockIndex, keeping server order.
        if (!It.isEmpty(screen)) {
            ArrayList<HomeResult.ListNavigationBlock> screenBlocks = screen.list_navigation_block;
            if (!It.isEmpty(screenBlocks)) {
                for (int j = 0; j < screenBlocks.size(); j++) {
                    BlockModel block = BlockModel.from(screenBlocks.get(j));
                    block.setScreenId(screen.screen_id);
                    block.setScreenName(screen.screen_name);
                    block.setCategoryId(categoryId);
                    block.setCategoryName(categoryName);
                    block.setIndex(blockIndex);
                    blocks.add(block);
                    blockIndex++;
                }
            }
        }
    }

    /**
     * 将组和组元素分开
     *
     * @param blocks 当前组集合
     */
    private void organizeBlocks(List<BlockModel> blocks) {
        // blockCache is static and cleared here, so it only holds groups from the latest load.
        // Only blocks with an empty contentId are checked for merging.
        if (!It.isEmpty(blocks)) {
            // 2.blockCache集合放置所有区块
            blockCache.clear();
            for (int i = 0; i < blocks.size(); i++) {
                BlockModel block = blocks.get(i);
                if (!It.isNotEmpty(block.getContentId())) {
                    if (block.getStyle() == 17) {
                        // The key joins category id, block id and list position, so equal block
                        // ids at different positions get separate cache entries.
                        String key = block.getCategoryId() + block.getId() + i;
                        block.setId(key);
                        List<BlockModel> thirds = new ArrayList<>();
                        boolean find = false;
                        int next = 1;
                        // Each absorbed block is removed from blocks. After a removal, j -= next
                        // leaves j on the same index, because the following element has moved into
                        // that slot.
                        for (int j = i + next; j < blocks.size(); j++) {
                            BlockModel nextBlock = blocks.get(j);
                            if (nextBlock.getStyle() == 17) {
                                thirds.add(blocks.remove(j));
                                j -= next;
                            } else if (nextBlock.getStyle() == 15 && thirds.size() <= 2) {
                                // A style-15 block is absorbed only while at most two style-17
                                // blocks have been taken, and it ends the group. For [A17, B17,
                                // C15, D5], B and C join A's group, A gets -3, and blocks becomes
                                // [A, D].
                                thirds.add(blocks.remove(j));
                                j += next - 1;
                                find = true;
                                break;
                            } else {
                                break;
                            }
                        }
                        // adjust style to merge
                        if (find) {
                            // Type -3 means the group ended with a style-15 block, -4 means more
                            // than three style-17 blocks, and -2 covers the rest, including an
                            // empty group.
                            block.setContentType(-3);
                        } else if (thirds.size() > 3) {
                            block.setContentType(-4);
                        } else {
                            block.setContentType(-2);
                        }
                        block.setContentJson(new Gson().toJson(thirds));
                        blockCache.put(key, thirds);
                    }
                    // A style-15 leader absorbs following style-17 blocks, or a single style-15
                    // block if no style-17 block was taken first. It stops at the first block that
                    // fits neither case.
                    if (block.getStyle() == 15) {
                        String key = block.getCategoryId() + block.getId() + i;
                        List<BlockModel> thirds = new ArrayList<>();
                        boolean find = false;
                        int next = 1;
                        for (int j = i + next; j < blocks.size(); j++) {
                            if (0 >= i + 4) {
                                break;
                            }
                            BlockModel nextBlock = blocks.get(j);
                            if (nextBlock.getStyle() == 17) {
                                thirds.add(blocks.remove(j));
                                j -= next;
                                find = true;
                            } else if (nextBlock.getStyle() == 15 && !find) {
                                // For [X15, Y15, Z17], only Y joins X's group, so X gets -7. Z
                                // stays in the list and is examined later as a style-17 leader.
                                thirds.add(blocks.remove(j));
                                break;
                            } else {
                                break;
                            }
                        }
                        // adjust style to merge
                        if (find) {
                            // Type -6 means style-17 blocks were absorbed, -7 means exactly one
                            // style-15 block, and -5 means nothing was absorbed.
                            block.setContentType(-6);
                        } else if (thirds.size() == 1) {
                            block.setContentType(-7);
                        } else {
                            block.setContentType(-5);
                        }
                        block.setContentJson(new Gson().toJson(thirds));
                        blockCache.put(key, thirds);
                    }
                }
            }
        }
    }

    /**
     * 保存分类、区块数据
     *
     * @param categories 分类信息
     * @param blocks     区块信息
     */
    private void saveLoadedData(List<CategoryModel> categories, List<BlockModel> blocks) {
        // The storage check guards both database writes and the final "2" broadcast.
        if (ActivityUtil.hasEnoughStorage()) {
            // 3.保存区块数据
            if (It.isNotEmpty(blocks)) {
                BlockDatabase database = new BlockDatabase(CommonApplication.mContext);
                // With no category open in CompetitionDetailActivityNew, all blocks are replaced.
                // Otherwise only that category's blocks are deleted and rewritten from the new
                // list.
                if (TextUtils.isEmpty(CompetitionDetailActivityNew.currentCategoryId)) {
                    int delete = database.deleteAll(false);
                    int insert = database.insertAll(blocks);
                    LogUtils2.d(tag, "saveData block delete:" + delete + " insert:" + insert);
                } else {
                    database.deleteByCategory(CompetitionDetailActivityNew.currentCategoryId, false);
                    int insert = database.insertForCategory(blocks, CompetitionDetailActivityNew.currentCategoryId);
                    LogUtils2.d(tag, "saveData block delete:-1 insert:" + insert + " currentCategory:" + CompetitionDetailActivityNew.currentCategoryId);
                }

            }
            // 2.保存分类数据，如果分类数据有变化，则先删除数据再插入数据
            saveCategories(categories);
        } else {
            LogUtils2.d(tag, "磁盘空间不足，无法缓存数据");
        }
    }

    /**
     * 保存分类数据
     *
     * @param categories 分类数据
     */
    private void saveCategories(List<CategoryModel> categories) {
        // An empty category list skips the database, but "2" is still broadcast below.
        if (It.isNotEmpty(categories)) {
            CategoryDatabase database = new CategoryDatabase(CommonApplication.mContext);
            List<CategoryModel> oldCategories = database.getAll();
            // 1.这里判断分类数据是否有改动，判断方法：先判断数量，再逐条比较
            boolean changed = oldCategories.size() != categories.size() || dimensionChanged(oldCategories, categories);
            // Categories are rewritten only when the count differs or one entry is not equal.
            // Identical data leaves the table untouched.
            if (changed) {
                // 2.保存分类数据，先删除所有分类，再添加新的分类数据
                int delete = database.deleteAll(false);
                int insert = database.insertAll(categories);
                LogUtils2.d(tag, "category delete:" + delete + " insert:" + insert);
            }
        }
        broadcastLoadResult("2");
    }

    /**
     * 逐条判断分类数据是否相同
     *
     * @param oldCategories 本地分类数据
     * @param categories    新分类数据
     * @return 两组数据一致则返回false，不一致返回true
     */
    private boolean dimensionChanged(List<CategoryModel> oldCategories, List<CategoryModel> categories) {
        boolean changed = false;
        // Runs only when both lists have the same size, because the size check in saveCategories
        // short-circuits first, so categories.get(i) stays in range.
        for (int i = 0; i < oldCategories.size(); i++) {
            CategoryModel oldC = oldCategories.get(i);
            CategoryModel newC = categories.get(i);
            if (!oldC.equals(newC)) {
                changed = true;
                break;
            }
        }
        return changed;
    }

}
