/*
 * Plays one media file at a time through a single static MediaPlayer. Starting a file stops and
 * releases the previous player, and pause and resume act on whichever player is current.
 */
package com.pelrimex.common.utils;

import android.media.MediaPlayer;
import android.util.Log;

public class MediaUtils {
	//当前的播放器，同一时间只有一个
	private static MediaPlayer player = null;

	//获得playMediaFile支持播放的文件后缀名
    public static String[] getSupported(){
    	
    	return new String[] { "mp3", "wav", "ogg", "mid", "midi", "m4a", "aac", "flac", "amr", "3gp", "mp4", "mkv" };
    }
    
    //停止之前的播放，然后播放指定的文件
    public static void playMediaFile(String absFilePath){
    	stopPlaying();
    	MediaPlayer newPlayer = new MediaPlayer();
    	try {
    		newPlayer.setDataSource(absFilePath);
    		newPlayer.prepare();
    		newPlayer.start();
    		// player is set only after prepare and start succeed, so a file that fails leaves no
    		// current player, since the previous one was already stopped.
    		player = newPlayer;
    	} catch (Exception e) {
    		Log.e("PelrimexAndroidCommon", "无法播放文件：" + absFilePath, e);
    		newPlayer.release();
    	}
    }
    
    public static void stopPlaying(){
    	if (player != null) {
    		player.stop();
    		player.release();
    		player = null;
    	}
    }
    
    public static void pausePlaying(){
    	if (player != null && player.isPlaying()) {
    		player.pause();
    	}
    }
    
    public static void resumePlaying(){
    	if (player != null && !player.isPlaying()) {
    		player.start();
    	}
    }
}
