/*
 * CurtainSelector that fills itself with a ScaleAdapter and links leftward focus to a neighbouring
 * EngineSelector. A left move that would land on the more_label view is sent to the engine
 * selector's last item instead. That jump happens only after setEngineSelector() has been called.
 */
package com.sn.ott.cinema.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.sn.ott.cinema.R;
import com.sn.ott.cinema.carousel.adapter.ScaleAdapter;

public class ScaleSelector extends CurtainSelector {
    private ScaleAdapter mAdapter;

    private EngineSelector mEngineSelector;

    public ScaleSelector(Context context) {
        super(context);
    }

    public ScaleSelector(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ScaleSelector(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init() {
        super.init();

        // The adapter is created in this init() override, after the parent's init(), not in the
        // constructors.
        mAdapter = new ScaleAdapter(getContext());
        setAdapter(mAdapter);
    }

    public void setEngineSelector(EngineSelector engineSelector) {
        mEngineSelector = engineSelector;
    }

    @Override
    public View focusSearch(View focused, int direction) {
        View view = super.focusSearch(focused, direction);
        //焦点向左移动到more_label时，进入engine的最后一个item
        if (direction == View.FOCUS_LEFT && view != null && view.getId() == R.id.more_label) {
            // With no engine selector set, focus lands on more_label as the parent's search found
            // it.
            if (mEngineSelector != null) {
                view = mEngineSelector.getLastItemView();
            }
        }

        return view;
    }
}
