/*
 * Plays background music as the native side asks: main() reads a track-change code and a pause
 * code, then replaces, resumes or pauses the shared MediaPlayer kept in Fishing's static fields.
 * That state is the player, the current track number, a flag for a player paused by a pause event,
 * and a volume where -1 means full volume. Pause and Play call the player directly and need it to
 * be non-null.
 */
package jp.torletor.fishing;

import android.content.Context;
import android.media.MediaPlayer;

class BgmPlayer {

	public BgmPlayer(Context context) {
	}

	public void Pause() {
		Fishing.m_MediaPlayer.pause();
	}
	
	public void Play() {
		Fishing.m_MediaPlayer.start();
	}

    //--------------------------------------------------
    //  BGMイベント取得
    //--------------------------------------------------
	public native int ndkBgmEvent();
	public native int ndkBgmPauseEvent();

    //--------------------------------------------------
    //  BGMイベント
    //--------------------------------------------------
	public void main()
	{
		final int dataChange = ndkBgmEvent();
		final int dataPause  = ndkBgmPauseEvent();

		// A value of -1 means no track change was requested this time.
		if (dataChange != -1)
		{
			if (Fishing.m_BgmPlayNo == dataChange)
			{
				if (Fishing.m_MediaPlayer != null)
				{
					// Restarts only a player that is already playing or was paused by a pause
					// event.
					if (Fishing.m_MediaPlayer.isPlaying() == true || Fishing.m_BgmResumePause == true)
					{
						// A volume of -1.0 means none was set, so 1.0 is used on both channels.
						if (Fishing.m_soundVolune == -1.0f)
						{
							Fishing.m_MediaPlayer.setVolume(1.0f, 1.0f);
						}
						else
						{
							Fishing.m_MediaPlayer.setVolume(Fishing.m_soundVolune, Fishing.m_soundVolune);
						}
						
						Fishing.m_MediaPlayer.start();
					}
				}
				else
				{
					Fishing.m_MediaPlayer = MediaPlayer.create(Fishing.m_context, R.raw.bgm_01_a);

					Fishing.m_MediaPlayer.setLooping(true);
	
					if (Fishing.m_soundVolune == -1.0f)
					{
						Fishing.m_MediaPlayer.setVolume(1.0f, 1.0f);
					}
					else
					{
						Fishing.m_MediaPlayer.setVolume(Fishing.m_soundVolune, Fishing.m_soundVolune);
					}

					Fishing.m_MediaPlayer.start();
				}
			}
			else
			{
				// リソース開放
				if (Fishing.m_MediaPlayer != null)
				{
					// The old player is released before a new one is created, so only one player
					// holds native resources.
					Fishing.m_MediaPlayer.stop();
					Fishing.m_MediaPlayer.setOnCompletionListener(null);
					Fishing.m_MediaPlayer.release();
					Fishing.m_MediaPlayer = null;
				}
		
				// 取得
				switch (dataChange)
				{
				case 0:
					Fishing.m_MediaPlayer = MediaPlayer.create(Fishing.m_context, R.raw.bgm_01_a);
					break;
				case 1:
					Fishing.m_MediaPlayer = MediaPlayer.create(Fishing.m_context, R.raw.bgm_02_a);
					break;
				case 2:
					Fishing.m_MediaPlayer = MediaPlayer.create(Fishing.m_context, R.raw.bgm_03_a);
					break;
				}
				Fishing.m_BgmPlayNo = dataChange;
				
				if (Fishing.m_soundVolune == -1.0f)
				{
					Fishing.m_MediaPlayer.setVolume(1.0f, 1.0f);
				}
				else
				{
					Fishing.m_MediaPlayer.setVolume(Fishing.m_soundVolune, Fishing.m_soundVolune);
				}
				
				Fishing.m_MediaPlayer.setLooping(true);
	
				// 再生
				Fishing.m_MediaPlayer.start();
			}
			
			// After any change event the flag is cleared, so a later request for the same track
			// resumes only after a new pause.
			Fishing.m_BgmResumePause = false;
		}
		
		// 一時停止
		if (dataPause != -1)
		{
			if (Fishing.m_MediaPlayer != null && Fishing.m_MediaPlayer.isPlaying() == true)
			{
				Fishing.m_MediaPlayer.pause();
				// Marks this pause so that a later request for the same track starts the player
				// again.
				Fishing.m_BgmResumePause = true;
			}
		}
		
		return;
	}

}
