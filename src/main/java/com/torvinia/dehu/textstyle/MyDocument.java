package com.torvinia.dehu.textstyle;

import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;

/**
 * HTML text (b, i, br, small, big, font, ...) turned into styled text for TextViews.
 */
public class MyDocument {

	public static Spanned fromHtml(String html) {
		return Html.fromHtml(html);
	}

	/**
	 * Images (img src) are looked up with imageGetter; with null they show as placeholders.
	 */
	public Spanned fromHtml(final MyDocumentImageGetter imageGetter, String html) {
		Html.ImageGetter getter = null;
		if (imageGetter != null) {
			getter = new Html.ImageGetter() {
				public Drawable getDrawable(String source) {
					try {
						return imageGetter.getDrawable(source);
					} catch (Throwable e) {
						return null;
					}
				}
			};
		}
		return Html.fromHtml(html, getter, null);
	}
}
