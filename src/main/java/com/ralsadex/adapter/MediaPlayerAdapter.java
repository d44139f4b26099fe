/*
 * Extends MediaPlayer and returns itself as the player, while subtitle and audio track counts come
 * from a new TMediaPlayer built on each call rather than from this instance.
 */
package com.ralsadex.adapter;

import android.media.MediaPlayer;

import com.ralsadex.media.TMediaPlayer;

public class MediaPlayerAdapter extends MediaPlayer{
	
	public MediaPlayer getMediaplayer() {
		return this;
	}
	
	public int getAllSubtitleCount(){
		return new TMediaPlayer().getAllSubtitleTrackInfo().getAllInternalSubtitleCount();
	}
	public int getAllAudioTrackCount(){
		return new TMediaPlayer().getAudioTrackInfo().getAllAudioTrackCount();
	}
	public void setAudioTrack(int type){
		this.setAudioTrack(type);
	}
	
}
