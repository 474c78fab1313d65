/*
 * Plays a video file from a path inside a TextureView that listens to its own surface texture.
 * Playback starts only once both a surface and a path exist. When the texture becomes available, a
 * Surface wraps it and initMedia either builds a player or stops and reuses the current one, then
 * prepares it asynchronously. The prepared callback sets looping, starts playback, sets isPrepared
 * and shows the view. startMedia and stopMedia act only after that point, and an optional play
 * image is hidden on start and shown on completion. Call setPath before the texture becomes
 * available, or call initMedia again afterwards.
 */
package com.velneria.technologies.general.SnowCommon.common.util;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;

public class MyTextureView extends TextureView implements TextureView.SurfaceTextureListener {
	MediaPlayer mMediaPlayer;
	String path;
	Surface surface;
	MediaPlayer.OnVideoSizeChangedListener sizeChangeListener;
	boolean isPrepared = false;
	boolean isStop = false;
	boolean isFirst = true;
	private ImageView playImage;
	private boolean isRepeat = true;
	/**
	 * Lets the anonymous prepared listener in initMedia reach this view.
	 */
	MyTextureView self = this;

	public MyTextureView(Context context) {
		super(context);
		self.setSurfaceTextureListener(this);
	}

	public MyTextureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		self.setSurfaceTextureListener(this);
	}

	public void setListener() {
	}

	public void setPath(String p) {
		path = p;
	}

	public void setOnVideoSizeChangedListener(MediaPlayer.OnVideoSizeChangedListener listener) {
		sizeChangeListener = listener;
	}

	public void stopMedia() {
		try {
			// isPrepared is false between initMedia and the prepared callback, so a pause
			// requested during preparation is ignored.
			if (mMediaPlayer != null && mMediaPlayer.isPlaying() && isPrepared) {
				isStop = true;
				mMediaPlayer.pause();
			}
		} catch (Exception e) {
			System.out.println("********eeee**********" + e);
		}
	}

	public void startMedia() {
		try {

			// Resumes only a prepared player that is not already playing, so repeated calls do
			// nothing.
			if (mMediaPlayer != null && !mMediaPlayer.isPlaying() && isPrepared) {
				isStop = false;
				if (playImage != null) {
					playImage.setVisibility(View.GONE);
				}
				mMediaPlayer.start();
			}
			if (mMediaPlayer == null) {
				System.out.println("********Media is null**********");
			}
		} catch (Exception e) {
			System.out.println("********eeee11**********" + e);
		}
	}

	@Override
	public boolean isAvailable() {
		boolean available = super.isAvailable();
		System.out.println("*****is avaliable****" + available);
		return available;
	}

	public void initMediaWithResult() {
		initMedia();
	}

	public void initMedia() {
		try {
			if (surface == null || path == null) {
				return;
			} else {
				isPrepared = false;
				// An existing player is stopped and keeps the data source it was first given; only
				// a newly created player reads path.
				if (mMediaPlayer != null) {
					mMediaPlayer.stop();
				} else {
					mMediaPlayer = new MediaPlayer();
					mMediaPlayer.setDataSource(path);
				}
				mMediaPlayer.setSurface(surface);
				mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
					@Override
					public boolean onError(MediaPlayer mp, int what, int extra) {
						return false;
					}
				});
				if (sizeChangeListener != null) {
					mMediaPlayer.setOnVideoSizeChangedListener(sizeChangeListener);
				}

				mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
						// Looping is read from isRepeat here, so setRepeat affects playback only
						// from the next preparation.
						mp.setLooping(isRepeat);
						if (!mMediaPlayer.isPlaying()) {
							mMediaPlayer.start();
						}

						isPrepared = true;
						self.setVisibility(View.VISIBLE);

					}
				});
				mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {

						if (playImage != null) {
							playImage.setVisibility(View.VISIBLE);
						}
					}
				});
				// Preparation finishes in the prepared listener above, which starts playback;
				// until then isPrepared stays false.
				mMediaPlayer.prepareAsync();
				isFirst = false;
			}

		} catch (Exception e) {

			System.out.println(e);
		}
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {

		if (surfaceTexture == null) {
			System.out.println("*****sur is null");
		} else {

			// A new Surface wraps each texture that becomes available and is handed to the player;
			// the previous one was released when its texture was destroyed.
			surface = new Surface(surfaceTexture);
			initMedia();
		}
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {

	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
		// The player lets go of the surface, which is released; returning true lets the view
		// release the SurfaceTexture. A texture that becomes available again gets a new surface.
		if (mMediaPlayer != null) {
			mMediaPlayer.setSurface(null);
		}
		if (surface != null) {
			surface.release();
			surface = null;
		}
		return true;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

	}

	public void release() {
		if (mMediaPlayer != null) {
			// The field is nulled so that the next initMedia creates a fresh player.
			mMediaPlayer.release();
			mMediaPlayer = null;
		}

	}

	public boolean isRepeat() {
		return isRepeat;
	}

	public void setRepeat(boolean isRepeat) {
		this.isRepeat = isRepeat;
	}

	public void setPlayImage(ImageView playImage) {
		this.playImage = playImage;
	}

}
