package com.torvinia.dehu.textstyle;

import com.torvinia.dehu.prgutil.FontProperty;

/**
 * A collection of attribute keys and convenience methods for reading and
 * writing character and paragraph attributes in a SimpleAttributeSet.
 */
public class StyleConstants {

	/**
	 * For storing the char attribute with the icon.
	 */
	public static final String IconAttribute = "icon";

	/**
	 * For storing the char attribute with the name.
	 */
	public static final String NameAttribute = "name";

	/**
	 * For holding the text left indentation property.
	 */
	public static final String LeftIndent = "LeftIndent";

	/**
	 * For holding the text right indentation property.
	 */
	public static final String RightIndent = "RightIndent";

	/**
	 * For holding the text indentation property on first line.
	 */
	public static final String FirstLineIndent = "FirstLineIndent";

	/**
	 * Space above a paragraph.
	 */
	public static final String SpaceAbove = "SpaceAbove";

	/**
	 * Space below a paragraph.
	 */
	public static final String SpaceBelow = "SpaceBelow";

	/**
	 * Definition of line spacing.
	 */
	public static final String LineSpacing = "LineSpacing";

	/**
	 * Defines the alignment of a paragraph.
	 */
	public static final String Alignment = "Alignment";

	/**
	 * Paragraph alignment values for the Alignment attribute.
	 */
	public static final int ALIGN_LEFT = 0;
	/**
	 * The only alignment values defined here are 0 to 2; getAlignment falls back to ALIGN_LEFT.
	 */
	public static final int ALIGN_CENTER = 1;
	public static final int ALIGN_RIGHT = 2;

	// ----- Font attributes -------------------------------------------------

	/**
	 * For storing the font family.
	 */
	public static final String FontFamily = "family";

	/**
	 * For storing the font size.
	 */
	public static final String FontSize = "size";

	/**
	 * For storing the bold status.
	 */
	public static final String Bold = "bold";

	/**
	 * For storing the italic status.
	 */
	public static final String Italic = "italic";

	/**
	 * For storing the underline status.
	 */
	public static final String Underline = "underline";

	/**
	 * For storing the superscript status.
	 */
	public static final String Superscript = "superscript";

	/**
	 * For storing the subscript status.
	 */
	public static final String Subscript = "subscript";

	/**
	 * For storing the foreground color attributes.
	 */
	public static final String Foreground = "foreground";

	/**
	 * For storing the background color attributes.
	 */
	public static final String Background = "background";

	// ----- convenience methods for character attributes

	/**
	 * Fetches the font family to use.
	 */
	public static String getFontFamily(SimpleAttributeSet a) {
		// The cast requires a String under this key; any other type throws ClassCastException.
		String family = (String) a.getAttribute(FontFamily);
		if (family == null) {
			// An unset family falls back to "Monospaced".
			family = "Monospaced";
		}
		return family;
	}

	/**
	 * Sets the font family to use.
	 */
	public static void setFontFamily(SimpleAttributeSet a, String fam) {
		a.addAttribute(FontFamily, fam);
	}

	/**
	 * Fetches the point size to use.
	 */
	public static int getFontSize(SimpleAttributeSet a) {
		// Values must be stored as Integer, as setFontSize does, or the cast fails.
		Integer s = (Integer) a.getAttribute(FontSize);
		// An unset size falls back to 12.
		int size = (s != null) ? s.intValue() : 12;
		return size;
	}

	public static void setFontSize(SimpleAttributeSet a, int s) {
		a.addAttribute(FontSize, new Integer(s));
	}

	/**
	 * Checks if the bold attribute is set.
	 */
	public static boolean isBold(SimpleAttributeSet a) {
		// An unset flag reads as false. The same rule holds for every boolean getter below.
		Boolean b = (Boolean) a.getAttribute(Bold);
		return (b != null) ? b.booleanValue() : false;
	}

	public static void setBold(SimpleAttributeSet a, boolean falseTrue) {
		// The primitive is autoboxed to Boolean, which matches the cast in the getter.
		a.addAttribute(Bold, falseTrue);
	}

	public static boolean isItalic(SimpleAttributeSet a) {
		Boolean b = (Boolean) a.getAttribute(Italic);
		return (b != null) ? b.booleanValue() : false;
	}

	public static void setItalic(SimpleAttributeSet a, boolean falseTrue) {
		a.addAttribute(Italic, falseTrue);
	}

	public static boolean isUnderline(SimpleAttributeSet a) {
		Boolean b = (Boolean) a.getAttribute(Underline);
		return (b != null) ? b.booleanValue() : false;
	}

	public static void setUnderline(SimpleAttributeSet a, boolean falseTrue) {
		a.addAttribute(Underline, falseTrue);
	}

	public static boolean isSuperscript(SimpleAttributeSet a) {
		Boolean b = (Boolean) a.getAttribute(Superscript);
		return (b != null) ? b.booleanValue() : false;
	}

	public static void setSuperscript(SimpleAttributeSet a, boolean falseTrue) {
		a.addAttribute(Superscript, falseTrue);
	}

	public static boolean isSubscript(SimpleAttributeSet a) {
		Boolean b = (Boolean) a.getAttribute(Subscript);
		return (b != null) ? b.booleanValue() : false;
	}

	public static void setSubscript(SimpleAttributeSet a, boolean falseTrue) {
		a.addAttribute(Subscript, falseTrue);
	}

	/**
	 * Can throw, because an unset colour is resolved through the program default.
	 */
	static public Integer getForeground(SimpleAttributeSet a) throws Throwable {
		Integer rgb = (Integer) a.getAttribute(Foreground);
		if (rgb == null) {
			// Only a missing entry is replaced; a stored value is always returned as is.
			rgb = FontProperty.getProgramDefaultForeground();
		}
		return rgb;
	}

	/**
	 * Sets the foreground color to use when rendering.
	 */
	static public void setForeground(SimpleAttributeSet a, Integer rgb) {
		a.addAttribute(Foreground, rgb);
	}

	static public Integer getBackground(SimpleAttributeSet a) throws Throwable {
		Integer rgb = (Integer) a.getAttribute(Background);
		if (rgb == null) {
			// Same fallback rule as getForeground, using the program background default.
			rgb = FontProperty.getProgramDefaultBackground();
		}
		return rgb;
	}

	/**
	 * Sets the background color to use when rendering.
	 */
	static public void setBackground(SimpleAttributeSet a, Integer rgb) {
		a.addAttribute(Background, rgb);
	}

	/**
	 * Returns null when no icon is set; there is no default.
	 */
	static public Integer getIcon(SimpleAttributeSet a) {
		Integer value = (Integer) a.getAttribute(IconAttribute);
		return value;
	}

	/**
	 * Sets the icon to use when rendering.
	 */
	static public void setIcon(SimpleAttributeSet a, Integer value) {
		a.addAttribute(IconAttribute, value);
	}

	// ----- paragraph properties
	// ----------------------------------------------------

	/**
	 * Returns the left indent.
	 */
	public static float getLeftIndent(SimpleAttributeSet a) {
		// Indent and space values must be stored as Float, as the setters do. An Integer stored
		// here would throw on the cast.
		Float f = (Float) a.getAttribute(LeftIndent);
		// An unset value reads as 0.
		return (f != null) ? f.floatValue() : 0;
	}

	public static void setLeftIndent(SimpleAttributeSet a, float i) {
		a.addAttribute(LeftIndent, new Float(i));
	}

	public static float getSpaceAbove(SimpleAttributeSet a) {
		Float f = (Float) a.getAttribute(SpaceAbove);
		return (f != null) ? f.floatValue() : 0;
	}

	public static void setSpaceAbove(SimpleAttributeSet a, float i) {
		a.addAttribute(SpaceAbove, new Float(i));
	}

	public static float getSpaceBelow(SimpleAttributeSet a) {
		Float f = (Float) a.getAttribute(SpaceBelow);
		return (f != null) ? f.floatValue() : 0;
	}

	public static void setSpaceBelow(SimpleAttributeSet a, float i) {
		a.addAttribute(SpaceBelow, new Float(i));
	}

	/**
	 * Returns the horizontal alignment.
	 */
	public static int getAlignment(SimpleAttributeSet a) {
		// Stored as Integer by setAlignment. The value is not checked against the ALIGN_* range.
		Integer o = (Integer) a.getAttribute(Alignment);
		return (o != null) ? o.intValue() : ALIGN_LEFT;
	}

	public static void setAlignment(SimpleAttributeSet a, int align) {
		a.addAttribute(Alignment, new Integer(align));
	}
}
