/*
 * Base for key log records: each subclass supplies a log type and adds to fillParams, and getEntry
 * turns the filled, insertion-ordered map into the entry array that BipKeyLogManager hands to
 * DataLog to build a log URL. The common fields are read from the BipKeyLogManager singleton and
 * from BipKeyLogUtil, so the manager must be initialised before any log is built.
 */
package com.zalnera.tvbip.keylog;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class BipKeyLog
{
    protected LinkedHashMap<String, String> metaMaps = null;

    public abstract int getLogType();

    @SuppressWarnings("unchecked")
    public Map.Entry<String, String>[] getEntry()
    {
        // A fresh map is made on each call, so calling getEntry again re-runs fillParams and
        // recomputes values such as elapsed time.
        metaMaps = new LinkedHashMap<String, String>();
        fillParams(metaMaps);
        Map.Entry<String, String>[] entrys = new Map.Entry[metaMaps.size()];
        Iterator<Map.Entry<String, String>> ir = metaMaps.entrySet().iterator();
        for (int i = 0; ir.hasNext(); ++i)
        {
            entrys[i] = ir.next();
        }

        return entrys;
    }

    public int getLogVersion()
    {
        return 1;
    }

    protected void fillParams(LinkedHashMap<String, String> maps)
    {
        maps.put("t", String.valueOf(getLogType()));
        maps.put("v", String.valueOf(getLogVersion()));
        maps.put("C", String.valueOf(BipKeyLogManager.INSTANCE.getTerminalCategory()));
        maps.put("appname", String.valueOf(BipKeyLogManager.INSTANCE.getAppName()));

        maps.put("device", String.valueOf(BipKeyLogManager.INSTANCE.getDeviceType()));
        maps.put("did", BipKeyLogUtil.getDeviceID());
        maps.put("_sosv", BipKeyLogManager.INSTANCE.getRomVersion());
        maps.put("E", BipKeyLogManager.INSTANCE.getApkVersion());

        maps.put("Y1", BipKeyLogManager.INSTANCE.getChannel());
        maps.put("Y7", BipKeyLogManager.INSTANCE.getRomChannel());
        maps.put("C1", String.valueOf(BipKeyLogManager.INSTANCE.getApkType()));
    }
}
