/*
 * Runs a TV schedule screen: a RecyclerView of dates built by DateInfo.createDateInfoList() sits
 * beside a ScheduleFragment placed in the base_item_content frame. On a fresh start onCreate sets
 * up data, views, adapter and fragment in that order. On recreation onRestoreInstanceState
 * rebuilds the same state but reuses the fragment the FragmentManager restored. Both paths hand
 * the adapter to the fragment and start a ten-minute cycle in which ScheduleHandler reloads the
 * fragment, refreshes the adapter and re-arms itself until onDestroy clears its queue. Key events
 * go to the fragment before normal dispatch, and highlightTab marks one visible date row as
 * selected.
 */
package com.ixraren.tvsports.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixraren.tvsports.R;
import com.ixraren.tvsports.adapter.ScheduleAdapter;
import com.ixraren.tvsports.bip.BipPageKeyLog;
import com.ixraren.tvsports.common.utils.DeviceUtils;
import com.ixraren.tvsports.fragment.ScheduleFragment;
import com.ixraren.tvsports.model.schedule.DateInfo;
import com.ixraren.tvsports.view.AsyncImageView;
import com.ixraren.tvsports.view.MyLinearLayoutManager;
import com.ixraren.tvsports.view.ItemSpacingDecoration;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ScheduleActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private AsyncImageView logoView;
    private TextView titleView;
    private FrameLayout contentLayout;
    /**
     * Filled by initData and passed to the adapter in initAdapter, so initData must run before
     * initAdapter.
     */
    protected ArrayList<DateInfo> dateList;
    private ScheduleAdapter adapter;
    private ScheduleFragment scheduleFragment;
    /**
     * Starting row taken from the "position" extra (default 7); used both for the initial scroll
     * and as the adapter's starting position.
     */
    private int position = 0;
    /**
     * A static handler class holding only a weak reference, so a pending ten-minute message does
     * not keep a finished activity strongly reachable.
     */
    private Handler handler = new ScheduleHandler(this);

    /**
     * Every message triggers the same three steps whatever its contents, because only the delayed
     * empty message from scheduleRefresh is ever sent to it.
     */
    private static class ScheduleHandler extends Handler {
        private final WeakReference<ScheduleActivity> activityRef;

        ScheduleHandler(ScheduleActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ScheduleActivity activity = activityRef.get();
            // Once the activity has been collected the message is dropped and no new one is
            // scheduled, which ends the refresh chain.
            if (activityRef.get() != null) {
                activity.scheduleFragment.reloadData();
                activity.adapter.refresh();
                // Re-arming from inside the handler makes the refresh periodic: each delivered
                // message posts the next one 600000 ms later.
                activity.scheduleRefresh();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View contentView = View.inflate(this, R.layout.activity_schedule_tab, null);
        setContentView(contentView);
        // Setup runs here only on a fresh start; after recreation onRestoreInstanceState does it,
        // so the fragment is not added a second time.
        if (savedInstanceState == null) {
            // Order matters: initViews scrolls to the position read by initData, initAdapter needs
            // the views from initViews, and setAdapter needs the fragment from initFragment.
            initData();
            initViews();
            initAdapter();
            initFragment();
            scheduleFragment.setAdapter(adapter);
            Intent intent = getIntent();
            if (intent != null) {
                String action = intent.getAction();
                // With no action on the intent, the TRANSMIT_MODE extra is checked against the
                // same action string instead.
                if (TextUtils.isEmpty(action)) {
                    action = intent.getStringExtra("TRANSMIT_MODE");
                }
                if ("android.intent.action.PPTV_GAME_SCHEDULE".equals(action)) {
                    BipPageKeyLog.onPageShow(BipPageKeyLog.PAGE_TYPE.PAGE_SCHEDULE);
                }
            }
            scheduleRefresh();
        }
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            initData();
            initViews();
            initAdapter();
            // The FragmentManager has already recreated the fragment in this container, so it is
            // looked up rather than added again.
            scheduleFragment = (ScheduleFragment) getSupportFragmentManager().findFragmentById(R.id.base_item_content);
            scheduleFragment.setAdapter(adapter);
            scheduleRefresh();
        }
    }

    @Override
    protected void checkSourceCallPathWhenBackPressed() {
        // Only callers that passed where_from=where_from_outer get special handling; for any other
        // value this method does nothing.
        String from = getIntent().getStringExtra("where_from");
        if ("where_from_outer".equals(from)) {
            // If home is running, a normal back is done; otherwise home is started, either through
            // HomeActivity.start with true or with a plain intent, as DeviceUtils decides.
            if (DeviceUtils.isHomeRunning(this)) {
                super.onBackPressed();
            } else if (DeviceUtils.shouldRestartHome(this)) {
                com.ixraren.tvsports.home.activity.HomeActivity.start(this, true);
            } else {
                startActivity(new Intent(this, com.ixraren.tvsports.home.activity.HomeActivity.class));
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the pending refresh message so the handler stops re-arming after the activity is
        // gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onNetworkConnected() {
        super.onNetworkConnected();
        scheduleFragment.reloadData();
    }

    // Reloads the schedule again after ten minutes
    private void scheduleRefresh() {
        // 600000 ms is 10 × 60 × 1000. Each call queues one more delayed message; the handler
        // calls this again after every refresh.
        handler.sendMessageDelayed(Message.obtain(), 600000L);
    }

    private void initViews() {
        logoView = (AsyncImageView) findViewById(R.id.base_item_logo);
        titleView = (TextView) findViewById(R.id.base_item_title);
        contentLayout = (FrameLayout) findViewById(R.id.base_item_content);
        recyclerView = (RecyclerView) findViewById(R.id.base_item_list);
        recyclerView.setLayoutManager(new MyLinearLayoutManager(this));
        recyclerView.addItemDecoration(new ItemSpacingDecoration(0));
        recyclerView.scrollToPosition(position);
        titleView.setText(getResources().getString(R.string.sport_schedule_table_title));
        logoView.setImageUrl(null, R.drawable.icon_schedule);
    }

    private void initData() {
        dateList = DateInfo.createDateInfoList();
        // Falls back to 7 when the intent carries no "position" extra.
        position = getIntent().getIntExtra("position", 7);
    }

    private void initAdapter() {
        adapter = new ScheduleAdapter(getActivityContext(), position, dateList, recyclerView, contentLayout);
        recyclerView.setAdapter(adapter);
    }

    private void initFragment() {
        scheduleFragment = new ScheduleFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.base_item_content, scheduleFragment);
        // commit() runs the transaction later on the main thread, but setAdapter in onCreate works
        // on the fragment instance directly and does not wait for it.
        transaction.commit();
    }

    public void refreshFragment() {
        // The fragment can still be null if this is called before onCreate or
        // onRestoreInstanceState has created or found it.
        if (scheduleFragment != null) {
            scheduleFragment.refresh();
        }
    }

    public void setFragmentVisible(boolean isVisible) {
        if (scheduleFragment != null) {
            scheduleFragment.setVisible(isVisible);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (scheduleFragment != null) {
            // The fragment sees every key event first, but its return value is ignored, so it
            // cannot stop the normal dispatch that follows.
            scheduleFragment.onDispatchKeyEvent(event);
        }
        return super.dispatchKeyEvent(event);
    }

    public void highlightTab(String itemId) {
        // Skips the work when itemId is already the adapter's selected id; with a null adapter the
        // loop still runs.
        if ((adapter == null || !TextUtils.equals(itemId, adapter.getSelectedId())) && recyclerView != null) {
            int size = recyclerView.getChildCount();
            View view;
            View arrowView;
            TextView tv;
            // Only attached child views are visited, so i is a child index, not an adapter
            // position, and rows scrolled off-screen keep their old look.
            for (int i = 0; i < size; i++) {
                view = recyclerView.getChildAt(i);
                if (view != null) {
                    arrowView = view.findViewById(R.id.base_item_arrow);
                    tv = (TextView) view.findViewById(R.id.base_item_txt);
                    if (view.getTag() != null && view.getTag().equals(itemId)) {
                        // When the match is the last attached child the scroll target is one
                        // further, e.g. with 5 children and a match at i = 4 it scrolls to 5.
                        recyclerView.scrollToPosition(i == size - 1 ? size : i);
                        recyclerView.getChildAt(i).setFocusable(true);
                        arrowView.setVisibility(View.VISIBLE);
                        tv.setTextColor(tv.getResources().getColor(R.color.white));
                        // Recording the id here makes the guard at the top skip a repeated call
                        // with the same id.
                        adapter.setSelectedId(itemId);
                    } else {
                        // Every non-matching visible row becomes unfocusable and dimmed, so among
                        // attached rows only the highlighted one can take focus.
                        recyclerView.getChildAt(i).setFocusable(false);
                        arrowView.setVisibility(View.INVISIBLE);
                        tv.setTextColor(tv.getResources().getColor(R.color.white_ffffff_40));
                    }
                }
            }
        }
    }
}
