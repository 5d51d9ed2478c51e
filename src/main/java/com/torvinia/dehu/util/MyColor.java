/*
 * Static table of named colors built lazily on first use, and conversions between names, hex
 * strings and Android color ints. fill loads parallel name, hex and integer vectors plus a map
 * from lowercase names to ints; every public lookup calls fill before reading them. getColor
 * resolves a table name or falls back to Color.parseColor, while getColorName does the reverse
 * search by hex string. darker and lighter scale each RGB channel by the 0.7 factors.
 */
package com.torvinia.dehu.util;

import android.graphics.Color;

import com.torvinia.dehu.prgutil.SpecUtil;

public class MyColor {
    /**
     * lighter divides by the same factor that darker multiplies by, so one step each way roughly
     * cancels, up to truncation and the 255 cap.
     */
    private static final double LIGHTERFACTOR = 0.7;
    private static final double DARKERFACTOR = 0.7;

    private static MyVector nameV, colorHexV, colorIntegerV;
    private static MyHashMap colorMap;

    private static void fill() {
        // nameV is assigned first below, so its non-null value marks the table as already filled.
        if (nameV != null)
            return;

        nameV = new MyVector(200); //neve
        colorHexV = new MyVector(200); //szinkod hexaban
        colorIntegerV = new MyVector(200); //szinkod Integerkent
        colorMap = new MyHashMap(200); //key: szinnev, ertek: szin erteke int

        // Codes are bare 0xRRGGBB values with zero alpha.
        addColor("Indian Red", 0xcd5c5c);
        addColor("Light Coral", 0xf08080);
        addColor("Salmon", 0xfa8072);
        addColor("Dark Salmon", 0xe9967a);
        addColor("Light Salmon", 0xffa07a);
        addColor("Red", 0xff0000);
        addColor("Crimson", 0xDC143C);
        addColor("Fire Brick", 0xB22222);
        addColor("Dark Red", 0x8B0000);

        addColor("Pink", 0xFFC0CB);
        addColor("Light Pink", 0xFFB6C1);
        addColor("Hot Pink", 0xFF69B4);
        addColor("Deep Pink", 0xFF1493);
        addColor("Medium Violet Red", 0xC71585);
        addColor("Pale Violet Red", 0xDB7093);

        addColor("Lavender", 0xE6E6FA);
        addColor("Thistle", 0xD8BFD8);
        addColor("Plum", 0xDDA0DD);
        addColor("Violet", 0xEE82EE);
        addColor("Orchid", 0xDA70D6);
        addColor("Fuchsia", 0xff00ff);
        // Magenta repeats the Fuchsia code; getColorName returns the first match by indexOf, so
        // #ff00ff is named "Fuchsia", and likewise Aqua wins over Cyan and Gray over Grey.
        addColor("Magenta", 0xff00ff);
        addColor("Medium Orchid", 0xBA55D3);
        addColor("Medium Purple", 0x9370DB);
        addColor("Blue Violet", 0x8A2BE2);
        addColor("Dark Violet", 0x9400D3);
        addColor("Dark Orchid", 0x9932CC);
        addColor("Dark Magenta", 0x8B008B);
        addColor("Purple", 0x800080);
        addColor("Indigo", 0x4B0082);
        addColor("Dark Slate Blue", 0x483D8B);
        addColor("Slate Blue", 0x6A5ACD);
        addColor("Medium Slate Blue", 0x7B68EE);

        // Light Salmon is added a second time with the same value, giving duplicate vector
        // entries, while the map just overwrites its key.
        addColor("Light Salmon", 0xFFA07A);
        addColor("Coral", 0xFF7F50);
        addColor("Tomato", 0xFF6347);
        addColor("Orange Red", 0xFF4500);
        addColor("Dark Orange", 0xFF8C00);
        addColor("Orange", 0xFFA500);

        addColor("Gold", 0xFFD700);
        addColor("Yellow", 0xFFFF00);
        addColor("Light Yellow", 0xFFFFE0);
        addColor("Lemon Chiffon", 0xFFFACD);
        addColor("Light Goldenrod Yellow", 0xFAFAD2);
        addColor("Papaya Whip", 0xFFEFD5);
        addColor("Moccasin", 0xFFE4B5);
        addColor("Peach Puff", 0xFFDAB9);
        addColor("Pale Goldenrod", 0xEEE8AA);
        addColor("Khaki", 0xF0E68C);
        addColor("Dark Khaki", 0xBDB76B);

        addColor("Green Yellow", 0xADFF2F);
        addColor("Chartreuse", 0x7FFF00);
        addColor("Lawn Green", 0x7CFC00);
        addColor("Lime", 0x00FF00);
        addColor("Lime Green", 0x32CD32);
        addColor("Pale Green", 0x98FB98);
        addColor("Light Green", 0x90EE90);
        addColor("Medium Spring Green", 0x00FA9A);
        addColor("Spring Green", 0x00FF7F);
        addColor("Medium Sea Green", 0x3CB371);
        addColor("Sea Green", 0x2E8B57);
        addColor("Forest Green", 0x228B22);
        addColor("Green", 0x008000);
        addColor("Dark Green", 0x006400);
        addColor("Yellow Green", 0x9ACD32);
        addColor("Olive Drab", 0x6B8E23);
        addColor("Olive", 0x808000);
        addColor("Dark Olive Green", 0x556B2F);
        addColor("Medium Aquamarine", 0x66CDAA);
        addColor("Dark Sea Green", 0x8FBC8F);
        addColor("Light Sea Green", 0x20B2AA);
        addColor("Dark Cyan", 0x008B8B);
        addColor("Teal", 0x008080);
        addColor("Aqua", 0x00ffff);
        addColor("Cyan", 0x00ffff);
        addColor("Light Cyan", 0xE0FFFF);
        addColor("Pale Turquoise", 0xAFEEEE);
        addColor("Aquamarine", 0x7FFFD4);
        addColor("Turquoise", 0x40E0D0);
        addColor("Medium Turquoise", 0x48D1CC);
        addColor("Dark Turquoise", 0x00CED1);
        addColor("Cadet Blue", 0x5F9EA0);
        addColor("Steel Blue", 0x4682B4);
        addColor("Light Steel Blue", 0xB0C4DE);
        addColor("Powder Blue", 0xB0E0E6);
        addColor("Light Blue", 0xADD8E6);
        addColor("Sky Blue", 0x87CEEB);
        addColor("Light Sky Blue", 0x87CEFA);
        addColor("Deep Sky Blue", 0x00BFFF);
        addColor("Dodger Blue", 0x1E90FF);
        addColor("Cornflower Blue", 0x6495ED);
        addColor("Royal Blue", 0x4169E1);
        addColor("Blue", 0x0000ff);
        addColor("Medium Blue", 0x0000CD);
        addColor("Dark Blue", 0x00008B);
        addColor("Navy", 0x000080);
        addColor("Midnight Blue", 0x191970);

        addColor("Cornsilk", 0xFFF8DC);
        addColor("Blanched Almond", 0xFFEBCD);
        addColor("Bisque", 0xFFE4C4);
        addColor("Navajo White", 0xFFDEAD);
        addColor("Wheat", 0xF5DEB3);
        addColor("Burly Wood", 0xDEB887);
        addColor("Tan", 0xD2B48C);
        addColor("Rosy Brown", 0xBC8F8F);
        addColor("Sandy Brown", 0xF4A460);
        addColor("Goldenrod", 0xDAA520);
        addColor("Dark Goldenrod", 0xB8860B);
        addColor("Peru", 0xCD853F);
        addColor("Chocolate", 0xD2691E);
        addColor("Saddle Brown", 0x8B4513);
        addColor("Sienna", 0xA0522D);
        addColor("Brown", 0xA52A2A);
        addColor("Maroon", 0x800000);

        addColor("White", 0xffffff);
        addColor("Snow", 0xFFFAFA);
        addColor("Honeydew", 0xF0FFF0);
        addColor("Mint Cream", 0xF5FFFA);
        addColor("Azure", 0xF0FFFF);
        addColor("Alice Blue", 0xF0F8FF);
        addColor("Ghost White", 0xF8F8FF);
        addColor("White Smoke", 0xF5F5F5);
        addColor("Seashell", 0xFFF5EE);
        addColor("Beige", 0xF5F5DC);
        addColor("Old Lace", 0xFDF5E6);
        addColor("Floral White", 0xFFFAF0);
        addColor("Ivory", 0xFFFFF0);
        addColor("Antique White", 0xFAEBD7);
        addColor("Linen", 0xFAF0E6);
        addColor("Lavender Blush", 0xFFF0F5);
        addColor("Misty Rose", 0xFFE4E1);

        addColor("Gainsboro", 0xDCDCDC);
        addColor("Light Grey", 0xD3D3D3);
        addColor("Silver", 0xC0C0C0);
        addColor("Gray", 0xA9A9A9);
        addColor("Grey", 0xA9A9A9);
        addColor("Dark Gray", 0x808080);
        addColor("Dim Gray", 0x696969);
        addColor("Light Slate Gray", 0x778899);
        addColor("Slate Gray", 0x708090);
        addColor("Dark Slate Gray", 0x2F4F4F);
        addColor("Black", 0x0);
    }

    private static void addColor(String name, int code) {
        nameV.add(name);
        colorIntegerV.add(new Integer(code));

        String str = getColorHexString(code);
        colorHexV.add(str);
        // Map keys are lowercase; for example "Indian Red" is stored under "indian red" and, with
        // the spaces removed, "indianred".
        String segedStr = name.toLowerCase();
        colorMap.put(segedStr, new Integer(code));
        String name2 = MyUtil.replaceAll(segedStr, " ", "");
        // Single-word names would map to the same key twice, so the second put is skipped.
        if (segedStr.equals(name2)) {
            return;
        }
        colorMap.put(name2, new Integer(code));
    }

    public static String[] getHtmlNameArray() {
        fill();
        return MyUtil.vectorToStringArray(nameV);
    }

    public static String[] getHtmlHexArray() {
        fill();
        return MyUtil.vectorToStringArray(colorHexV);
    }

    public static Integer getColor(String value) {
        if (value == null) {
            return null;
        }

        fill();
        // The lookup is case sensitive, so only lowercase names hit the table; any other text goes
        // to parseColor unchanged.
        Integer colorV = (Integer) colorMap.get(value);
        if (colorV != null) {
            // Itt a szin mar int ertekkent ismert
            value = getColorHexString(colorV.intValue());
        }

        Integer eredmeny = null;
        try {
            // parseColor of a six-digit "#rrggbb" string returns an opaque color, so known names
            // come back with alpha 0xff, unlike the raw table values; any throwable it raises
            // leaves the result null.
            eredmeny = Color.parseColor(value);
        } catch (Throwable t) {
            //Marad null
        }
        return eredmeny;
    }

    //Hat jegy lesz benne
    public static String getColorHexString(Integer color) {
        return (color == null) ? null : "#" + MyUtil.strZero(Integer.toHexString(
                SpecUtil.getBaseColor(color).intValue()), 6);
    }

    public static String getColorName(Integer color) {
        if (color == null) {
            return null;
        }
        String theHexCode = getColorHexString(color);
        return getColorName(theHexCode);
    }

    /**
     * The match is exact text, and Integer.toHexString produces lowercase digits, so an uppercase
     * "#CD5C5C" finds nothing.
     */
    public static String getColorName(String hexCodeValue) {
        if (hexCodeValue == null) {
            return null;
        }
        fill();
        int index = colorHexV.indexOf(hexCodeValue);
        if (index == -1) {
            // Null input yields null, but an unknown hex code yields an empty string.
            return ""; //nem ismert szinhez nincs nev
        } else {
            return (String) nameV.get(index);
        }
    }

    /**
     * Each channel is multiplied by 0.7 and truncated, and the alpha channel is dropped since
     * Color.rgb makes the result opaque; for example 0xcd5c5c gives 205→143, 92→64, 92→64, that is
     * 0x8f4040.
     */
    public static int darker(int c) {
        int r = Math.max( (int) (Color.red(c) * DARKERFACTOR), 0);
        int g = Math.max( (int) (Color.green(c) * DARKERFACTOR), 0);
        int b = Math.max( (int) (Color.blue(c) * DARKERFACTOR), 0);
        return Color.rgb(r, g, b);
    }

    public static int lighter(int c) {
        int r = Color.red(c);
        int g = Color.green(c);
        int b = Color.blue(c);
        // Dividing zero channels changes nothing, so pure black jumps straight to (3,3,3).
        if (r == 0 && g == 0 && b == 0) {
            return Color.rgb(3, 3, 3);
        }
        // Channels of 1 or 2 stay unchanged after division (2/0.7 truncates to 2), so they are
        // raised to 3, which becomes 4.
        if (r > 0 && r < 3) {
            r = 3;
        }
        if (g > 0 && g < 3) {
            g = 3;
        }
        if (b > 0 && b < 3) {
            b = 3;
        }
        // Each channel is divided by 0.7, truncated and capped at 255; for example 128 becomes 182
        // and 200 becomes 255, again with an opaque result.
        c = Color.rgb(Math.min( (int) (r / LIGHTERFACTOR), 255),
                      Math.min( (int) (g / LIGHTERFACTOR), 255),
                      Math.min( (int) (b / LIGHTERFACTOR), 255));

        return c;
    }
}
