/*
 * Plays a video or audio path in a full-window dialog with a close button, a seek bar,
 * elapsed-time text and an indeterminate spinner. init builds a vertical layout: a weighted top
 * frame holds the video, the close button, the spinner and an optional logo, and a fixed 90dp
 * bottom frame holds the seek bar, the control button, the time text and an optional bar image.
 * Callers set a path through setMediaPath or one of its two aliases. Once the VideoView is
 * prepared, startPlay sets the seek range and starts playback, and updatePosition then reposts
 * itself every 500 ms until onStop removes it.
 */
package com.elmefen;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.VideoView;

import com.elmefen.AdControl.OnDialogCreateListener;

import java.util.concurrent.atomic.AtomicBoolean;

public class MediaPlayerDialog extends CustomDialog{

	private ImageButton mCloseButton;
	VideoView mVideoView;

	SeekBar mSeekBar;

	TextView mTimeText;
	ImageButton mControlButton;
	/**
	 * True between the user's start and stop of a drag. While it is set, updatePosition leaves the
	 * bar alone and onProgressChanged seeks.
	 */
	boolean isMoveingSeekBar = false;
	/**
	 * Bound to the looper of the thread that builds the dialog, so the position loop posted
	 * through it runs on that thread.
	 */
	private final Handler handler = new Handler();
	FrameLayout mLayoutBottom;
	LinearLayout mlinearLayout;
	ProgressBar mProgressBar;
	private FrameLayout mLayoutTop;

	private static int FILL_PARENT = android.view.ViewGroup.LayoutParams.FILL_PARENT;
	private static int WRAP_CONTENT = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
	ImageView imageLogo;
	ImageView imageBar;
	/**
	 * Holds the most recently constructed instance; each new construction overwrites it.
	 */
	public static Dialog mediaDialog = null;
	public static AtomicBoolean isShown = new AtomicBoolean(false);
	String mediaPath = "";

	public MediaPlayerDialog(Context context,
			OnDialogCreateListener onDialogCreateListener) {
		super(context, onDialogCreateListener);
		// Published before init runs, so the static reference exists before any view has been
		// built.
		mediaDialog =this;
		this.init(context);
	}

	private void init(Context context) {
		// Both the back key and a touch outside the window dismiss the dialog.
		this.setCancelable(true);
		this.setCanceledOnTouchOutside(true);
		mVideoView = new VideoView(context);
		mVideoView.setOnErrorListener(new OnErrorListener() {
			// Returning true for every error marks it as handled, so the VideoView shows no error
			// dialog of its own. Only a server-died error tears the dialog down; other errors are
			// swallowed.
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				if (what ==  MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
					// Pins the bar at the duration, as the completion handler does, before the
					// controls are hidden.
					mSeekBar.setProgress(mVideoView.getDuration());
					mProgressBar.setVisibility(View.GONE);
					mSeekBar.setVisibility(View.INVISIBLE);
					// imageLogo and imageBar are only created on FROYO or later, so they can be
					// null here.
					if (imageLogo != null) imageLogo.setVisibility(View.INVISIBLE);
					mTimeText.setVisibility(View.INVISIBLE);
					mControlButton.setVisibility(View.INVISIBLE);
					if (imageBar != null) imageBar.setVisibility(View.INVISIBLE);
					Config.LogDebug("MediaPlayerDialog", "MEDIA_ERROR_SERVER_DIED");
					mVideoView.stopPlayback();
					// Playback is stopped and released before the dialog closes.
					dismiss();
				}
				return true;
			}
		});
		
		mVideoView.setOnCompletionListener(new OnCompletionListener() {
			// Completion hides the controls but leaves the dialog open; it closes through the
			// close button, the back key or an outside touch.
			@Override
			public void onCompletion(MediaPlayer mp) {
				mSeekBar.setProgress(mVideoView.getDuration());
				mProgressBar.setVisibility(View.GONE);
				mSeekBar.setVisibility(View.INVISIBLE);
				if (imageLogo != null) imageLogo.setVisibility(View.INVISIBLE);
				mTimeText.setVisibility(View.INVISIBLE);
				mControlButton.setVisibility(View.INVISIBLE);
				if (imageBar != null) imageBar.setVisibility(View.INVISIBLE);
				Config.LogDebug("MediaPlayerDialog", "MEDIA_INFO_BUFFERING_START");
			}
		});
		mVideoView.setOnPreparedListener(new OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				startPlay();
			}
		});

		mlinearLayout = new LinearLayout(context);
		mLayoutTop = new FrameLayout(context);
		mLayoutBottom = new FrameLayout(context);
		mlinearLayout.setOrientation(LinearLayout.VERTICAL);

		FrameLayout.LayoutParams videoParams = new FrameLayout.LayoutParams(
				FILL_PARENT, FILL_PARENT);
		videoParams.gravity = Gravity.CENTER;

		mLayoutTop.addView(mVideoView, videoParams);

		mSeekBar = new SeekBar(context);
		mSeekBar.setVisibility(View.INVISIBLE);
		mSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			public void onStopTrackingTouch(SeekBar arg0) {
				isMoveingSeekBar = false;
			}

			public void onStartTrackingTouch(SeekBar arg0) {
				isMoveingSeekBar = true;
			}

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromTouch) {
				// fromTouch covers taps and isMoveingSeekBar covers drags. The setProgress calls
				// from updatePosition carry neither, so they never seek the video back.
				if (fromTouch || isMoveingSeekBar) {
					mVideoView.seekTo(progress);
				}
			}
		});

		FrameLayout.LayoutParams seekParams = new FrameLayout.LayoutParams(
				FILL_PARENT, WRAP_CONTENT);
		seekParams.gravity = Gravity.BOTTOM;
		// Converts dp to pixels; at density 2.0, 10dp becomes 20 px.
		seekParams.rightMargin = (int)(10 * context.getResources().getDisplayMetrics().density);
		seekParams.leftMargin = (int)(10 * context.getResources().getDisplayMetrics().density);
		// The 35dp margin lifts the bar above the time text and control button, which sit 5dp from
		// the bottom.
		seekParams.bottomMargin = (int)(35 * context.getResources().getDisplayMetrics().density);

		mLayoutBottom.addView(mSeekBar, seekParams);

		mCloseButton = new ImageButton(context);
		// Removes the default button frame so only the bitmap shows.
		mCloseButton.setBackgroundDrawable(null);
		mCloseButton.setPadding(0, 0, 0, 0);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			mCloseButton.setImageBitmap(Commons.getImageBitmap(Base64Images
					.getBase64Image(context, "closeButton")));
		} else {
			mCloseButton
					.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
		}
		mCloseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stops only a running playback; dismiss runs in either case.
				if(mVideoView.isPlaying()){
					mVideoView.stopPlayback();
				}
				dismiss();
			}
		});
		FrameLayout.LayoutParams closeParams = new FrameLayout.LayoutParams(
				WRAP_CONTENT, WRAP_CONTENT);
		closeParams.gravity = Gravity.RIGHT | Gravity.TOP;

		mLayoutTop.addView(mCloseButton, closeParams);

		mControlButton = new ImageButton(context);
		mControlButton.setVisibility(View.INVISIBLE);
		mControlButton.setBackgroundDrawable(null);
		mControlButton.setPadding(0, 0, 0, 0);
		FrameLayout.LayoutParams controlParams = new FrameLayout.LayoutParams(
				WRAP_CONTENT, WRAP_CONTENT);
		controlParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
		controlParams.rightMargin = (int)(10*context.getResources().getDisplayMetrics().density);
		controlParams.bottomMargin = (int)(5 *context.getResources().getDisplayMetrics().density);

		mLayoutBottom.addView(mControlButton, controlParams);

		mProgressBar = new ProgressBar(context);
		mProgressBar.setIndeterminate(true);

		FrameLayout.LayoutParams progressParams = new FrameLayout.LayoutParams(
				WRAP_CONTENT, WRAP_CONTENT);
		progressParams.gravity = Gravity.CENTER;

		mLayoutTop.addView(mProgressBar, progressParams);

		mTimeText = new TextView(context);
		mTimeText.setVisibility(View.INVISIBLE);
		mTimeText.setTextColor(0xFF424142);
		FrameLayout.LayoutParams TimeParams = new FrameLayout.LayoutParams(
				WRAP_CONTENT, WRAP_CONTENT);
		TimeParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
		TimeParams.leftMargin = (int)(10*context.getResources().getDisplayMetrics().density);
		TimeParams.bottomMargin = (int)(5 *context.getResources().getDisplayMetrics().density);

		mLayoutBottom.addView(mTimeText, TimeParams);
		
		// On older releases the logo and bar stay null, which the listeners check for.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			imageLogo = new ImageView(context);

			imageLogo.setImageBitmap(Commons
					.getImageBitmap(Base64Images.getBase64Image(context,
							"pixel_logo")));
			imageLogo.setVisibility(View.INVISIBLE);
			FrameLayout.LayoutParams logoParams = new FrameLayout.LayoutParams(
					WRAP_CONTENT, WRAP_CONTENT);
			logoParams.gravity = Gravity.CENTER;
			
			mLayoutTop.addView(imageLogo, logoParams);

			imageBar = new ImageView(context);
			imageBar.setImageBitmap(Commons
					.getImageBitmap(Base64Images.getBase64Image(context,
							"pixel_bar")));
			imageBar.setVisibility(View.INVISIBLE);

			FrameLayout.LayoutParams barParams = new FrameLayout.LayoutParams(
					WRAP_CONTENT, WRAP_CONTENT);
			barParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
			barParams.rightMargin = (int)(10*context.getResources().getDisplayMetrics().density);
			barParams.bottomMargin = (int)(70 *context.getResources().getDisplayMetrics().density);

			mLayoutBottom.addView(imageBar, barParams);
		}
		mlinearLayout.setBackgroundResource(android.R.color.background_dark);
		mVideoView.setBackgroundResource(android.R.color.background_dark);
		
		LayoutParams layoutParamsTop = new LinearLayout.LayoutParams(
				FILL_PARENT, 0);
		layoutParamsTop.weight = 1.0f;

		LayoutParams layoutParamsBottom = new LinearLayout.LayoutParams(
				FILL_PARENT, FILL_PARENT);
		// Overrides the FILL_PARENT height with a fixed 90dp.
		layoutParamsBottom.height = (int)(90 *context.getResources().getDisplayMetrics().density);

		mlinearLayout.addView(mLayoutTop, layoutParamsTop);
		mlinearLayout.addView(mLayoutBottom, layoutParamsBottom);

		this.setContentView(mlinearLayout);
		// Dialog windows wrap their content by default; this stretches the window over the screen
		// after the content is set.
		getWindow().setLayout(FILL_PARENT, FILL_PARENT);
	}

	/**
	 * Formats milliseconds as HH:MM:SS, with hours wrapping at 24. Example: 3,725,000 ms is 3725
	 * s, which is 62 min 5 s, then 1 h 2 min, giving "01:02:05".
	 */
	public String getTimeString(int time) {
		int pS = time / 1000;
		int pM = pS / 60;
		pS = pS % 60;
		int pH = pM / 60;
		pM = pM % 60;
		pH = pH % 24;
		return ((pH > 9 ? pH : "0" + pH) + ":" + (pM > 9 ? pM : "0" + pM)
				+ ":" + (pS > 9 ? pS : "0" + pS));
	}

	final void updatePosition() {
		// Clears any pending post first, so calls from both startPlay and the runnable keep a
		// single loop alive.
		handler.removeCallbacks(updatePositionRunnable);
		// The bar is left to the user while a drag is in progress.
		if (!isMoveingSeekBar) mSeekBar.setProgress(mVideoView.getCurrentPosition());
		mTimeText.setText(getTimeString(mVideoView.getCurrentPosition()));
		handler.postDelayed(updatePositionRunnable, 500);
	}

	private final Runnable updatePositionRunnable = new Runnable() {
		public void run() {
			updatePosition();
		}
	};

	/** The position loop ends with the dialog. */
	@Override
	protected void onStop() {
		handler.removeCallbacks(updatePositionRunnable);
		super.onStop();
	}

	public void startPlay() {
		try {
			mSeekBar.setProgress(0);
			mSeekBar.setMax(mVideoView.getDuration());
			// stopPlayback releases the prepared player, so it only stops a playback under way.
			if (mVideoView.isPlaying()) mVideoView.stopPlayback();
			mVideoView.start();
		} catch (Exception e) {
			Config.LogDebug("MediaPlayerDialog", "startPlay Error");
		}
		updatePosition();
	}

	public void setMediaPath(String path) {
		try {
			// setVideoPath prepares asynchronously, and onPrepared then calls startPlay, so no
			// separate start call is needed.
			mediaPath = path;
			mVideoView.setVideoPath(mediaPath);
		} catch (Exception e) {
			Config.LogDebug("MediaPlayerDialog", "setMediaPath Error");
			e.printStackTrace();
		}
	}
	
	public boolean isPlaying(){
		return mVideoView.isPlaying();
	}

	public void setVideoPath(String videoPath){
		setMediaPath(videoPath);
	}

	/**
	 * Audio takes the same VideoView path as video.
	 */
	public void setAudioPath(String audioPath){
		setMediaPath(audioPath);
	}
}
