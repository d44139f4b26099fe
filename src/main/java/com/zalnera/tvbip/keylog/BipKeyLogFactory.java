/*
 * Maps log type codes to BipKeyLog subclasses and creates them by reflection through their
 * no-argument constructor. The table starts with the startup and exit types. addKeyLogType adds
 * further types and throws for a type already present. createKeyLog returns null for an
 * unregistered type or a class that cannot be instantiated.
 */
package com.zalnera.tvbip.keylog;

import android.util.SparseArray;

public class BipKeyLogFactory
{
    private static SparseArray<Class< ? >> sKeyLogMaps = new SparseArray<Class< ? >>();
    static {
        sKeyLogMaps.put(BipKeyLogConstant.LOG_TYPE_APPSTARTUP, BipKeyLogStartup.class);
        sKeyLogMaps.put(BipKeyLogConstant.LOG_TYPE_APPEXIT, BipKeyLogExit.class);
    }

    public static void addKeyLogType(int type, Class< ? > clazz)
    {
        if (sKeyLogMaps.get(type) != null)
        {
            throw new RuntimeException("type " + type + " already exist!");
        }

        sKeyLogMaps.put(type, clazz);
    }

    @SuppressWarnings("rawtypes")
    public static BipKeyLog createKeyLog(int type)
    {
        BipKeyLog keyLog = null;
        Class clazz = sKeyLogMaps.get(type);
        if (clazz != null)
        {
            try
            {
                // addKeyLogType accepts any class, so a registered class that is not a BipKeyLog
                // is rejected here with a RuntimeException rather than a cast failure.
                if (!(clazz.newInstance() instanceof BipKeyLog))
                {
                    throw new RuntimeException(new StringBuilder(clazz.getName()).append(" should extends BipKeyLog !")
                            .toString());
                }

                keyLog = (BipKeyLog) clazz.newInstance();
            }
            catch (InstantiationException e)
            {
                e.printStackTrace();
            }
            catch (IllegalAccessException e)
            {
                e.printStackTrace();
            }
        }

        return keyLog;
    }
}
