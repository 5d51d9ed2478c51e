package com.torvinia.dehu;

import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import com.torvinia.dehu.db.MyWordData;
import com.torvinia.dehu.mp3.MyPlayMp3;
import com.torvinia.dehu.mp3.MyPlayMp3Interface;
import com.torvinia.dehu.prgutil.AppUtil;
import com.torvinia.dehu.prgutil.SpecUtil;
import com.torvinia.dehu.util.MyUtil;
import com.torvinia.dehu.util.MyVector;

/**
 * Panel that drives word playback via the MyPlayMp3 operation queue and shows progress and example
 * images.
 */
public class MyLearnPlayPanel extends LinearLayout implements MyPlayMp3Interface,
View.OnClickListener, View.OnLongClickListener {
	private String processStatus = "";
	
	public String imageSize = "0";
	
	private ImageView imageImageView;
	private ProgressBar progressBar;
	
	private boolean isInRepeatMode = false;
	private boolean lastIsInRepeatMode = false;
	private MyVector repeatPlayItemIndexV = new MyVector();
	
	private MyWordData myWordData;

	private LinearLayout imageLinearLayout;
	
	public MyPlayMp3 myPlayMp3;
	
	public void addOperationVToStartWithStop(MyVector startOperationV) {
		int i, j;
		
		// drop everything queued up to and including a pending STOP
		for (i = 0; i < myPlayMp3.playOperationV.size(); i++) {
			Object o = myPlayMp3.playOperationV.get(i);
			if ("STOP".equals(o)) {
				for (j=0; j<=i; j++)
					myPlayMp3.playOperationV.removeAt(0);
			}
		}
		
		// Pause before rebuilding the queue so nothing plays from it while it is rearranged.
		myPlayMp3.pausePlay();

		myPlayMp3.isStoppedPlaying = false;
		
		// After this the queue reads: new operations, then STOP, then whatever was left from
		// before.
		myPlayMp3.playOperationV.insertElementAt("STOP", 0);
		
		// put the new operations in front of the STOP, keeping their order
		if (startOperationV != null) {
			// Walks backwards because each insert goes to index 0; inserting B then A for [A, B]
			// yields A, B, STOP.
			for (i = startOperationV.size()-1; i >= 0; i--) {
				Object o = startOperationV.get(i);
				myPlayMp3.playOperationV.insertElementAt(o, 0);
			}
		} 
	}
	
	private String curCategoryCode;
	private String curCategoryName;
	
	public void rePlay() throws Throwable {
		
		MyUtil.myToast(MyUtil.fordit(R.string.Restart) + " ....");
		loadPlayPanel2(curCategoryCode, curCategoryName, true);
				
	}

	private int curPlayItemIndex = -1;
	private MyVector playItemWordCodeV = new MyVector();
	public void fillCurProgressBar() {
		fillCurProgressBar(false);
	}
	
	public void fillCurProgressBar(boolean onlyReset) {
		
		if (isInRepeatMode) {
			int max = 5;
			// Repeat mode always counts out of 5; with 2 items left to repeat the bar shows 3 of
			// 5.
			int progress = 5 - repeatPlayItemIndexV.size();
			if (lastIsInRepeatMode != isInRepeatMode || onlyReset) {
				lastIsInRepeatMode = isInRepeatMode;
				Drawable newdraw =  AppUtil.bibleDiscovery.getResources().getDrawable(R.layout.progressbar_repeat_states);
				// The drawable is swapped only when the mode changes or a reset is asked for, and
				// the new one takes over the old bounds so it draws in the same area.
				Rect temp_rect = progressBar.getProgressDrawable().getBounds();
				progressBar.setProgressDrawable( newdraw );
				progressBar.getProgressDrawable().setBounds( temp_rect );
			}
			progressBar.setMax(max);
			progressBar.setProgress(progress);
		} else {
			int max = playItemWordCodeV.size();
			// curPlayItemIndex starts at -1, so nothing played yet shows as 0.
			int progress = curPlayItemIndex + 1;
			if (lastIsInRepeatMode != isInRepeatMode || onlyReset) {
				lastIsInRepeatMode = isInRepeatMode;
				Drawable newdraw =  AppUtil.bibleDiscovery.getResources().getDrawable(R.layout.progressbar_states);
				Rect temp_rect = progressBar.getProgressDrawable().getBounds();
				progressBar.setProgressDrawable( newdraw );
				progressBar.getProgressDrawable().setBounds( temp_rect );
			}
			progressBar.setMax(max);
			progressBar.setProgress(progress);
		}
	}
	
	/**
	 * Finds the first audio, speak or WAIT operation from the head and is true only if it is a
	 * WAIT; an empty queue, or one without such operations, gives false.
	 */
	public boolean isFirstImportantOperationWait() {
		
		if (myPlayMp3.playOperationV.size() == 0)
			return false;

		Object o = null;
		for (int i = 0; i < myPlayMp3.playOperationV.size(); i++) {
			o = myPlayMp3.playOperationV.get(i);
			if (o instanceof byte[])
				break;
			if (o instanceof String) {
				String op = (String) o;
				if (op.startsWith("US_SPEAK"))
					break;
				if (op.startsWith("HU_SPEAK"))
					break;
				if (op.startsWith("WAIT"))
					break;
			}
		}
		if (o instanceof String) {
			String op = (String) o;
			if (op.startsWith("WAIT"))
				return true;
		}
		return false;
	}
	
	/**
	 * Same check as above, scanning from the tail.
	 */
	public boolean isLastImportantOperationWait() {

		if (myPlayMp3.playOperationV.size() == 0)
			return false;

		Object o = null;
		for (int i = myPlayMp3.playOperationV.size() - 1; i >= 0; i--) {
			o = myPlayMp3.playOperationV.get(i);
			if (o instanceof byte[])
				break;
			if (o instanceof String) {
				String op = (String) o;
				if (op.startsWith("US_SPEAK"))
					break;
				if (op.startsWith("HU_SPEAK"))
					break;
				if (op.startsWith("WAIT"))
					break;
			}
		}
		if (o instanceof String) {
			String op = (String) o;
			if (op.startsWith("WAIT"))
				return true;
		}
		return false;
	}
	
public void fillImage() {
		
		// processStatus must start with "EXAMPLE:" followed by the example index.
		String strEx = processStatus.substring("EXAMPLE:".length());
		int curExampleIndex = MyUtil.stringToInt(strEx);
	
		fillImage(curExampleIndex);
	}
	
	
	public void fillImage(int curExampleIndex) {
		// The image row is hidden whenever there is no image for this index or images are switched
		// off.
		if ("0".equals(imageSize)) {
			imageLinearLayout.setVisibility(View.GONE);
			return;
		}
		if (curExampleIndex < 0) {
			imageLinearLayout.setVisibility(View.GONE);
			return;
		}
		if (myWordData.imgV.size() == 0) {
			imageLinearLayout.setVisibility(View.GONE);
			return;
		}
		if (myWordData.imgV.size()-1 < curExampleIndex) {
			imageLinearLayout.setVisibility(View.GONE);
			return;
		}
		byte[] imageSmall = (byte[]) myWordData.imgV.get(curExampleIndex);
		if (imageSmall == null || imageSmall.length == 0) {
			imageLinearLayout.setVisibility(View.GONE);
			return;
		}
		
		BitmapDrawable imageBitDrawable = SpecUtil.convertByteArrayToImage(imageSmall);
		
		imageImageView.setImageDrawable(imageBitDrawable);

		imageLinearLayout.setVisibility(View.VISIBLE);
	}
	
}
