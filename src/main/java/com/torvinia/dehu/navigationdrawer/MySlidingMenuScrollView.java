/*
 * Shows the drawer's scrolling menu. myInit places one vertical LinearLayout inside the
 * ScrollView, and group headers, divider lines and clickable button rows are appended to it in
 * call order. Each button row stores its action command, its optional action object and its
 * optional own listener in a MyReturn tag. onClick reads that tag back and, in a posted runnable,
 * forwards the click to the row's listener or to the shared one. It then closes the drawer through
 * the manager.
 */
package com.torvinia.dehu.navigationdrawer;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torvinia.dehu.R;
import com.torvinia.dehu.prgutil.SpecUtil;
import com.torvinia.dehu.textstyle.MyDocument;
import com.torvinia.dehu.uiutil.MyBadgeView;
import com.torvinia.dehu.uiutil.MyLineView;
import com.torvinia.dehu.uiutil.MyToolBarButton;
import com.torvinia.dehu.util.MyReturn;
import com.torvinia.dehu.util.MyUtil;

public class MySlidingMenuScrollView extends ScrollView implements View.OnClickListener {

	Context context;
	LinearLayout layout;
	MyNavigationDrawerManager slidingMenu;
	View.OnClickListener clickListener;
	
	public MySlidingMenuScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }
    
    public MySlidingMenuScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }
    
    public MySlidingMenuScrollView(Context context) {
        super(context);
        this.context = context;
    }
    
    /**
     * Must be called exactly once before any add or remove method, because layout stays null until
     * then; a second call would add another child, which a ScrollView rejects with
     * IllegalStateException.
     */
    public void myInit(MyNavigationDrawerManager slidingMenu, View.OnClickListener clickListener) {
    	this.slidingMenu = slidingMenu;
    	this.clickListener = clickListener;
    	layout = new LinearLayout(context);
    	layout.setOrientation(LinearLayout.VERTICAL);
        addView(layout);
    }
    
    public void removeAllMenus() {
    	layout.removeAllViews();
    }
    
    /**
     * The text is parsed as HTML by MyDocument.fromHtml, which is why callers wrap headers in <b>
     * tags.
     */
    public void addGroupView(String text) throws Throwable {
    	
    	TextView view = new TextView(context);
    	view.setText(MyDocument.fromHtml(text), TextView.BufferType.SPANNABLE);
    	view.setBackgroundResource(0);
    	// Padding is given in raw pixels, while margins are converted through getZTEPixel.
    	view.setPadding(2, 0, 5, 0);
    	view.setTextSize(15);
    	view.setSingleLine(false);
    	view.setTextColor(0xFF999999);
    	
    	LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.weight = 0f;
		lp.topMargin = SpecUtil.getZTEPixel(25);
		lp.bottomMargin = SpecUtil.getZTEPixel(2);
		lp.leftMargin = SpecUtil.getZTEPixel(20);
		lp.rightMargin = SpecUtil.getZTEPixel(20);
    	layout.addView(view, lp);
    }
    
    /**
     * The height goes straight into lp.height as pixels; callers pass 3 under group headers and 1
     * between buttons.
     */
    public void addLineView(int height) {

    	MyLineView view = new MyLineView(context, Color.argb(110, 100, 100, 100));
    	view.setPadding(2, 0, 2, 0);
    	LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.weight = 0f;
		lp.height = height;
		lp.leftMargin = SpecUtil.getZTEPixel(13);
		lp.rightMargin = SpecUtil.getZTEPixel(13);
    	layout.addView(view, lp);
    }
    
    /**
     * Same as the full form with no action object, badge or own listener.
     */
    public void addButtonView(int imageResourceId, String text, String actionCommand) throws  Throwable {
    	addButtonView(imageResourceId, text, actionCommand, null);
    }
     
    public void addButtonView(int imageResourceId, String text, String actionCommand, Object actionObject) throws  Throwable {
    	addButtonView(imageResourceId, text, actionCommand, actionObject, null, null);
    }
    
    public void addButtonView(int imageResourceId, String text, String actionCommand, Object actionObject, String badgeStr, View.OnClickListener myClickListener) throws  Throwable {
    	
    	// onClick casts ret1 back to String, ret2 to View and ret3 to OnClickListener, so
    	// actionObject must be a View or null.
    	final MyReturn obj = new MyReturn();
    	obj.ret1 = actionCommand;
    	obj.ret2 = actionObject;
    	obj.ret3 = myClickListener;
    	
    	LinearLayout layout2 = new LinearLayout(context);	
    	layout2.setOrientation(LinearLayout.HORIZONTAL);

    	layout2.setBackgroundResource(R.layout.selector_button_sliding_menu_background);
    	layout2.setClickable(true);
    	layout2.setOnClickListener(this);
    	layout2.setTag(obj);
    	
		TextView textView = new TextView(context);
		textView.setText(text);
		textView.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
    	textView.setTextSize(17);
    	textView.setSingleLine(false);
    	textView.setBackgroundResource(0);
    	textView.setPadding(2, 0, 5, 0);
		textView.setTextColor(0xFFCCCCCC);
		textView.setFocusable(true);
		textView.setFocusableInTouchMode(true);

    	ImageView imageView = new ImageView(context);
    	// -1 hides the icon and gives the text 10-unit vertical margins instead of 5; 0 leaves an
    	// empty ImageView that still takes part in layout.
    	if (imageResourceId == -1) {
    		imageView.setVisibility(GONE);
    	} else
    	if (imageResourceId != 0) {
    		imageView.setImageResource(imageResourceId);
    	}
    	imageView.setBackgroundResource(0);
    	
    	// fill parameter for image icon - resize
    	float iconResizeMultiplier = 0.94f;
    	LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,  LayoutParams.MATCH_PARENT);
		lp.weight = 0f;
    	lp.gravity = Gravity.CENTER_VERTICAL;
    	lp.leftMargin = SpecUtil.getZTEPixel(4);
    	lp.topMargin = SpecUtil.getZTEPixel(10);
    	lp.bottomMargin = SpecUtil.getZTEPixel(10);
		SpecUtil.fillIconResizeParam(lp, imageView, iconResizeMultiplier);
		// add image icon
    	layout2.addView(imageView, lp);
    	
    	LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,  LayoutParams.WRAP_CONTENT);
		// Weight 1 lets the text take all width the icon leaves.
		lp1.weight=1f;
		lp1.gravity = Gravity.CENTER_VERTICAL;
		lp1.leftMargin = SpecUtil.getZTEPixel(8);
		if (imageResourceId == -1) {
			lp1.topMargin = SpecUtil.getZTEPixel(10);
			lp1.bottomMargin = SpecUtil.getZTEPixel(10);
		} else {
			lp1.topMargin = SpecUtil.getZTEPixel(5);
			lp1.bottomMargin = SpecUtil.getZTEPixel(5);
		}
		// add text
    	layout2.addView(textView, lp1);
    	
    	LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp2.weight = 0f;
		lp2.leftMargin = SpecUtil.getZTEPixel(13);
		lp2.rightMargin = SpecUtil.getZTEPixel(13);
		lp2.topMargin = SpecUtil.getZTEPixel(2);
		lp2.bottomMargin = SpecUtil.getZTEPixel(2);
    	layout.addView(layout2, lp2);
    	
  		// The badge is attached to the row after the row is added, and show is posted so that it
  		// runs after this call returns.
  		if (!MyUtil.isEmpty(badgeStr)) {
  			final MyBadgeView myBadgeView = new MyBadgeView(context, layout2);
  			myBadgeView.setText(badgeStr);
  			myBadgeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
  			myBadgeView.setBackgroundResource(R.drawable.badge_view_small);
  			MyUtil.post(new Runnable() { public void run() {
  				try {
  					myBadgeView.show();
  				} catch (Throwable ex) {
  					MyUtil.msgError(ex);
  				}
  			}});
  			
  		}
		
    }
    
    
	@Override
	public void onClick(View view) {
		// Only the row layouts get this listener, so only they react here.
		if (view instanceof LinearLayout) {
			MyReturn obj = (MyReturn) view.getTag();
			final String actionCommand = (String) obj.ret1;
			final View actionObject = (View) obj.ret2;
			final View.OnClickListener myClickListener = (View.OnClickListener) obj.ret3;
			
			MyUtil.post(new Runnable() { public void run() {
				try {
					final View.OnClickListener curClickListener = 
							(myClickListener!=null ? myClickListener : clickListener);
					if (curClickListener != null) {
						if (actionObject != null) {
							curClickListener.onClick(actionObject);
						} else {
							// Without an action object, a new MyToolBarButton carries the command
							// string to the listener as the clicked view.
							MyToolBarButton button = new MyToolBarButton(context);
							button.actionCommand = actionCommand;
							curClickListener.onClick(button);
						}
					}
					// Closing is posted again, so it runs after the listener's own work.
					MyUtil.post(new Runnable() { public void run() {
						try {
						   if (slidingMenu.isMenuShowing()) { slidingMenu.showContent(); }
						} catch (Throwable ex) {
							MyUtil.msgError(ex);
						}
					}});
				} catch (Throwable ex) {
					MyUtil.msgError(ex);
				}
			}});
			
		}
	}

    
}
