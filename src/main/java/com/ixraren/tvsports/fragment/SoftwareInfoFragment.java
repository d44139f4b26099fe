/*
 * Builds a read-only table of device and app facts and shows it in a vertical RecyclerView. The
 * view lookup is done in getTitle, so the recyclerView field is only set once that override has
 * run with the inflated root. loadSoftwareInfo then fills one SoftwareInfoBean per fact, giving
 * each a title and one or two values. It hands the list to SoftwareInfoAdapter and finally hides
 * the inherited loading view.
 */
package com.ixraren.tvsports.fragment;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.google.a.a.a.a.a.a_2;
import com.ixraren.tvsports.R;
import com.ixraren.tvsports.adapter.SoftwareInfoAdapter;
import com.ixraren.tvsports.common.CommonApplication;
import com.ixraren.tvsports.common.UserManager;
import com.ixraren.tvsports.common.utils.DeviceUtils;
import com.ixraren.tvsports.common.utils.IpUtils;
import com.ixraren.tvsports.model.passport.SoftwareInfoBean;
import com.ixraren.tvsports.model.passport.UserInfo;
import com.ixraren.tvsports.pushsdk.utils.DeviceInfoUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class SoftwareInfoFragment extends Base2Fragment {

    private RecyclerView recyclerView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_software_info;
    }

    @Override
    protected String getTitle(View rootView) {
        // Assigned here as a side effect of supplying the title; loadSoftwareInfo dereferences
        // this field, so it relies on getTitle having been called first.
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_software_info);
        return getString(R.string.software_info);
    }

    @Override
    protected void loadSoftwareInfo() {
        List<SoftwareInfoBean> data = new ArrayList<>();

        SoftwareInfoBean hardwarePlatform = new SoftwareInfoBean();
        hardwarePlatform.title = getString(R.string.hardware_platform);
        // The persisted model property wins; TextUtils.isEmpty also treats null as empty, so a
        // missing property falls back to ro.product.model.
        if (TextUtils.isEmpty(DeviceInfoUtils.getSystemProperty("persist.sys.Model"))) {
            hardwarePlatform.value1 = DeviceInfoUtils.getSystemProperty("ro.product.model");
        } else {
            hardwarePlatform.value1 = DeviceInfoUtils.getSystemProperty("persist.sys.Model");
        }
        data.add(hardwarePlatform);

        SoftwareInfoBean macAddress = new SoftwareInfoBean();
        macAddress.title = getString(R.string.mac_address);
        // One row carries both addresses: value1 holds the formatted wired MAC and value2 the
        // formatted Wi-Fi MAC.
        macAddress.value1 = getString(R.string.wired_mac_address, DeviceInfoUtils.getEthMacAddress().toUpperCase());
        // On these devices the formatted wired text is replaced by the raw, upper-cased contents
        // of the eth0 address file, without the resource label; if the read returns null the value
        // is null.
        if (DeviceUtils.isSnDevice()) {
            String maxStr = DeviceInfoUtils.readFile("/sys/class/net/eth0/address");
            macAddress.value1 = maxStr == null ? null : maxStr.toUpperCase();
        }
        macAddress.value2 = getString(R.string.wifi_mac_address, DeviceInfoUtils.getWifiMacAddress(getContext()).toUpperCase());
        data.add(macAddress);

        SoftwareInfoBean publicNetworkIP = new SoftwareInfoBean();
        publicNetworkIP.title = getString(R.string.public_network_ip_address);
        publicNetworkIP.value1 = IpUtils.getIpAddress(true);
        data.add(publicNetworkIP);

        SoftwareInfoBean androidVersion = new SoftwareInfoBean();
        androidVersion.title = getString(R.string.android_version);
        androidVersion.value1 = Build.VERSION.RELEASE;
        data.add(androidVersion);

        SoftwareInfoBean appPackageName = new SoftwareInfoBean();
        appPackageName.title = getString(R.string.app_package_name);
        appPackageName.value1 = getContext().getPackageName();
        data.add(appPackageName);

        SoftwareInfoBean appVersion = new SoftwareInfoBean();
        appVersion.title = getString(R.string.app_version);
        PackageManager packageManager = getContext().getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(getContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            a_2.a(e);
        }
        // Every "3.0" in the app name is removed before the version is appended, e.g. name
        // "Sports3.0" with version "5.1" gives "Sports 5.1", and a patch name "p2" then makes it
        // "Sports 5.1_p2".
        appVersion.value1 = getString(R.string.app_name).replace("3.0", "") + " " + packageInfo.versionName;
        if (!TextUtils.isEmpty(CommonApplication.sPatchVersionName)) {
            appVersion.value1 = appVersion.value1 + "_" + CommonApplication.sPatchVersionName;
        }
        data.add(appVersion);

        SoftwareInfoBean appchid = new SoftwareInfoBean();
        appchid.title = getString(R.string.appchid);
        appchid.value1 = CommonApplication.sChannel;
        data.add(appchid);


        SoftwareInfoBean username = new SoftwareInfoBean();
        username.title = getString(R.string.username_info);
        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        // The row is added even when no user is signed in, with value1 left null; a stored name
        // such as "a%20b" is URL-decoded to "a b".
        if (userInfo != null) {
            try {
                username.value1 = URLDecoder.decode(userInfo.username,"UTF-8");
            } catch (UnsupportedEncodingException e) {
                a_2.a(e);
            }
        }
        data.add(username);

        SoftwareInfoAdapter adapter = new SoftwareInfoAdapter(getContext(), data);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);

        // Called last, after the adapter is attached, so the loading indicator disappears only
        // once the rows are bound.
        loadingView.setVisible(false);
    }
}
