/*
 * Wraps a single MediaPlayer in a lazily created shared instance and keeps optional play, pause,
 * seek-bar and time views in step with it. A caller first calls init with a Uri, which releases
 * any earlier player and drops every view and listener, and then attaches views and listeners
 * through the chained setters. play and pause drive the player and swap which of the play and
 * pause views is visible. They also start or stop a main-thread runnable that refreshes the seek
 * bar and run time every 500 ms while audio plays. When a track completes, that refresh stops, the
 * play view returns, and added completion listeners run in order.
 */
package cn.com.eomdou.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * One audio player for the whole app: play/pause views, a seek bar and run/total time views
 * ("MM:SS") follow the player.
 */
public class AudioWife {
	private static final int UPDATE_INTERVAL = 500;
	/**
	 * Set by the first getInstance call and never cleared by this class.
	 */
	private static AudioWife instance;

	/**
	 * Null before init, after a failed prepare and after release; every place that calls into it
	 * checks for null first.
	 */
	private MediaPlayer mMediaPlayer;
	private View mPlayView;
	private View mPauseView;
	private SeekBar mSeekBar;
	private TextView mRuntimeView;
	private TextView mTotalTimeView;
	/**
	 * Bound to the main looper, so mUpdater and the view updates it makes run on the UI thread.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Extra listeners run after the built-in handling, in the order they were added; init clears
	 * all three lists.
	 */
	private final List<MediaPlayer.OnCompletionListener> mCompletionListeners = new ArrayList<MediaPlayer.OnCompletionListener>();
	private final List<View.OnClickListener> mPlayListeners = new ArrayList<View.OnClickListener>();
	private final List<View.OnClickListener> mPauseListeners = new ArrayList<View.OnClickListener>();

	/**
	 * Refreshes the seek bar and run time, then reposts itself; once the player is paused,
	 * finished or gone the check fails, nothing is reposted and the chain ends by itself.
	 */
	private final Runnable mUpdater = new Runnable() {
		@Override
		public void run() {
			if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
				updateTime();
				mHandler.postDelayed(this, UPDATE_INTERVAL);
			}
		}
	};

	public static AudioWife getInstance() {
		if (instance == null) {
			instance = new AudioWife();
		}
		return instance;
	}

	// A new track: the previous player, views and listeners are dropped. A file that cannot be
	// prepared leaves no player.
	public AudioWife init(Context context, Uri uri) {
		// Frees the old player and any pending refresh before a new player replaces the reference.
		release();
		// Views and listeners belong to the previous track and are forgotten here, so every setter
		// has to be called again after each init.
		mPlayView = null;
		mPauseView = null;
		mSeekBar = null;
		mRuntimeView = null;
		mTotalTimeView = null;
		mCompletionListeners.clear();
		mPlayListeners.clear();
		mPauseListeners.clear();
		mMediaPlayer = new MediaPlayer();
		try {
			mMediaPlayer.setDataSource(context, uri);
			// prepare is synchronous, so init blocks the calling thread until the source is ready.
			mMediaPlayer.prepare();
		} catch (Exception e) {
			e.printStackTrace();
			// On failure the half-built player is released and left null, no completion listener
			// is attached, and later calls on this instance do nothing; the exception is only
			// printed.
			release();
			return this;
		}
		mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Stops the refresh, shows the play view and writes the final position before
				// outside listeners run, so they see the views already in their finished state.
				mHandler.removeCallbacks(mUpdater);
				showPlay(true);
				updateTime();
				for (MediaPlayer.OnCompletionListener l : mCompletionListeners) {
					l.onCompletion(mp);
				}
			}
		});
		return this;
	}

	public AudioWife setPlayView(View play) {
		mPlayView = play;
		// Replaces any click listener already on the view; the player starts before the added play
		// listeners are called.
		mPlayView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				play();
				for (View.OnClickListener l : mPlayListeners) {
					l.onClick(v);
				}
			}
		});
		// Matches the visible button to the current player state, so a view attached during
		// playback shows pause, not play.
		showPlay(!isPlaying());
		return this;
	}

	public AudioWife setPauseView(View pause) {
		mPauseView = pause;
		// Same pattern as the play view: the player pauses first, and then the added pause
		// listeners are called.
		mPauseView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pause();
				for (View.OnClickListener l : mPauseListeners) {
					l.onClick(v);
				}
			}
		});
		showPlay(!isPlaying());
		return this;
	}

	public AudioWife setSeekBar(SeekBar seekBar) {
		mSeekBar = seekBar;
		// Max is the duration in ms, so progress maps straight to seekTo positions; for example, a
		// 185000 ms track gives max 185000, and dragging to 60000 seeks to 01:00. With no player
		// the max is 0.
		mSeekBar.setMax(mMediaPlayer == null ? 0 : mMediaPlayer.getDuration());
		mSeekBar.setProgress(0);
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Only user drags seek; setProgress calls from updateTime arrive with fromUser
				// false, so they do not loop back into seekTo.
				if (fromUser && mMediaPlayer != null) {
					mMediaPlayer.seekTo(progress);
					updateTime();
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		return this;
	}

	public AudioWife setRuntimeView(TextView runtime) {
		mRuntimeView = runtime;
		// Fills the view right away with the current position instead of waiting for the next
		// refresh tick.
		updateTime();
		return this;
	}

	public AudioWife setTotalTimeView(TextView total) {
		mTotalTimeView = total;
		// Written once, here; nothing refreshes it later. A 185000 ms duration shows "03:05".
		mTotalTimeView.setText(format(mMediaPlayer == null ? 0 : mMediaPlayer.getDuration()));
		return this;
	}

	public AudioWife addOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
		// Duplicates are kept, so a listener added twice runs twice on each completion.
		mCompletionListeners.add(listener);
		return this;
	}

	public AudioWife addOnPlayClickListener(View.OnClickListener listener) {
		mPlayListeners.add(listener);
		return this;
	}

	public AudioWife addOnPauseClickListener(View.OnClickListener listener) {
		mPauseListeners.add(listener);
		return this;
	}

	public void play() {
		if (mMediaPlayer == null) {
			return;
		}
		// start is called even if the player is already playing; removing and reposting the
		// updater keeps a single refresh chain running.
		mMediaPlayer.start();
		showPlay(false);
		mHandler.removeCallbacks(mUpdater);
		mHandler.post(mUpdater);
	}

	public void pause() {
		if (mMediaPlayer == null) {
			return;
		}
		// Skips pause on a player that is not currently playing, such as one just prepared or
		// already finished; the views still switch to play.
		if (mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
		}
		mHandler.removeCallbacks(mUpdater);
		showPlay(true);
	}

	/**
	 * May return null, and code that drives the player directly bypasses the view syncing done by
	 * play and pause.
	 */
	public MediaPlayer getmMediaPlayer() {
		return mMediaPlayer;
	}

	private boolean isPlaying() {
		return mMediaPlayer != null && mMediaPlayer.isPlaying();
	}

	private void release() {
		mHandler.removeCallbacks(mUpdater);
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			// Nulled after release so no later call reaches a released player.
			mMediaPlayer = null;
		}
	}

	/**
	 * Shows exactly one of the two views: true shows play and hides pause, false does the reverse;
	 * GONE also takes the hidden view out of layout. Either view may be absent.
	 */
	private void showPlay(boolean playVisible) {
		if (mPlayView != null) {
			mPlayView.setVisibility(playVisible ? View.VISIBLE : View.GONE);
		}
		if (mPauseView != null) {
			mPauseView.setVisibility(playVisible ? View.GONE : View.VISIBLE);
		}
	}

	private void updateTime() {
		// With no player the position is 0, so the bar and the run time reset to the start.
		int position = mMediaPlayer == null ? 0 : mMediaPlayer.getCurrentPosition();
		if (mSeekBar != null) {
			mSeekBar.setProgress(position);
		}
		if (mRuntimeView != null) {
			mRuntimeView.setText(format(position));
		}
	}

	// milliseconds to "MM:SS"
	private static String format(int ms) {
		// Integer division drops the milliseconds, so 65432 ms gives 65 s and shows "01:05";
		// minutes do not wrap into hours, so 3725000 ms shows "62:05".
		int sec = ms / 1000;
		// Locale.US keeps the digits ASCII whatever the device locale is.
		return String.format(Locale.US, "%02d:%02d", sec / 60, sec % 60);
	}
}
