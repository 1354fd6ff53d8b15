/*
 * Plays a local video file, looping, in a VideoView placed at the source's absolute position in
 * layerLayout. show() builds the view, sizes it to the source width and height, points it at
 * localPath and adds it. Playback begins in onPrepared, which also keeps the MediaPlayer for
 * clear(). finish() calls remove() then clear(), so the view is detached before the player is
 * stopped and released.
 */
package com.dordador.contract.model;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;
import android.widget.AbsoluteLayout;
import android.widget.VideoView;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.squareup.okhttp.OkHttpClient;

import java.io.File;
import java.io.Serializable;

public class VideoSource extends Source implements Serializable {

	private static final long serialVersionUID = -42223536654L;

	public String mime;

	public File videoFile;

	@JsonIgnore
	VideoView video;

	@JsonIgnore
	MediaPlayer media;

	@Override
	public void prepare(Context context) {

	}

	@Override
	public void show(Context ctx) {
		// getDefaultSize uses the source size only for an UNSPECIFIED spec and the spec's own size
		// otherwise. This replaces VideoView's sizing by the video's aspect ratio.
		video = new VideoView(ctx) {
			@Override
			protected void onMeasure(int widthMeasureSpec,
					int heightMeasureSpec) {
				setMeasuredDimension(
						getDefaultSize(VideoSource.this.width, widthMeasureSpec),
						getDefaultSize(VideoSource.this.height,
								heightMeasureSpec));
			}
		};
		// Starts playback, turns on looping and keeps the player so clear() can stop and release
		// it.
		video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mp.start();
				mp.setLooping(true);
				media = mp;
			}
		});
		// Returning true marks the error as handled, so VideoView shows no error dialog of its
		// own.
		video.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				return true;
			}
		});
		try {
			File file = new File(localPath);
			file.setExecutable(true, false);
			file.setReadable(true, false); // 设置 所有人都有 此文件的 read 权限
			// When the file is missing no path is set, yet the empty view is still added below.
			if(file.exists())
				video.setVideoPath(file.getAbsolutePath());
		} catch (Exception e) {
			e.printStackTrace();
		}
		layerLayout.addView(video, new AbsoluteLayout.LayoutParams(width,
				height, left, top));
		Log.i("yzd", "w,h,x,y:" + width + "," + height + "," + left + "," + top);
	}

	@Override
	public void finish() {
		// The view is detached first; clear() then stops the player and drops the view reference.
		remove();
		clear();
	}

	@Override
	public void clear() {

		try {
			if (media != null) {
				media.stop();
				media.release();
			}
			if (video != null) {
				video.destroyDrawingCache();
				video = null;
				this.videoFile = null;
			}

		} catch (Exception e) {
			e.printStackTrace();
			Log.w("PlayerCore", e.toString());
		}
	}

	@Override
	public void remove() {
		Log.i("PlayerCore", "video finish called");
		try {
			if (video != null) {
				layerLayout.removeView(video);
			} else {
				Log.i("PlayerCore", "videoview == null");
			}
		} catch (Exception ex) {
			Log.w("PlayerCore", ex.toString());
		}

	}

	@Override
	public boolean download(OkHttpClient client, String commandId,
			String progressId, Context context, long totalSize, long downloadedSize, Program program, String resId) {
		// The resId argument is ignored. The source id is passed in its place.
		return downloadResource(client, commandId, progressId, context, totalSize, downloadedSize, program, this.id);
	}

}
