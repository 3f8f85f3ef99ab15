/*
 * Requests and abandons audio focus for the music stream and forwards system focus changes to an
 * AudioFocusCallback.
 */
package com.mivorio.dev245803.app275510;

import android.content.Context;
import android.media.AudioManager;

public final class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener
{
	AudioFocusCallback listener;
	AudioManager audioManager;

	public AudioFocusHelper(Context context, AudioFocusCallback listener)
	{
		this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		this.listener = listener;
	}

	public final boolean abandonFocus()
	{
		// Both focus methods return true only when AudioManager answers
		// AUDIOFOCUS_REQUEST_GRANTED.
		return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.abandonAudioFocus(this);
	}

	public final boolean requestFocus(int focusType)
	{
		return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, focusType);
	}

	@Override
	public final void onAudioFocusChange(int focusChange)
	{
		// Transient losses that allow ducking pass canDuck true, and permanent or plain transient
		// losses pass false. Other change codes are ignored, and so is every change while listener
		// is null.
		if (listener != null)
			switch (focusChange)
			{
				case AudioManager.AUDIOFOCUS_GAIN:
					listener.onFocusGained();
					break;
				case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
					listener.onFocusLost(true);
					break;
				case AudioManager.AUDIOFOCUS_LOSS:
				case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
					listener.onFocusLost(false);
					break;
			}
	}
}
