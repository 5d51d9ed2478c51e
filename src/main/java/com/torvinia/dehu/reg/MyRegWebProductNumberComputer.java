/*
 * Holds one registered machine's details and tests whether they match the machine running the
 * code; toString yields the computer name.
 */
package com.torvinia.dehu.reg;

import com.torvinia.dehu.util.MyUtil;

import java.util.Date;

public class MyRegWebProductNumberComputer {
  String computer;
  Date createdate;
  String computerchecksum;
  String ossystem;
  String platform;
  String host1;
  String host2;

  /**
   * True when any single value matches, case ignored: the checksum, or either non-empty local host
   * name against its stored one.
   */
  public boolean isThisCoumputer() {
    boolean lehet = false;
    String mycomputerchecksum = MyRegUtil.getComputerCheckSumStr();
    String myhost1 = MyUtil.getHostName();
    String myhost2 = MyUtil.getHostName2();
    if (computerchecksum.equalsIgnoreCase(mycomputerchecksum)) {
      lehet = true;
    }
    if (!MyUtil.isEmpty(myhost1)) {
      if (myhost1.equalsIgnoreCase(host1)) {
        lehet = true;
      }
    }
    if (!MyUtil.isEmpty(myhost2)) {
      if (myhost2.equalsIgnoreCase(host2)) {
        lehet = true;
      }
    }
    return lehet;
  }

  @Override
  public String toString() {
    return computer;
  }

}
