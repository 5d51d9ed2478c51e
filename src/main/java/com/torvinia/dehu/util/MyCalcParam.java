/*
 * Mutable holder for one object, with int helpers that box into and unbox from Integer.
 */
package com.torvinia.dehu.util;

public class MyCalcParam {
    private Object obj;

    public void setObject(Object s) {
        obj = s;
    }

    public void setInt(int s) {
        obj = new Integer(s);
    }

    public Object getObject() {
        return obj;
    }

    public Integer getInteger() {
        return (Integer) obj;
    }

    /**
     * Unboxing fails with NullPointerException when nothing is held and with ClassCastException
     * when the object isn't an Integer.
     */
    public int getInt() {
        return ((Integer) obj).intValue();
    }

    /**
     * Yields the text "null" for an empty holder instead of failing.
     */
    public String toString() {
        return obj == null ? "null" : obj.toString();
    }

    public boolean isNull() {
        return obj == null;
    }
}
