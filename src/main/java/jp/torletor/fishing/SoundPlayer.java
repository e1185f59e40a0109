/*
 * Drains sound commands from native code and plays or stops SoundPool streams held in Fishing's
 * arrays until ndkSoundEvent returns -1.
 */
package jp.torletor.fishing;

import android.content.Context;

class SoundPlayer{
	public SoundPlayer(Context context){}
	public native int ndkSoundEvent();
	public void main(){
		int tmpStatus = 1;
		while(tmpStatus==1){
			
			int tmpEvent = ndkSoundEvent();
			if(tmpEvent!=-1){
				// Bit 0 plays, bit 1 loops, bit 2 stops, and bits 8-15 pick the sound: 0x0303
				// plays sound 3 looping.
				int flagPlay = tmpEvent 	& 1;
				int flagLoop = tmpEvent 	& 2;
				int flagStop = tmpEvent 	& 4;
				int soundNum = (tmpEvent>>8)& 0xff;
				
				// A stored volume of -1 means full volume 1.
				float volume = Fishing.m_soundVolune; if(Fishing.m_soundVolune==-1){volume=1;}
				// For SoundPool, a loop value of -1 repeats until the stream is stopped.
				if(flagPlay!=0){if(flagLoop!=0){Fishing.m_streamIds[soundNum]=Fishing.m_soundPool.play(Fishing.m_soundIds[soundNum], volume, volume, 1, -1, 1);}else{Fishing.m_streamIds[soundNum]=Fishing.m_soundPool.play(Fishing.m_soundIds[soundNum], volume, volume, 1, 0, 1);}}
				// A stream id of -1 marks no stream to stop.
				if(flagStop!=0){if(Fishing.m_streamIds[soundNum]!=-1){Fishing.m_soundPool.stop(Fishing.m_streamIds[soundNum]);Fishing.m_streamIds[soundNum]=-1;}}
			}else{
				tmpStatus=0;
			}
		}
		
	}

}
