/*
 * Drives a top status bar on a TV screen, made of an avatar with the user name, a VIP buy button,
 * an ad message line, an optional back-home button and a logo. onResume subscribes to user-info
 * updates and registers with UserInfoDatabase, and onPause undoes both; each emission runs
 * updateUserInfo on the views. Focus inside the bar starts blocked until a host calls
 * requestChildFocus or requestFocusFrom. From then on onKey switches which items are focusable on
 * each D-pad press, and the pendingFocusView, lastFocusedViewId and focusStartTime fields carry
 * focus state between calls. Focus durations and clicks are reported, and clicks open the user
 * center, the purchase flow, the ad's target URI or the home screen.
 */
package com.ixraren.tvsports.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.OnClick;
import butterknife.OnFocusChange;

import com.bumptech.glide.i;
import com.ixraren.protocols.utils.EaseCubicInterpolator;
import com.ixraren.protocols.utils.LogUtils;
import com.ixraren.tvsports.R;
import com.ixraren.tvsports.activity.usercenter.UserCenterActivity;
import com.ixraren.tvsports.bip.BipReporter;
import com.ixraren.tvsports.statistics.SaUtils;
import com.ixraren.tvsports.statistics.StatisticsReporter;
import com.ixraren.tvsports.common.CommonApplication;
import com.ixraren.tvsports.common.UserManager;
import com.ixraren.tvsports.common.utils.DeviceUtils;
import com.ixraren.tvsports.common.utils.ImageLoader;
import com.ixraren.tvsports.common.utils.ImageUrlUtils;
import com.ixraren.tvsports.common.utils.IntentUtils;
import com.ixraren.tvsports.common.utils.LogUtils2;
import com.ixraren.tvsports.common.utils.SizeUtil;
import com.ixraren.tvsports.config.AppConfig;
import com.ixraren.tvsports.database.UserInfoDatabase;
import com.ixraren.tvsports.glide.CircleTransform;
import com.ixraren.tvsports.goods2.utils.GoodsNavigator;
import com.ixraren.tvsports.home.activity.HomeActivity;
import com.ixraren.tvsports.manager.StatusBarAdManager;
import com.ixraren.tvsports.model.StatusBarBean;
import com.ixraren.tvsports.model.passport.UserInfo;
import com.ixraren.tvsports.report.ReportUtils;

import io.reactivex.b.e;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StatusBarFragment extends BaseFragment implements View.OnKeyListener, UserInfoDatabase.DatabaseListener {

    private static final String STATUS_BAR_FRAG_TAG = "StatusBarFragment";

    public static final Interpolator ENTER_INTERPOLATOR = new EaseCubicInterpolator(0.2f, 0.0f,
            0.2f, 1.0f);
    public static final Interpolator EXIT_INTERPOLATOR = new EaseCubicInterpolator(0.8f, 0.0f,
            0.8f, 1.0f);

    @BindView(R.id.stb_user_avatar)
    ImageView mAvatarView;
    @BindView(R.id.stb_user_avatar_focus)
    ImageView mAvatarFocusView;
    @BindView(R.id.stb_vip_buy_focus)
    View mBuyFocusView;
    @BindView(R.id.stb_user_bg_unfocus)
    ImageView mAvatarUnfocusView;
    @BindView(R.id.stb_user_vip)
    View mBuyView;
    @BindView(R.id.stb_user_name)
    TextView mNameView;
    @BindView(R.id.stb_logo)
    ImageView mStbLogoView;
    @BindView(R.id.stb_icon)
    ImageView mMessageIcon;
    @BindView(R.id.stb_message)
    TextView mMessageView;
    /**
     * Order matters: index 0 is the avatar layout, 1 the buy layout, 2 the message container and 3
     * the back-home layout; getAvatarLayout, getBuyLayout and layoutFocusViews index into this
     * list.
     */
    @BindViews({R.id.stb_user_avatar_layout, R.id.stb_vip_buy_layout, R.id.stb_msg_container, R.id.stb_back_home_layout})
    List<View> mFocusViews;

    /**
     * Only onPause sets this to false, and updateUserInfo notifies userInfoListener only while it
     * is false.
     */
    private boolean isActive = true;

    /**
     * Set from the status-bar ad; an empty or null value makes clicks on the message container do
     * nothing.
     */
    private String targetPage;

    private int lastIndex = 0;
    /**
     * When non-null, a DPAD_DOWN press on any bar item moves focus to this view and consumes the
     * key.
     */
    private View pendingFocusView;

    public static StatusBarFragment newInstance(){
        return new StatusBarFragment();
    }

    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_top_status_bar, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        // Starts with descendant focus blocked, so the bar's items cannot take focus until
        // requestChildFocus opens them.
        setDescendantFocusable(true);
        // Every bound item forwards its key events to onKey.
        if(mFocusViews != null){
            for(View v:mFocusViews){
                if(v!=null)
                    v.setOnKeyListener(this);
            }
        }
        // Same initial state that a DPAD_DOWN press restores: the buy layout is focusable and the
        // avatar layout is not.
        getBuyLayout().setFocusable(true);
        getAvatarLayout().setFocusable(false);
        if(getBuyLayout()!=null){
            // Waits for a real layout pass and then pins the scale pivot to the left edge and
            // vertical centre, e.g. a height of 50 px gives pivot (0, 25); passes with height 0
            // keep the listener, and the first positive height removes it so this runs once.
            getBuyLayout().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int height = getBuyLayout().getHeight();
                    LogUtils2.debug("height -> " + height);
                    if (height > 0) {
                        getBuyLayout().getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        getBuyLayout().setPivotX(0); // px
                        getBuyLayout().setPivotY(height / 2); // px
                    }
                }
            });
        }
        if(DeviceUtils.isSnDevice()){
            // Width is set in raw pixels on the layout params: 63 on low-resolution screens, 93
            // otherwise.
            mStbLogoView.getLayoutParams().width = SizeUtil.getInstance(getContext()).isLowResolution()?63:93;
            mStbLogoView.setImageResource(R.drawable.sn_logo);
        }
        StatusBarAdManager.getInstance().requestStatusBarAd(new StatusBarAdManager.AdListener() {
            @Override
            public void onStatusBarAd(StatusBarBean.ResponseData.Data.StatusBarAd statusBarAd) {
                // The ad may arrive after the fragment was detached or its activity began
                // finishing, in which case the views are left alone.
                if(!isAdded() || getActivity().isFinishing()){
                    return;
                }
                // A null ad leaves the message line untouched; an ad without content shows the
                // built-in fallback text and clears targetPage so clicks are ignored.
                if(statusBarAd != null){ //广告数据
                    if(!TextUtils.isEmpty(statusBarAd.getContent())){
                        mMessageView.setText(statusBarAd.getContent());
                        targetPage = statusBarAd.getTargetPage();
                        mMessageView.setSelected(true);
                        ImageLoader.load(getContext(),statusBarAd.getIcon(),mMessageIcon,R.drawable.icon_statusbar_message);
                    }else{
                        mMessageView.setText("大屏看球用星河视界");
                        targetPage = "";
                    }
                }
            }
        },getContext());
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Shows the back-home button and shifts the avatar right by a scaled 24 units. Left from the
     * avatar now goes to back-home, and back-home's left target is itself, so leftward navigation
     * stops there.
     */
    public void layoutFocusViews(){
            mFocusViews.get(3).setVisibility(View.VISIBLE);
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mFocusViews.get(0).getLayoutParams();
            lp.leftMargin = SizeUtil.getInstance(getContext()).scale(24);
            mFocusViews.get(0).setLayoutParams(lp);
            mFocusViews.get(0).setNextFocusLeftId(mFocusViews.get(3).getId());
            mFocusViews.get(3).setNextFocusLeftId(mFocusViews.get(3).getId());
    }

    @Override
    public void onResume() {
        super.onResume();
        // The returned disposable is kept so onPause can dispose it; each emitted UserInfo reaches
        // updateUserInfo, and errors are only logged.
        userInfoSubscription = UserManager.getInstance().observeUserInfo()
                .a(io.reactivex.a.b.a_2.a())
                .a(new e<UserInfo>() {
                    @Override
                    public void accept(UserInfo userInfo) {
                        handleUserInfo(userInfo);
                    }

                    private void handleUserInfo(UserInfo info) {
                        LogUtils2.info(STATUS_BAR_FRAG_TAG, "user info updated");
                        LogUtils2.info(STATUS_BAR_FRAG_TAG, "user info is empty: " + Boolean.toString(info == UserInfo.EMPTY));
                        updateUserInfo(info);
                    }
                }, new e<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        handleUserInfoError(e);
                    }

                    private void handleUserInfoError(Throwable e) {
                        LogUtils2.info(STATUS_BAR_FRAG_TAG, "update user info error: " + e.getMessage());
                    }
                });
        // Paired with removeListener in onPause, so the fragment is registered only between resume
        // and pause.
        UserInfoDatabase.getInstance(getContext().getApplicationContext()).addListener(this);
    }

    private UserInfo currentUserInfo;
    private io.reactivex.disposables.b_2 userInfoSubscription;

    /**
     * Returns early if the bound views are missing. With user info and an attached activity it
     * loads the round avatar, shows or hides the VIP badge and sets the nickname, or the login
     * text when the nickname is empty. Without them it shows the default avatar, the login text
     * and an invisible badge. It then compares against the previous info and stores the new one.
     */
    private void updateUserInfo(UserInfo info) {
        if (mBuyView == null || mAvatarView == null) {
            LogUtils2.error(STATUS_BAR_FRAG_TAG, "updateUserInfo>>>buyView or avatarView is null");
            return;
        }

        if (info != null && getActivity() != null) {
            // update avatar
            i.a(this)
                    .a(ImageUrlUtils.getFullUrl(info.userPic))
                    .a(R.drawable.topbar_status_head_sel)
                    .b(R.drawable.topbar_status_head_sel)
                    .a(new CircleTransform(getActivity()))
                    .a(mAvatarView);

            // update vip status
            LogUtils2.info(STATUS_BAR_FRAG_TAG, "isSuperSportVIP: " + info.isSuperSportVIP);
            // GONE removes the badge from layout here, while the no-user branch uses INVISIBLE,
            // which keeps its space.
            mBuyView.setVisibility(info.isSuperSportVIP ? View.VISIBLE : View.GONE);

            // update user name
            String nickName = "";
            if (info!=null && !TextUtils.isEmpty(info.nickname)) {
                // 对账号进行截取
                if(info.nickname!=null){
                    // replace removes every occurrence of the literal prefix, not only a leading
                    // one, e.g. the prefix followed by "abc" becomes "abc".
                    nickName = info.nickname.replace("PP用户_", "");
                }
                mNameView.setText(nickName);
            } else {
                mNameView.setText("登录");
            }

        } else {
            LogUtils2.info(STATUS_BAR_FRAG_TAG, "isSuperSportVIP>>>userInfo or getActivity is null");
            // set default avatar
            mAvatarView.setImageResource(R.drawable.user_default);
            // update vip status
            mBuyView.setVisibility(View.INVISIBLE);
            // update user name
            mNameView.setText("登录");
        }

        // The comparison must use the previous currentUserInfo, so it runs before the assignment
        // below. The listener fires only when the fragment has been paused, a listener is set, and
        // a change is detected.
        boolean inequal = UserManager.getInstance().isChanged(currentUserInfo);
        if (!isActive && userInfoListener != null && inequal) {
            userInfoListener.onUserInfoChanged();
        }

        currentUserInfo = info;
    }

    @Override
    public void onPause() {
        super.onPause();
        UserInfoDatabase.getInstance(getContext().getApplicationContext()).removeListener(this);
        // The subscription is created in onResume, which the lifecycle always runs before onPause;
        // the isDisposed check avoids disposing twice.
        if (!userInfoSubscription.isDisposed()) {
            userInfoSubscription.dispose();
        }
        isActive = false;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private long focusStartTime;

    @OnFocusChange({R.id.stb_user_avatar_layout, R.id.stb_vip_buy_layout})
    void onFocusChanged(View v, boolean hasFocus) {
        LogUtils2.debug("v -> " + v + ", hasFocus -> " + hasFocus);
        if (hasFocus) {
            recordFocusTime();
        } else {
            reportFocusTime(v.getId());
            lastFocusedViewId = v.getId();
        }
    }

    public void recordFocusTime() {
        focusStartTime = System.currentTimeMillis();
    }

    /**
     * Reports the current child's time without waiting for a focus loss; focusStartTime is not
     * reset, so a later loss measures from the same start.
     */
    public void reportFocusedChild() {
        View child = getFocusedChildView();
        if (child != null) {
            reportFocusTime(child.getId());
        }
    }

    private int lastFocusedViewId;

    /**
     * Elapsed milliseconds since the last focus gain, e.g. a start of 1000 and a current time of
     * 4500 report 3500; only the avatar and buy ids are reported, and other ids are ignored.
     */
    private void reportFocusTime(int resId) {
        long focusTime = System.currentTimeMillis() - focusStartTime;
        switch (resId) {
            case R.id.stb_user_avatar_layout:
                BipReporter.reportAvatarFocusTime(getActivity(), focusTime);
                break;
            case R.id.stb_vip_buy_layout:
                BipReporter.reportVipBuyFocusTime(getActivity(), focusTime);
                break;
        }
    }

    @OnClick({R.id.stb_back_home_layout,R.id.stb_user_avatar_layout, R.id.stb_vip_buy_layout,R.id.stb_msg_container})
    void OnClick(View v) {
        String pgtp = "";
        // The page name comes from the current tab on the home activity and from SaUtils
        // elsewhere; the cast assumes the context is an Activity.
        if(getContext() instanceof HomeActivity){
             pgtp = "首页-"+((HomeActivity)getContext()).getCurrentPageTabId();
        }else{
             pgtp = SaUtils.getPageName((Activity) getContext());
        }
        switch (v.getId()) {
            case R.id.stb_back_home_layout:
                HomeActivity.start(getContext());
                // The current activity is finished after the home screen starts, so back-home
                // replaces this screen instead of stacking on it.
                getActivity().finish();
                break;
            case R.id.stb_user_avatar_layout:
                startActivity(new Intent(getActivity(), UserCenterActivity.class));
                BipReporter.reportAvatarClick(getActivity());
                ReportUtils.reportClick(getContext(), pgtp, "", "90000127", new HashMap());
                break;
            case R.id.stb_vip_buy_layout:
                // The shared sAid field is tagged with a source label and the page name before the
                // purchase screen opens; the click report carries packagedid "5".
                CommonApplication.sAid = "JTY_title, pgnm = " + BipReporter.getPageName(getActivity());
                GoodsNavigator.open(getActivity());
                BipReporter.reportVipBuyClick(getActivity());
                Map<String, String> map = new HashMap();
                map.put("packagedid",5+"");
                ReportUtils.reportClick(getContext(), pgtp, "", "90000128", map);
                break;
            case R.id.stb_msg_container:
                // Only an ad with a target opens anything; the target string is parsed as a URI
                // and handed to IntentUtils.
                if(!TextUtils.isEmpty(targetPage)){
                    CommonApplication.sAid = "JTY_recommend, pgnm = " + BipReporter.getPageName(getActivity());
                    IntentUtils.openUri(getActivity(), Uri.parse(targetPage));
                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("sdk_version", AppConfig.sdkVersion);
                    StatisticsReporter.reportEvent(getContext(), "pgtitle=首页;pgtp=首页;pgnm=首页",
                            "52000355", hashMap);
                }
                break;
        }
    }

    /**
     * Remembers the caller's view as the DPAD_DOWN target, then opens the bar to focus.
     */
    public void requestFocusFrom(View child) {
        pendingFocusView = child;
        requestChildFocus();
    }

    public void setPendingFocusView(View pendingFocusView){
        this.pendingFocusView = pendingFocusView;
    }

    /**
     * Passing false unblocks descendants, which makes the bar focusable. If nothing in it is
     * focused yet, focus goes to the last view that lost focus, or to the buy layout when no view
     * with that id is found.
     */
    public void requestChildFocus() {
        LogUtils.d(STATUS_BAR_FRAG_TAG, "requestChildFocus");
        setDescendantFocusable(false);
        if (getFocusedChildView() == null) {
            ViewGroup container = (ViewGroup) getView();
            if (container != null) {
                View c = container.findViewById(lastFocusedViewId);
                if (c != null) {
                    c.requestFocus();
                } else {
                    c = getBuyLayout();
                    if (c != null) {
                        c.requestFocus();
                    }
                }
            }
        }
    }

    public View getFocusedChildView() {
        final ViewGroup container = (ViewGroup) getView();
        return container != null ? container.getFocusedChild() : null;
    }

    public int getFocusedChildId() {
        View child = getFocusedChildView();
        // With no focused child this falls back to the avatar id, so getFocusViewForKey treats UP
        // as coming from the avatar.
        return child != null ? child.getId() : R.id.stb_user_avatar_layout;
    }

    // true blocks focus on the descendants, false lets them take focus
    public void setDescendantFocusable(boolean focusable) {
        ViewGroup container = (ViewGroup) getView();
        // Does nothing before the view exists or after it is destroyed, since getView() is then
        // null.
        if (container != null) {
            if (focusable) {
                container.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            } else {
                container.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            }
        }
    }

    public boolean hasFocusedChild() {
        final View root = getView();
        // Unlike getFocusedChildView, findFocus searches the whole subtree, including the root
        // itself.
        return root != null && root.findFocus() != null;
    }

    private StatusKeyListener statusKeyListener;
    private boolean actionPending;

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        LogUtils2.debug("v -> " + v + ", keyCode -> " + keyCode + ", event -> " + event);
        handleKeyAction(keyCode, event, v);
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode){
                case KeyEvent.KEYCODE_DPAD_UP:
                    if(mFocusViews != null){
                        for(View view : mFocusViews){
                            if(view != null && v.getId() != view.getId()){
                                view.setFocusable(false);
                            }
                        }
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    if(mFocusViews != null){
                        getAvatarLayout().setFocusable(false);
                        getBuyLayout().setFocusable(true);
                    }
                    if (statusKeyListener!=null && !(statusKeyListener.onStatusKeyCode())){
                        return true;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if(mFocusViews != null){
                        for(View view : mFocusViews){
                            if(view != null && (!view.isFocusable())){
                                view.setFocusable(true);
                            }
                        }
                    }
                    break;
            }
            if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN){
                if(pendingFocusView != null){
                    pendingFocusView.requestFocus();
                    return true;
                }
            }
        }
        return false;
    }

    private void handleKeyAction(int keyCode, KeyEvent event, View v) {
        if (v == null || event == null || getFocusViewForKey(keyCode) == null) {
            return;
        }
        switch (event.getAction()) {
            case KeyEvent.ACTION_UP:
                if (!actionPending) {
                }
                break;
        }
    }

    /**
     * Maps a D-pad key to a highlight view: UP picks by the focused child's id, LEFT the avatar
     * highlight, RIGHT the buy highlight, and other keys give null.
     */
    private View getFocusViewForKey(int keyCode) {
        View v = null;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                final int focusedChildId = getFocusedChildId();
                if (focusedChildId == R.id.stb_user_avatar_layout) {
                    v = mAvatarFocusView;
                } else if (focusedChildId == R.id.stb_vip_buy_layout) {
                    v = mBuyFocusView;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                v = mAvatarFocusView;
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                v = mBuyFocusView;
                break;
        }
        return v;
    }

    public View getBuyLayout(){
        // Returns null unless at least two items were bound.
        return mFocusViews != null && mFocusViews.size() >= 2 ? mFocusViews.get(1) : null;
    }
    public View getAvatarLayout(){
        return mFocusViews != null && mFocusViews.size() >= 2 ? mFocusViews.get(0): null;
    }

    public void setStatusKeyListener(StatusKeyListener statusKeyListener){
        this.statusKeyListener = statusKeyListener;
    }

    /**
     * Consulted by onKey on DPAD_DOWN; returning false makes the bar consume the key.
     */
    public interface StatusKeyListener{
        boolean onStatusKeyCode();
    }

    /**
     * Called from updateUserInfo only after the fragment has been paused and the user info has
     * changed.
     */
    public interface UserInfoChangeListener {
        void onUserInfoChanged();
    }

    private UserInfoChangeListener userInfoListener;

    public void setUserInfoListener(UserInfoChangeListener listener) {
        userInfoListener = listener;
    }

    public void setRootVisible(boolean b) {
        // rootView is only set in onViewCreated, so this must not be called earlier; GONE also
        // removes the bar's space from layout.
        rootView.setVisibility(b?View.VISIBLE:View.GONE);
    }
}
