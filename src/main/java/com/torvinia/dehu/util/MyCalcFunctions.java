/*
 * Contract for a pluggable function handler that evaluates at a position in a token array and
 * writes its outcome into a caller-supplied result, plus lookups returning code and comment lists.
 */
package com.torvinia.dehu.util;

public interface MyCalcFunctions {

  /**
   * Output goes into myResult rather than a return value, and any Throwable may escape, so callers
   * must catch or declare it.
   */
  public void evaluateFunction(MyCalc myCalc, String infixExpression,
                               int actPosi, MyCalcToken[] myTokens,
                               MyCalcResult myResult) throws Throwable;

  public MyVector getAvailableFunctionCodes(String theUniqueCode);

  public MyVector getAvailableFunctionComments(String theUniqueCode);

  public MyVector getAvailableFunctionMainCodes();

  public MyVector getAvailableFunctionMainCodeComments();
}
