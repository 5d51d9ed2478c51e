/*
 * Plain output record that evaluators fill in: the value goes into one of the new* fields and the
 * matching resultIs* flag marks which one applies.
 */
package com.torvinia.dehu.util;

import java.sql.Date;
import java.sql.Timestamp;

public final class MyCalcResult {
   /**
    * Defaults make a fresh instance read as 0.0, an empty string and false, with every flag off;
    * no flag exists for a numeric result.
    */
   public double newNumber = 0.0;
   public boolean newNumberIsNull = false;
   public String newString = "";
   public boolean newBoolean = false;
   public boolean newBooleanIsNull = false;
   public Date newDate = null;
   public Timestamp newTimestamp = null;
   public MyHashSet newHashSet = null;
   public MyHashMap newHashMap = null;
   public boolean resultIsString = false;
   public boolean resultIsDate = false;
   public boolean resultIsTimestamp = false;
   public boolean resultIsBoolean = false;
   public boolean resultIsHashSet = false;
   public boolean resultIsHashMap = false;
   public boolean known = false;
}
