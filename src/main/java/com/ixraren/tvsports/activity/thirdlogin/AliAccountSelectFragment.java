/*
 * Shows a two-button account choice screen and tells the host activity which button was clicked.
 * onCreateView inflates and rescales the layout, loads a background template chosen by app
 * channel, then sets this fragment as the focus and click listener for both buttons. When a button
 * gains focus, its foreground mask is hidden and the other button's mask is shown, so only the
 * unfocused button looks covered. Clicks are forwarded by view id through the listener that
 * onAttach takes from the host activity. onResume puts focus back into the layout so the remote
 * control always has a starting point.
 */
package com.ixraren.tvsports.activity.thirdlogin;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixraren.tvsports.R;
import com.ixraren.tvsports.common.CommonApplication;
import com.ixraren.tvsports.common.FocusBorderEffect;
import com.ixraren.tvsports.common.utils.SizeUtil;
import com.ixraren.tvsports.common.utils.LogUtils2;
import com.ixraren.tvsports.fragment.BaseFragment;
import com.ixraren.tvsports.template.TemplateManager;
import com.ixraren.tvsports.template.model.BackgroundTemplate;
import com.ixraren.tvsports.view.FocusAnimButton;

/**
 * @Description:阿里账户选择fragment
 */

public class AliAccountSelectFragment extends BaseFragment implements View.OnClickListener,
        View.OnFocusChangeListener {
    private FocusAnimButton otherButton;
    private FocusAnimButton pptvButton;
    private View otherForeground;
    private View pptvForeground;

    private FocusBorderEffect borderEffect;
    private BackgroundTemplate template;

    private OnFragmentButtonClickListener listener;
    private View rootView;

    /**
     * The arguments bundle is empty, so getArguments() returns non-null even though the fragment
     * takes no parameters.
     */
    public static AliAccountSelectFragment newInstance() {
        AliAccountSelectFragment fragment = new AliAccountSelectFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs after onCreateView, so rootView is already set. requestFocus on a ViewGroup
        // passes focus to a focusable descendant by default, which means one of the buttons gets
        // focus when the screen comes back.
        if (!rootView.hasFocus()) {
            rootView.requestFocus();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_ali_account_select, container, false);
        SizeUtil.getInstance(getContext()).resizeView(rootView);
        // loadTemplate must run before initViews, because initViews reads template to build the
        // first button's background.
        loadTemplate();
        initViews();
        return rootView;
    }

    private void loadTemplate() {
        // 背景模板 加载
        String channelKey = "fast_login_" + CommonApplication.sChannel;
        // The key is built from the app channel, so channel "abc" gives "fast_login_abc". If no
        // template is stored under that key, the hosting activity is finished.
        template = TemplateManager.INSTANCE.getTemplate(BackgroundTemplate.class, channelKey);
        if (template == null) {
            getActivity().finish();
        }
    }

    private void initViews() {
        otherButton = rootView.findViewById(R.id.account_other);
        pptvButton = rootView.findViewById(R.id.account_pptv);

        otherForeground = rootView.findViewById(R.id.account_other_foreground);
        pptvForeground = rootView.findViewById(R.id.account_pptv_foreground);

        //设置焦点边框
        otherButton.setViewBorderEffect(borderEffect, rootView.findViewById(R.id.account_other_border));
        pptvButton.setViewBorderEffect(borderEffect, rootView.findViewById(R.id.account_pptv_border));

        //设置背景
        otherButton.setBackgroundDrawable(template.getBackgroundDrawable(getContext()));

        //按钮焦点变化
        otherButton.setOnFocusChangeListener(this);
        pptvButton.setOnFocusChangeListener(this);


        //按钮点击事件
        otherButton.setOnClickListener(this);
        pptvButton.setOnClickListener(this);

    }


    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        LogUtils2.info("onFocusChange : " + v);
        int id = v.getId();
        // Only gaining focus does anything here. The branch for the newly focused button updates
        // both masks, so losing focus needs no handling.
        switch (id) {
            case R.id.account_other:
                if (hasFocus) {
                    //当获得了焦点时，让当前焦点View的遮罩消失，并延时（200ms）显示另一个View的遮罩。
                    otherForeground.setVisibility(View.GONE);
                    // The focused button's mask is hidden at once, and the other button's mask is
                    // shown 200 ms later through a runnable posted on otherButton's message queue.
                    otherButton.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            pptvForeground.setVisibility(View.VISIBLE);
                        }
                    }, 200);
                }
                break;
            case R.id.account_pptv:
                if (hasFocus) {
                    // This is the first case mirrored. The runnable is still posted through
                    // otherButton, which only needs to be an attached view to run the code on the
                    // UI thread.
                    otherButton.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            otherForeground.setVisibility(View.VISIBLE);
                        }
                    }, 200);
                    pptvForeground.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        LogUtils2.info("onClick : " + v);
        // Both known ids pass the clicked view id through unchanged, so the host tells the two
        // buttons apart by R.id.account_other or R.id.account_pptv. Clicks from any other view are
        // dropped.
        switch (v.getId()) {
            case R.id.account_other:
                notifyButtonClick(v.getId());
                break;
            case R.id.account_pptv:
                notifyButtonClick(v.getId());
                break;
            default:
                break;
        }
    }

    public void notifyButtonClick(int id) {
        // The null check covers clicks that arrive after onDetach has cleared the listener.
        if (listener != null)
            listener.onFragmentButtonClick(id);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnFragmentButtonClickListener. Otherwise attaching
        // fails at once with a RuntimeException that names the context.
        if (context instanceof OnFragmentButtonClickListener) {
            this.listener = (OnFragmentButtonClickListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentButtonClickListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the reference stops the fragment from calling into an activity it no longer
        // belongs to.
        this.listener = null;
    }
}
