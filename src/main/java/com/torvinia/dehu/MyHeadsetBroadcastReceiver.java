/*
 * Receives media-button broadcasts and toggles the learn-play panel's player between playing and
 * paused when a play/pause or headset-hook key goes down. It acts only while that panel's curPanel
 * is 2. Any exception, including one from an intent without a key event, is swallowed.
 */
package com.torvinia.dehu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.torvinia.dehu.prgutil.AppUIUtil;

public class MyHeadsetBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
		    String intentAction = intent.getAction();
		    if (Intent.ACTION_MEDIA_BUTTON.equals(intentAction)) {
		    	KeyEvent event = (KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
		        int keycode = event.getKeyCode();
		        int action = event.getAction();
		        if (keycode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE || keycode == KeyEvent.KEYCODE_HEADSETHOOK) {
		            // Only the down action toggles, so the matching release cannot toggle playback
		            // a second time.
		            if (action == KeyEvent.ACTION_DOWN) {
		            	if (AppUIUtil.myLearnPlayPanel != null && AppUIUtil.myLearnPlayPanel.curPanel == 2) {
				    		if (AppUIUtil.myLearnPlayPanel.myPlayMp3.isPlaying()) {
					    		AppUIUtil.myLearnPlayPanel.myPlayMp3.pausePlay();
				    		} else {
					    		AppUIUtil.myLearnPlayPanel.myPlayMp3.startPlay();
				    		}
		            	}
		            }
		        }
		    }
		}
		catch (Throwable t) {
		}
	}
}
