/*
 * Callback that combines three tokens and stores its outcome in the supplied result instead of
 * returning it.
 */
package com.torvinia.dehu.util;

public interface MyCalcMerge {
  public void evaluateMerge(MyCalc myCalc,
                            MyCalcToken tok1, MyCalcToken tok2,
                            MyCalcToken tok3, MyCalcResult myResult);
}
