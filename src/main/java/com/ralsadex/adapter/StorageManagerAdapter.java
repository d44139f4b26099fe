/*
 * Wraps the system StorageManager obtained from the given Context. Volume paths and volume state
 * go straight to it, while property, label and the volume list return fixed values of 0, null and
 * null.
 */
package com.ralsadex.adapter;

import android.content.Context;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

public class StorageManagerAdapter {
	private StorageManager mAdapterInstance = null;
	public StorageManagerAdapter(Context context){
		mAdapterInstance = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
	}
    public String[] getVolumePaths(){
        return mAdapterInstance.getVolumePaths();
    }
    public int getVolumeProperty(String path){
        return 0;
    }
    public String getVolumeState(String path){
        return mAdapterInstance.getVolumeState(path);
    }
    public String getVolumeLabel(String path){
        return null;
    }
    public StorageVolume[] getVolumeList(){
        return null;
    }
}
