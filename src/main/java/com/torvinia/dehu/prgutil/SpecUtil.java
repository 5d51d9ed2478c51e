package com.torvinia.dehu.prgutil;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvinia.dehu.R;
import com.torvinia.dehu.db.MyWordLearningDbFile;
import com.torvinia.dehu.reg.MyRegRecord;
import com.torvinia.dehu.reg.MyRegUtil;
import com.torvinia.dehu.uiutil.MyTextView;
import com.torvinia.dehu.uiutil.MyToolBarButton;
import com.torvinia.dehu.util.MyUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

public class SpecUtil {

	public static boolean isOriginalIconset = true;
	public static boolean isNightMode = false;

	public static float internalDensity = -1f;

	public static String getInstallTemp1_Path() {
		final String prgDirStr;

		prgDirStr = MyUtil.getUserHomeDirPath() + File.separator + "databases" + File.separator + ".db_hist"
				+ "ory";
		return prgDirStr;
	}

	public static String getInstallTemp2_Path() {
		final String prgDirStr;

		prgDirStr = MyUtil.getSdcardDir() + File.separator + "tmp" + File.separator + ".dirbuf.t" + "ce";
		return prgDirStr;
	}

	private static int iconSize = 100;
	private static float iconSizeMultiplier = 1;

	private static int defaultIconWidthWithoutPadding = 0;
	private static int defaultIconHeightWithoutPadding = 0;

	public static int getIconSize() throws Throwable {
		// 100 marks "not yet read from the settings store". Any real setting replaces it on the
		// first call, so getIconFontSize and getIconSizeMultiplier share the same lazy load.
		if (iconSize == 100) {
			initIconSize();
		}
		return iconSize;
	}

	public static void initIconSize() throws Throwable {
		String defIconSize = AppUtil.sysDataDb.getProperty("ICONSIZE", "DEFAULT");
		iconSize = getIconSize(defIconSize);
		iconSizeMultiplier = getIconSizeMultiplier(iconSize);
	}

	private static int getIconSize(String defIconSize) {
		int size;
		if ("-5".equals(defIconSize)) {
			size = -5;
		} else if ("-4".equals(defIconSize)) {
			size = -4;
		} else if ("-3".equals(defIconSize)) {
			size = -3;
		} else if ("-2".equals(defIconSize)) {
			size = -2;
		} else if ("-1".equals(defIconSize)) {
			size = -1;
		} else if ("0".equals(defIconSize)) {
			size = 0;
		} else if ("DEFAULT".equals(defIconSize)) {
			// DEFAULT picks a step from the physical screen diagonal. Tests run largest first, so
			// a 10-inch device stops at the 7-inch branch and gets 0. A diagonal under 2.7 inches
			// falls through to -4.
			if (SpecUtil.isMin7Inch()) {
				size = 0;
			} else if (SpecUtil.isMin5Inch()) {
				size = -1;
			} else if (SpecUtil.isMin4Inch()) {
				size = -2;
			} else if (SpecUtil.isMin3Inch()) {
				size = -3;
			} else {
				size = -4;
			}
		} else if ("+1".equals(defIconSize)) {
			size = 1;
		} else if ("+2".equals(defIconSize)) {
			size = 2;
		} else if ("+3".equals(defIconSize)) {
			size = 3;
		} else if ("+4".equals(defIconSize)) {
			size = 4;
		} else if ("+5".equals(defIconSize)) {
			size = 5;
		} else {
			size = MyUtil.stringToInt(defIconSize);
		}
		return size;
	}

	public static int getIconFontSize() throws Throwable {
		if (iconSize == 100) {
			initIconSize();
		}
		// The cast truncates. At step -2, 20 × 0.8 gives 16.
		int textSize = (int) (20 * iconSizeMultiplier);
		return textSize;
	}

	public static float getIconSizeMultiplier() throws Throwable {
		if (iconSize == 100) {
			initIconSize();
		}
		return iconSizeMultiplier;
	}

	/**
	 * Only steps -5 to 5 have a factor. 0 and every other value scale by 1. Negative steps shrink,
	 * positive steps grow.
	 */
	private static float getIconSizeMultiplier(int iconSize) {
		float multiplier = 1;
		if (iconSize == -5) {
			multiplier = 0.65f;
		} else if (iconSize == -4) {
			multiplier = 0.7f;
		} else if (iconSize == -3) {
			multiplier = 0.75f;
		} else if (iconSize == -2) {
			multiplier = 0.8f;
		} else if (iconSize == -1) {
			multiplier = 0.95f;
		} else if (iconSize == 1) {
			multiplier = 1.1f;
		} else if (iconSize == 2) {
			multiplier = 1.15f;
		} else if (iconSize == 3) {
			multiplier = 1.20f;
		} else if (iconSize == 4) {
			multiplier = 1.25f;
		} else if (iconSize == 5) {
			multiplier = 1.3f;
		}
		return multiplier;
	}

	@SuppressLint("NewApi")
	public static float getDiameter() {
		DisplayMetrics dm = AppUtil.bibleDiscovery.getResources().getDisplayMetrics();

		float width = dm.widthPixels / dm.xdpi;
		float height = dm.heightPixels / dm.ydpi;
		float d = (float) Math.sqrt(width * width + height * height);
		return d;
	}

	public static boolean isMin3Inch() {
		// Each threshold sits a little below its nominal inch count. A screen measuring slightly
		// under 3 inches still counts as 3-inch.
		return getDiameter() >= 2.7f;
	}

	public static boolean isMin4Inch() {
		return getDiameter() >= 3.7f;
	}

	public static boolean isMin5Inch() {
		return getDiameter() >= 4.7f;
	}

	public static boolean isMin7Inch() {
		return getDiameter() >= 6.6f;
	}

	public static boolean isMin10Inch() {
		return getDiameter() >= 9.5f;
	}

	public static void fillIconResizeParam(android.widget.LinearLayout.LayoutParams lp, MyToolBarButton button)
			throws Throwable {
		fillIconResizeParam(lp, button, 1);
	}

	/**
	 * Sizes a toolbar button from the intrinsic size of the about icon, not from its own image.
	 * Size setting 0 with multiplier 1 keeps WRAP_CONTENT. Otherwise the padding is added before
	 * the global multiplier, so padding is scaled too. Example: a 48 px icon with 8 px padding on
	 * each side at setting -1 gives (48 + 16) × 0.95 = 60.8, truncated to 60.
	 */
	public static void fillIconResizeParam(android.widget.LinearLayout.LayoutParams lp, View button, float multiplier)
			throws Throwable {
		if (getIconSize() == 0 && multiplier == 1) {
			lp.width = android.widget.LinearLayout.LayoutParams.WRAP_CONTENT;
			lp.height = android.widget.LinearLayout.LayoutParams.WRAP_CONTENT;
		} else {
			lp.width = (int) (getDefaultIconWidth() * multiplier);
			lp.height = (int) (getDefaultIconHeight() * multiplier);
			lp.width += button.getPaddingLeft() + button.getPaddingRight();
			lp.height += button.getPaddingTop() + button.getPaddingBottom();

			lp.width = (int) (lp.width * getIconSizeMultiplier());
			lp.height = (int) (lp.height * getIconSizeMultiplier());
		}
	}

	public static void hideKeyboard(Context context, android.view.View v) {
		android.view.inputmethod.InputMethodManager imm = (android.view.inputmethod.InputMethodManager) context
				.getSystemService(android.content.Context.INPUT_METHOD_SERVICE);

		// A null view does nothing. The window token is taken from the given view.
		if (v != null) {
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

	public static void hideKeyboard(android.app.Activity context) {
		android.view.inputmethod.InputMethodManager imm = (android.view.inputmethod.InputMethodManager) context
				.getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
		// check if no view has focus:
		View v = context.getCurrentFocus();
		if (v == null) {
			return;
		}

		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	public static void showKeyboard(Context context, android.view.View v) {
		android.view.inputmethod.InputMethodManager imm = (android.view.inputmethod.InputMethodManager) context
				.getSystemService(android.content.Context.INPUT_METHOD_SERVICE);

		// A null view does nothing. SHOW_IMPLICIT asks for the keyboard without forcing it.
		if (v != null) {
			imm.showSoftInput(v, android.view.inputmethod.InputMethodManager.SHOW_IMPLICIT);
		}
	}

	/**
	 * Masks off the alpha byte and keeps only RGB. For example, 0x80FF0000 becomes 0x00FF0000.
	 * null passes through as null.
	 */
	public static Integer getBaseColor(Integer color) {
		return color == null ? null
				: Integer.valueOf((((Integer.valueOf(color).intValue()) & 16777215)));
	}

	public static int getScreenOrientation(Activity context) {
		Display display = context.getWindowManager().getDefaultDisplay();
		int orientation = display.getOrientation();

		Configuration config = context.getResources().getConfiguration();

		orientation = config.orientation;

		// Falls back to comparing display width and height only when the configuration reports no
		// orientation. The result is 1 for portrait, 2 for landscape and 3 for square.
		if (orientation == 0 /* Configuration.ORIENTATION_UNDEFINED */) {
			// if height and widht of screen are equal then
			// it is square orientation
			if (display.getWidth() == display.getHeight()) {
				orientation = 3 /* Configuration.ORIENTATION_SQUARE */;
			} else { // if widht is less than height than it is portrait

				if (display.getWidth() < display.getHeight()) {
					orientation = 1 /* Configuration.ORIENTATION_PORTRAIT */;
				} else { // if it is not any of the above it will defineitly be
							// // landscape
					orientation = 2 /* Configuration.ORIENTATION_LANDSCAPE */;
				}
			}
		}
		return orientation; // return value 1 is portrait and 2 is Landscape
							// Mode
	}

	public static boolean isPortraitScreenOrientation(Activity context) {
		int orientation = getScreenOrientation(context);
		return orientation == 1; // return 'true' = portrait
	}

	public static String getDeviceId(Activity context) {
		return getDeviceId(context, true, true);
	}

	/**
	 * Joins the telephony id and ANDROID_ID. The "-" separator is added only when the telephony
	 * part is not empty, so with telephony off or empty the result is the ANDROID_ID alone.
	 */
	public static String getDeviceId(Activity context, boolean isTelephonyManager, boolean isAndroidId) {
		String deviceId = "";

		if (isTelephonyManager) {
			String tmDevice = "";
			TelephonyManager tm = (TelephonyManager) context.getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				tmDevice = tm.getDeviceId();
			}
			if (tmDevice != null) {
				deviceId += tmDevice;
			}
		}

		if (isAndroidId) {
			String androidId = "" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

			if (!MyUtil.isEmpty(deviceId)) {
				deviceId += "-";
			}
			if (androidId != null) {
				deviceId += androidId;
			}
		}

		return deviceId;
	}

	/**
	 * If URL encoding fails, the error is shown and the unencoded id is returned.
	 */
	public static String getHtmlDeviceId(Activity context) {
		String str = SpecUtil.getDeviceId(context);
		try {
			str = MyUtil.getURLEncoded(str);
		} catch (UnsupportedEncodingException e) {
			MyUtil.msgError(e, context);
		}
		return str;
	}

	public static float getDensity() {
		// Density is read once and cached. While AppUtil.bibleDiscovery is null it stays -1, and
		// each later call retries the read.
		if (internalDensity <= 0f) {
			if (AppUtil.bibleDiscovery != null) {
				internalDensity = AppUtil.bibleDiscovery.getResources().getDisplayMetrics().density;
			}
		}
		return internalDensity;
	}

	/**
	 * Convert DP to pixel
	 * 
	 * @param dp
	 * @return pixel value
	 */
	public static int getPixel(float dp) {
		// Adding 0.5 rounds non-negative values. Example: 16 dp at density 2.625 is 42.0 + 0.5,
		// which gives 42. For negative dp the cast truncates toward zero, so -10 dp gives -25.
		return (int) (getDensity() * dp + 0.5f);
	}

	/**
	 * Convert DP to pixel, after dividing the given value by 1.5
	 */
	public static int getZTEPixel(int pixel) {
		// The value is divided by 1.5 before the dp conversion. At density 3, an input of 30
		// becomes 20 dp and then 60 px.
		return getPixel(pixel / 1.5f);
	}

	/**
	 * Convert DP to pixel
	 * 
	 * @param dp
	 * @return pixel value
	 */
	public static float getPixelFloat(float dp) {
		return getDensity() * dp;
	}

	/**
	 * Convert DP to pixel, after dividing the given value by 1.5
	 */
	public static float getZTEPixelFloat(float pixel) {
		return getPixelFloat(pixel / 1.5f);
	}

	/**
	 * This method converts dp unit to equivalent device specific value in pixels.
	 * 
	 * @param dp
	 *            A value in dp (Device independent pixels) unit. Which we need to convert into pixels
	 * @return A float value to represent px equivalent to dp depending on device density
	 */
	public static float convertDpToPixel(float dp) {
		return convertDpToPixel(dp, AppUtil.bibleDiscovery);
	}

	/**
	 * This method converts dp unit to equivalent pixels, depending on device density.
	 * 
	 * @param dp
	 *            A value in dp (density independent pixels) unit. Which we need to convert into pixels
	 * @param context
	 *            Context to get resources and device specific display metrics
	 * @return A float value to represent px equivalent to dp depending on device density
	 */
	public static float convertDpToPixel(float dp, Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// Uses the densityDpi bucket over 160, not density. The float 160f keeps the division
		// fractional, so 420 dpi gives 2.625, not 2.
		float px = dp * (metrics.densityDpi / 160f);
		return px;
	}

	/**
	 * This method converts device specific pixels to density independent pixels.
	 * 
	 * @param px
	 *            A value in px (pixels) unit. Which we need to convert into db
	 * @return A float value to represent dp equivalent to px value
	 */
	public static float convertPixelsToDp(float px) {
		return convertPixelsToDp(px, AppUtil.bibleDiscovery);
	}

	/**
	 * This method converts device specific pixels to density independent pixels.
	 * 
	 * @param px
	 *            A value in px (pixels) unit. Which we need to convert into db
	 * @param context
	 *            Context to get resources and device specific display metrics
	 * @return A float value to represent dp equivalent to px value
	 */
	public static float convertPixelsToDp(float px, Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		float dp = px / (metrics.densityDpi / 160f);
		return dp;
	}

	/**
	 * Method on getting the screen width in dp
	 * 
	 * @param context
	 * @return float, with the screen width in dp
	 */
	public static float getScreenWidthInDp(Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		float dpWidth = metrics.widthPixels / metrics.density;
		return dpWidth;
	}

	/**
	 * Method on getting the screen height in dp
	 * 
	 * @param context
	 * @return float with the screen height in dp
	 */
	public static float getScreenHeightInDp(Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		float dpHeight = metrics.heightPixels / metrics.density;
		return dpHeight;
	}

	/**
	 * This method converts sp unit to equivalent device specific value in pixels.
	 * 
	 * @param px
	 *            A value in sp (scale independent pixels) unit. Which we need to convert into pixels
	 * @return A float value to represent px equivalent to sp depending on device density
	 */
	public static float convertSpToPixel(float px) {
		return convertSpToPixel(px, AppUtil.bibleDiscovery);
	}

	/**
	 * This method converts sp unit to equivalent pixels, depending on device density.
	 * 
	 * @param sp
	 *            A value in sp (scale independent pixels) unit. Which we need to convert into pixels
	 * @param context
	 *            Context to get resources and device specific display metrics
	 * @return A float value to represent px equivalent to sp depending on device density
	 */
	public static float convertSpToPixel(float sp, Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		float px = sp * metrics.scaledDensity;
		return px;
	}

	/**
	 * This method converts device specific pixels to scale independent pixels.
	 * 
	 * @param px
	 *            A value in px (pixels) unit. Which we need to convert into sp
	 * @return A float value to represent sp equivalent to px value
	 */
	public static float convertPixelsToSp(float px) {
		return convertPixelsToSp(px, AppUtil.bibleDiscovery);
	}

	/**
	 * This method converts device specific pixels to scale independent pixels.
	 * 
	 * @param px
	 *            A value in px (pixels) unit. Which we need to convert into sp
	 * @param context
	 *            Context to get resources and device specific display metrics
	 * @return A float value to represent sp equivalent to px value
	 */
	public static float convertPixelsToSp(float px, Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		float dp = px / metrics.scaledDensity;
		return dp;
	}

	public static float convertSpToDp(float sp) {
		return convertSpToDp(sp, AppUtil.bibleDiscovery);
	}

	public static float convertSpToDp(float sp, Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// Density over scaledDensity. These are equal when the user font scale is 1, so sp and dp
		// then match. A larger font scale makes one sp worth fewer dp.
		float dp = sp * (metrics.density / metrics.scaledDensity);
		return dp;
	}

	/**
	 * This method converts density independent pixels to scale independent pixels.
	 * 
	 * @param dp
	 *            A value in dp unit. Which we need to convert into sp
	 * @return A float value to represent sp equivalent to dp value
	 */
	public static float convertDpToSp(float dp) {
		return convertDpToSp(dp, AppUtil.bibleDiscovery);
	}

	/**
	 * This method converts density independent pixels to scale independent pixels.
	 * 
	 * @param dp
	 *            A value in dp unit. Which we need to convert into sp
	 * @param context
	 *            Context to get resources and device specific display metrics
	 * @return A float value to represent sp equivalent to dp value
	 */
	public static float convertDpToSp(float dp, Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		float sp = dp * (metrics.scaledDensity / metrics.density);
		return sp;
	}

	/**
	 * With a null view, a temporary MyTextView supplies the default text size and typeface. The
	 * width is the tight glyph bounds, not the advance, so leading and trailing spaces add
	 * nothing. Empty text gives 0, and null text throws.
	 */
	public static int getStringWidth(TextView v, String text) {
		if (v == null) {
			v = new MyTextView(AppUtil.bibleDiscovery);
		}
		Paint paint = new Paint();
		Rect bounds = new Rect();
		paint.setTextSize(v.getTextSize());
		paint.setTextScaleX(v.getTextScaleX());
		paint.setTypeface(v.getTypeface());
		paint.getTextBounds(text, 0, text.length(), bounds);
		return bounds.width();
	}

	public static int getDefaultIconWidth() {
		// Width and height are cached together, and 0 means "not loaded". Both getters test the
		// width field, so either call fills both.
		if (defaultIconWidthWithoutPadding == 0) {
			Drawable drawable = AppUtil.bibleDiscovery.getResources().getDrawable(getAboutIcon());
			defaultIconWidthWithoutPadding = drawable.getIntrinsicWidth();
			defaultIconHeightWithoutPadding = drawable.getIntrinsicHeight();
		}
		return defaultIconWidthWithoutPadding;
	}

	public static int getDefaultIconHeight() {
		if (defaultIconWidthWithoutPadding == 0) {
			Drawable drawable = AppUtil.bibleDiscovery.getResources().getDrawable(getAboutIcon());
			defaultIconWidthWithoutPadding = drawable.getIntrinsicWidth();
			defaultIconHeightWithoutPadding = drawable.getIntrinsicHeight();
		}
		return defaultIconHeightWithoutPadding;
	}

	public static Drawable getScaledResourceDrawable(int resId, float multiplier) {
		Drawable drawable = AppUtil.bibleDiscovery.getResources().getDrawable(resId);
		return getScaledResourceDrawable(drawable, multiplier);
	}

	/**
	 * The compound *= casts each product back to int, so sizes truncate. Example: a 48 px icon ×
	 * 1.1 gives 52. A multiplier that drives either side to 0 makes the bitmap calls throw.
	 */
	public static Drawable getScaledResourceDrawable(Drawable drawable, float multiplier) {
		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();

		width *= multiplier;
		height *= multiplier;

		Drawable scaledDrawable;
		if (drawable instanceof BitmapDrawable) {
			Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
			Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
			scaledDrawable = new BitmapDrawable(AppUtil.bibleDiscovery.getResources(), resizedBitmap);
		} else {
			// draw the drawable onto a bitmap of the target size
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			drawable.draw(canvas);
			// The source drawable keeps the target-size bounds after this call, so callers sharing
			// that Drawable see its bounds changed.
			drawable.setBounds(0, 0, width, height);
			Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
			scaledDrawable = new BitmapDrawable(AppUtil.bibleDiscovery.getResources(), resizedBitmap);
		}
		return scaledDrawable;
	}

	public static int getCopyIcon() {
		return R.drawable.alt_copy;
	}

	public static int getLanguageIcon() {
		return R.drawable.alt_language;
	}

	public static int getRegistrationIcon() {
		return R.drawable.alt_registration;
	}

	public static int getRegistration32Icon() {
		return R.drawable.alt_registration32;
	}

	public static int getAboutIcon() {
		return R.drawable.alt_about;
	}

	public static int getExitIcon() {
		return R.drawable.alt_exit;
	}

	public static int getFeedbackIcon() {
		return R.drawable.alt_feedback;
	}

	public static int getRefreshIcon() {
		return R.drawable.alt_refresh;
	}

	public static int getSettingsIcon() {
		return R.drawable.alt_settings;
	}

	public static int getSettings32Icon() {
		return R.drawable.alt_settings32;
	}

	public static int getOkIcon() {
		return R.drawable.alt_ok;
	}

	public static int getCancelIcon() {
		return R.drawable.alt_cancel;
	}

	public static int getCancel32Icon() {
		return R.drawable.alt_cancel32;
	}

	public static int getArrowPreviousIcon() {
		return R.drawable.alt_arrow_previous;
	}

	public static int getArrowPrevious2Icon() {
		return R.drawable.alt_arrow_previous2;
	}

	public static int getArrowPrevious2_32Icon() {
		return R.drawable.alt_arrow_previous2_32;
	}

	public static int getArrowNextIcon() {
		return R.drawable.alt_arrow_next;
	}

	public static int getArrowNext2Icon() {
		return R.drawable.alt_arrow_next2;
	}

	public static int getArrowNext2_32Icon() {
		return R.drawable.alt_arrow_next2_32;
	}

	public static int getArrowNext2_24Icon() {
		return R.drawable.alt_arrow_next2_24;
	}

	public static int getArrowDown2Icon() {
		return R.drawable.alt_arrow_down2;
	}

	public static int getArrowDown2_32Icon() {
		return R.drawable.alt_arrow_down2_32;
	}

	public static int getArrowDown2_24Icon() {
		return R.drawable.alt_arrow_down2_24;
	}

	public static int getEmptyIcon() {
		return R.drawable.blue_empty;
	}

	public static int getEmpty32Icon() {
		return R.drawable.blue_empty32;
	}

	public static int getEmpty8Icon() {
		return R.drawable.blue_empty8;
	}

	public static int getStopIcon() {
		return R.drawable.alt_stop;
	}

	public static int getPasteIcon() {
		return R.drawable.alt_paste;
	}

	public static int getCutIcon() {
		return R.drawable.alt_cut;
	}

	public static int getSaveIcon() {
		return R.drawable.alt_save;
	}

	public static int getPropertiesIcon() {
		return R.drawable.alt_properties;
	}

	public static int getBlogIcon() {
		return R.drawable.alt_blog;
	}

	public static int getDownloadIcon() {
		return R.drawable.alt_download;
	}

	public static int getDownload32Icon() {
		return R.drawable.alt_download32;
	}

	public static int getOtherIcon() {
		return R.drawable.alt_other;
	}

	public static int getShareIcon() {
		return R.drawable.alt_share;
	}

	public static int getBuyIcon() {
		return R.drawable.alt_buy;
	}

	public static int getBuy32Icon() {
		return R.drawable.alt_buy32;
	}

	public static int getInternetIcon() {
		return R.drawable.alt_internet;
	}

	public static StateListDrawable getRoundedOrangeBackgroundDrawable() {
		StateListDrawable states = new StateListDrawable();
		GradientDrawable pressedGd = new GradientDrawable(
				GradientDrawable.Orientation.BOTTOM_TOP,
				new int[] { 0xfff8d870, 0xffe09800 });
		pressedGd.setCornerRadius(10);
		GradientDrawable gd = new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 0xfff8d870,
						0xffe09800 });
		gd.setCornerRadius(10);
		// A StateListDrawable uses the first state that matches. The pressed entry must come
		// before the empty state set, which matches everything. When pressed, the same two colours
		// run in reverse order.
		states.addState(new int[] { android.R.attr.state_pressed }, pressedGd);
		states.addState(new int[] {}, gd);
		return states;
	}

	public static StateListDrawable getRoundedSelectedBackgroundDrawable() {
		StateListDrawable states = new StateListDrawable();
		GradientDrawable pressedGd = new GradientDrawable(
				GradientDrawable.Orientation.BOTTOM_TOP,
				new int[] { 0xfff8d870, 0xffe09800 });
		pressedGd.setCornerRadius(10);
		GradientDrawable gd = new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 0xff555555,
						0xff333333 });
		gd.setCornerRadius(10);
		states.addState(new int[] { android.R.attr.state_pressed }, pressedGd);
		states.addState(new int[] {}, gd);
		return states;
	}

	/**
	 * Shifts every RGB channel by plus and clamps to 0–255. The result is always opaque because
	 * Color.rgb drops the input alpha. Example: (240, 100, 0) with plus 40 gives (255, 140, 40).
	 */
	public static int getColor(int color, int plus) {
		if (plus > 0) {
			return Color.rgb(Math.min(Color.red(color) + plus, 255), Math
					.min(Color.green(color) + plus, 255), Math.min(Color
					.blue(color) + plus, 255));
		} else {
			return Color.rgb(Math.max(Color.red(color) + plus, 0), Math.max(
					Color.green(color) + plus, 0), Math.max(Color.blue(color)
					+ plus, 0));
		}
	}

	public static int getProgramBackgroundGradientStartColor() throws Throwable {
		int startColor = FontProperty.getProgramDefaultBackground();
		int startMinus = 10;
		// Black cannot get darker, so the sign is flipped and black starts 30 lighter instead. Any
		// other colour starts 10 darker on each channel, clamped at 0.
		if (startColor == Color.BLACK) {
			startMinus = -30;
		}
		return Color.rgb(
				Math.max(Color.red(startColor) - startMinus, 0),
				Math.max(Color.green(startColor) - startMinus, 0),
				Math.max(Color.blue(startColor) - startMinus, 0));
	}

	public static int getProgramBackgroundGradientEndColor() throws Throwable {
		int endColor = FontProperty.getProgramDefaultBackground();
		int endPlus = 10;
		return Color.rgb(Math.min(Color.red(endColor) + endPlus, 255), Math
				.min(Color.green(endColor) + endPlus, 255), Math.min(Color
				.blue(endColor) + endPlus, 255));
	}

	public static StateListDrawable getProgramBackgroundDrawable()
			throws Throwable {
		return getProgramBackgroundDrawable(true, false);
	}

	public static StateListDrawable getProgramBackgroundDrawable(boolean isHorizontal, boolean withCorner) throws Throwable {
		int startColor = getProgramBackgroundGradientStartColor();
		int endColor = getProgramBackgroundGradientEndColor();
		// Start, end, start puts the lighter band in the middle of the gradient. isHorizontal runs
		// the gradient top to bottom, so the bands lie horizontally.
		int[] colors = new int[] { startColor, endColor, startColor };
		GradientDrawable.Orientation orientation;
		if (isHorizontal) {
			orientation = GradientDrawable.Orientation.TOP_BOTTOM;
		} else {
			orientation = GradientDrawable.Orientation.LEFT_RIGHT;
		}
		GradientDrawable gd = new GradientDrawable(orientation, colors);
		gd.setShape(GradientDrawable.RECTANGLE);
		gd.setGradientType(GradientDrawable.RECTANGLE);

		if (withCorner) {
			gd.setCornerRadius(10);
		}

		StateListDrawable states = new StateListDrawable();
		states.addState(new int[] {}, gd);
		return states;
	}

	public static StateListDrawable getDownloadGradientDrawable() {
		int startColor = Color.rgb(230, 230, 230);
		int endColor = Color.rgb(200, 200, 200);
		int[] colors = new int[] { startColor, endColor };
		GradientDrawable.Orientation orientation = GradientDrawable.Orientation.TOP_BOTTOM;
		GradientDrawable gd = new GradientDrawable(orientation, colors);
		gd.setShape(GradientDrawable.RECTANGLE);
		gd.setGradientType(GradientDrawable.RECTANGLE);

		StateListDrawable states = new StateListDrawable();
		states.addState(new int[] {}, gd);
		return states;
	}

	/** Copy to clipboard */
	@SuppressWarnings("deprecation")
	public static void clipboardCopy(CharSequence text) {
		// A null value is stored as empty text, which replaces whatever the clipboard held.
		if (text == null) {
			text = "";
		}
		android.text.ClipboardManager clipboard = (android.text.ClipboardManager)
				AppUtil.bibleDiscovery.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setText(text);
	}

	/** Paste from clipboard */
	@SuppressWarnings("deprecation")
	public static CharSequence getClipboardContent() {
		android.text.ClipboardManager clipboard = (android.text.ClipboardManager)
				AppUtil.bibleDiscovery.getSystemService(Context.CLIPBOARD_SERVICE);
		return clipboard.getText();
	}

	/**
	 * null input gives null. Bounds are set to the intrinsic size so the drawable can be drawn
	 * without further layout.
	 */
	public static BitmapDrawable convertByteArrayToImage(byte[] content) {
		BitmapDrawable drawable;
		if (content == null) {
			drawable = null;
		} else {
			Bitmap bitmap = BitmapFactory.decodeByteArray(content, 0 /*offset*/, content.length);
			drawable = new BitmapDrawable(AppUtil.bibleDiscovery.getResources(), bitmap);
			int width = drawable.getIntrinsicWidth();
			int height = drawable.getIntrinsicHeight();
			drawable.setBounds(0, 0, width, height);
		}
		return drawable;
	}

	/**
	 * Checks whether any loaded database is an extension module.
	 */
	public static boolean isWithExtraModule() throws Throwable {
		boolean result;

		// Returns true at the first database flagged as a shareware extension. null entries are
		// skipped, and an empty list gives false.
		for (int i = 0; i < MyDbUtil.wordListV.size(); i++) {
			MyWordLearningDbFile db = (MyWordLearningDbFile) MyDbUtil.wordListV.get(i);
			if (db != null && db.isSharewareModuleExt()) {
				result = true;
				return result;
			}
		}

		result = false;
		return result;
	}

	/**
	 * A null date changes nothing. Only records that already have an expiration date get the new
	 * date, and only if it differs, so records without one stay without one. Changes are saved
	 * once, after the loop.
	 */
	public static void setExtraModulesExpirationdate(Date maxexpirationdate) throws Throwable {
		if (maxexpirationdate != null) {
			Iterator entries = MyRegUtil.myReg.recordHashMap.entrySet().iterator();
			while (entries.hasNext()) {
				Map.Entry entry = (Map.Entry) entries.next();
				MyRegRecord rec = (MyRegRecord) entry.getValue();

				if (rec.expirationDate != null && MyUtil.compare(rec.expirationDate, maxexpirationdate) != 0) {
					rec.expirationDate = maxexpirationdate;
					MyRegUtil.myReg.updateRecord(rec);
				}
			}

			MyRegUtil.myReg.saveRecordsIfChanged();
		}
	}

}
