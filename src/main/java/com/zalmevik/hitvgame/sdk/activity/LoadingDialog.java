/*
 * Full-screen loading dialog used while login waits. Its style and layout are looked up by
 * resource name at runtime through DeviceUtils.getResourceId.
 */
package com.zalmevik.hitvgame.sdk.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;

import com.zalmevik.hitvgame.sdk.device.DeviceUtils;

public class LoadingDialog extends Dialog {
    public LoadingDialog(Context context) {
        super(context, DeviceUtils.getResourceId("mydialog", "style"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(DeviceUtils.getResourceId("progress_view", "layout"));
        // Stretches the dialog window to match its parent in both directions.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.MATCH_PARENT);
    }
}
