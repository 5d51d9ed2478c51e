/*
 * Checks that the headset button and the play/pause key each pause and then resume the play queue
 * of the learn panel. After A1 is downloaded and repetition learning shows its first word, the
 * test runs two rounds: the first round uses a headset-hook key event broadcast to
 * MyHeadsetBroadcastReceiver, and the second dispatches the play/pause key to the activity. In
 * each round the first press must stop playing and freeze the queue's size. The second press must
 * let the queue shrink again.
 */
package com.torvinia.dehu;

import static com.torvinia.dehu.LearnModesTest.mode;
import static com.torvinia.dehu.LearnModesTest.panel;
import static com.torvinia.dehu.LearnModesTest.play;
import static com.torvinia.dehu.LearnModesTest.shownWord;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;
import android.view.KeyEvent;
import com.torvinia.dehu.mp3.MyPlayMp3;
import com.torvinia.dehu.standin.StandInSite;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The headset button (media button broadcast) and the play/pause key pause and resume the play panel. */
@RunWith(RobolectricTestRunner.class)
public class MediaButtonTest {

	@Test
	public void theMediaButtonAndThePlayPauseKeyPauseAndResumeThePlayback() throws Throwable {
		StandInSite site = StandInSite.start();
		try {
			TorviNiaActivity activity = AppHost.start(site);
			AppHost.downloadLevel("A1");
			play(mode("FREE", "CHOOSELEARN", "LEARN"));
			shownWord();
			Intent button = new Intent(Intent.ACTION_MEDIA_BUTTON)
					.setComponent(new ComponentName(activity, MyHeadsetBroadcastReceiver.class))
					.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
			for (int press = 0; press < 2; press++) {
				// a long wait of the queue (not one about to end) is running
				AppHost.waitFor(() -> {
					MyPlayMp3.WaitAndPlayNextThread wait = panel().myPlayMp3.waitAndPlayNextThread;
					return wait != null && wait.waitMillis > 500;
				}, 10000);
				if (press == 0) {
					activity.sendBroadcast(button);
				} else {
					activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
				}
				AppHost.idle();
				// The test records the queue size after the press has been handled; a paused queue
				// must still hold this many operations later.
				int left = panel().myPlayMp3.playOperationV.size();
				// idleFor moves only the main looper's clock, and the sleep lets real time pass as
				// well, so a queue that was not paused would have moved on by the checks.
				AppHost.idleFor(3000);
				Thread.sleep(1600);
				AppHost.idle();
				assertTrue(panel().myPlayMp3.isStoppedPlaying);
				assertEquals(left, panel().myPlayMp3.playOperationV.size());
				if (press == 0) {
					activity.sendBroadcast(button);
				} else {
					activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
				}
				// Resuming is proved by the queue dropping below the recorded size within 10 s.
				AppHost.waitFor(() -> panel().myPlayMp3.playOperationV.size() < left, 10000);
			}
		} finally {
			site.stop();
		}
	}
}
