/*
 * Drives MediaUtils through play, pause, resume, replace and stop; MediaUtils keeps at most one
 * static MediaPlayer. The test reads that player from its private static field and checks the
 * states Robolectric records for it.
 */
package com.pelrimex.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;

import com.pelrimex.common.utils.MediaUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MediaUtilsTest {
	private static MediaPlayer player() {
		return ReflectionHelpers.getStaticField(MediaUtils.class, "player");
	}

	@Test
	public void aFilePlaysPausesResumesAndStops() {
		// Robolectric的播放器需要先登记文件的媒体信息：这是宿主的部分。
		for (String file : new String[] { "/music/a.mp3", "/music/b.ogg" }) {
			// Each file gets a duration of 5000 ms and no preparation delay, so playback starts at
			// once.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file), new ShadowMediaPlayer.MediaInfo(5000, 0));
		}
		// With no player yet, stop, pause and resume do nothing, do not throw, and leave the field
		// null.
		MediaUtils.stopPlaying();
		MediaUtils.pausePlaying();
		MediaUtils.resumePlaying();
		assertNull(player());

		MediaUtils.playMediaFile("/music/a.mp3");
		MediaPlayer first = player();
		assertTrue(first.isPlaying());
		MediaUtils.pausePlaying();
		assertEquals(State.PAUSED, shadowOf(first).getState());
		MediaUtils.resumePlaying();
		assertEquals(State.STARTED, shadowOf(first).getState());

		// 同一时间只有一个播放器：播放新文件时停止并释放之前的。
		MediaUtils.playMediaFile("/music/b.ogg");
		assertEquals(State.END, shadowOf(first).getState());
		MediaPlayer second = player();
		assertTrue(second.isPlaying());
		MediaUtils.stopPlaying();
		assertEquals(State.END, shadowOf(second).getState());
		assertNull(player());

		// This path has no registered media info, so playback fails and no player is kept.
		MediaUtils.playMediaFile("/music/unknown.mp3");
		assertNull(player());
		assertTrue(Arrays.asList(MediaUtils.getSupported()).containsAll(Arrays.asList("mp3", "ogg", "wav")));
	}
}
