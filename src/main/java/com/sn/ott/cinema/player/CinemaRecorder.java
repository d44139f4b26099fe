/*
 * Keeps one static map from a content id to an integer playback position, shared by the whole
 * process. put records or overwrites a position, get reads it back with -1 for an id that has
 * none, and clear empties every entry.
 */
package com.sn.ott.cinema.player;

import com.ixraren.protocols.iplayer.MediaPlayInfo;
import com.sn.ott.cinema.utils.CinemaLog;
import com.sn.ott.cinema.utils.It;

import java.util.HashMap;

public class CinemaRecorder {

	//<cid,position>
	private static HashMap<String ,Integer> mHashMap = new HashMap<>();
	
	/**
	 * Keys the entry by the program id while the log shows the url; nothing is stored when the
	 * info or its program is null.
	 */
	public static void put(MediaPlayInfo mediaPlayInfo) {
		if(mediaPlayInfo != null && mediaPlayInfo.program != null) {
			CinemaLog.e("CinemaRecorder put",mediaPlayInfo.program.url+" currentPos:"+mediaPlayInfo.currentPos);
			mHashMap.put(mediaPlayInfo.program.id, mediaPlayInfo.currentPos);
		}
	}
	
	public static void put(String cid,float position){
		if(It.isNotEmpty(cid)) {
			CinemaLog.e("CinemaRecorder put",cid+" currentPos:"+position);
			// The cast truncates toward zero, e.g. 12.9f is stored as 12.
			mHashMap.put(cid, (int)position);
		}
	}

	public static int get(String cid) {
		// -1 tells "no record" apart from a position of 0 that was stored.
		int position = -1;
		if(mHashMap.containsKey(cid)) {
			position = mHashMap.get(cid);
		}
		CinemaLog.e("CinemaRecorder get",cid+" currentPos:"+position);
		return position;
	}
	
	public static void clear(){
		CinemaLog.e("CinemaRecorder","clear");
		mHashMap.clear();
	}
}
