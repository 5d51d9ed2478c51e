/*
 * Code/text pair whose natural order follows either text or code, chosen per instance by
 * compareBasedOnText, while toString always shows the text. This lets a sorted list display labels
 * yet carry a separate code.
 */
package com.torvinia.dehu.util;

public class MyCodeString implements Comparable {
  public boolean compareBasedOnText = false;
  public Object code;
  public String text;
  public Object tag1;

  public MyCodeString(Object code, String text, Object tag) {
    this.code = code;
    this.text = text;
    tag1 = tag;
  }

  public MyCodeString(Object code, String text) {
    this(code, text, null);
  }

  public String toString() {
    return text;
  }

  //null values sort first; a non-MyCodeString counts as smaller
  public int compareTo(Object o) {
    int bigger = 0;
    if (!(o instanceof MyCodeString)) {
      bigger = 1;
    } else {
      MyCodeString act2 = (MyCodeString) o;
      // Only this instance's flag is read, so a.compareTo(b) and b.compareTo(a) use different keys
      // when the two flags differ.
      if (compareBasedOnText) {
        if (text == null && act2.text == null) {
          bigger = 0;
        } else {
          bigger = (text == null) ? -1 : (act2.text == null ? 1 : text.compareTo(act2.text));
        }
      } else {
        if (code == null && act2.code == null) {
          bigger = 0;
        } else {
          if (code == null) {
            bigger = -1;
          } else {
            // A non-null code that isn't Comparable leaves bigger at 0, so such an entry compares
            // equal to every MyCodeString.
            if (code instanceof Comparable) {
              bigger = (act2.code == null) ? 1 : ( (Comparable) code).compareTo(act2.code);
            }
          }
        }
      }
    }
    return bigger;
  }
}
