/*
 * Tagged token holding one payload in obj, whose kind is shown by boolean flags set by the
 * setters. Value setters also raise isValue, while operator, comma and function setters don't, so
 * isValue separates operands from syntax. Setters only ever set flags, so a reused token must go
 * through myInit first. Typed getters cast obj without checking any flag.
 */
package com.torvinia.dehu.util;

import java.sql.Date;
import java.sql.Timestamp;

public class MyCalcToken {
  private Object obj;
  private boolean isValue = false;
  private boolean isNumber = false;
  private boolean isBoolean = false;
  private boolean isString = false;
  private boolean isDate = false;
  private boolean isTimestamp = false;
  private boolean isHashSet = false;
  private boolean isHashMap = false;
  private boolean isOperator = false;
  private boolean isComma = false;
  private boolean isFunction = false;
  private boolean isHtmlFunction = false;
  /**
   * Free slot for caller data; within this class only toString reads it.
   */
  public Object tag;

  public MyCalcToken() {
  }

  /**
   * Clears every kind flag but leaves obj and tag untouched; without this call a reused token can
   * report two kinds at once.
   */
  public void myInit() {
    isValue = false;
    isNumber = false;
    isBoolean = false;
    isString = false;
    isDate = false;
    isTimestamp = false;
    isHashSet = false;
    isHashMap = false;
    isOperator = false;
    isComma = false;
    isFunction = false;
    isHtmlFunction = false;
  }

  /**
   * Value setters raise isValue and their own flag and replace obj, clearing nothing.
   */
  public void setNumber(Number s) {
    isValue = true;
    isNumber = true;
    obj = s;
  }

  public void setBoolean(Boolean s) {
    isValue = true;
    isBoolean = true;
    obj = s;
  }

  public void setString(String s) {
    isValue = true;
    isString = true;
    obj = s;
  }

  public void setDate(Date s) {
    isValue = true;
    isDate = true;
    obj = s;
  }

  public void setTimestamp(Timestamp s) {
    isValue = true;
    isTimestamp = true;
    obj = s;
  }

  public void setHashSet(MyHashSet s) {
    isValue = true;
    isHashSet = true;
    obj = s;
  }

  public void setHashMap(MyHashMap s) {
    isValue = true;
    isHashMap = true;
    obj = s;
  }

  public void setOperator(String s) {
    isOperator = true;
    obj = s;
  }

  public void setComma(String s) {
    isComma = true;
    obj = s;
  }

  public void setFunction(String s) {
    isFunction = true;
    obj = s;
  }

  /**
   * Also sets isFunction, so an HTML function passes every isFunction check and getFunction
   * returns its name.
   */
  public void setHtmlFunction(String s) {
    isFunction = true;
    isHtmlFunction = true;
    obj = s;
  }

  public Object getObject() {
    return obj;
  }

  /**
   * A mismatched kind throws ClassCastException here; a null obj simply returns null.
   */
  public Number getNumber() {
    return (Number) obj;
  }

  public Boolean getBoolean() {
    return (Boolean) obj;
  }

  public String getString() {
    return (String) obj;
  }

  public Date getDate() {
    return (Date) obj;
  }

  public Timestamp getTimestamp() {
    return (Timestamp) obj;
  }

  public MyHashSet getHashSet() {
    return (MyHashSet) obj;
  }

  public MyHashMap getHashMap() {
    return (MyHashMap) obj;
  }

  /**
   * Returns an empty string rather than null for non-operators, so callers can call equals on the
   * result for any token.
   */
  public String getOperator() {
    return isOperator ? (String) obj : "";
  }

  public String getFunction() {
    return isFunction ? (String) obj : "";
  }

  public boolean isNull() {
    return obj == null;
  }

  public boolean isValue() {
    return isValue;
  }

  public boolean isNumber() {
    return isNumber;
  }

  public boolean isBoolean() {
    return isBoolean;
  }

  public boolean isString() {
    return isString;
  }

  public boolean isDate() {
    return isDate;
  }

  public boolean isTimestamp() {
    return isTimestamp;
  }

  public boolean isHashSet() {
    return isHashSet;
  }

  public boolean isHashMap() {
    return isHashMap;
  }

  public boolean isOperator() {
    return isOperator;
  }

  public boolean isComma() {
    return isComma;
  }

  public boolean isFunction() {
    return isFunction;
  }

  public boolean isHtmlFunction() {
    return isHtmlFunction;
  }

  /**
   * Matches only the one-character operators "(" and ")".
   */
  public boolean isBracketOperator() {
    if (isOperator()) {
      String ch = getOperator();
      if (ch.equals("(") || ch.equals(")")) {
        return true;
      }
    }
    return false;
  }

  public boolean isOpenBracketOperator() {
    return isOperator() && getOperator().equals("(");
  }

  public boolean isCloseBracketOperator() {
    return isOperator() && getOperator().equals(")");
  }

  /**
   * Example: an Integer 5 set with setNumber prints "5 NUM "; strings, dates, timestamps, sets and
   * maps get no kind suffix, and the checks run in this order, so a token with two flags shows
   * only the first.
   */
  public String toString() {
    String vissza;
    if (obj == null) {
      vissza = "null";
    } else {
      vissza = obj.toString();

      if (isNumber()) {
        vissza += " NUM ";
      } else if (isBoolean()) {
        vissza += " BOO ";
      } else if (isFunction()) {
        vissza += " FN ";
      } else if (isOperator()) {
        vissza += " OP ";
      } else if (isComma()) {
        vissza += " COM ";
      }
    }
    // The tag is appended even when obj is null, giving for example "null tag:x".
    if (tag != null) {
      vissza += " tag:" + tag;
    }
    return vissza;
  }
}
