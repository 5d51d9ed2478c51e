/*
 * Static flags that mark which language-pair build is active; only the DEHU flag starts as true.
 */
package com.torvinia.dehu.prgutil;

public class AppConstants {

	public static boolean isENRU_VERSION = false;
	public static boolean isENDE_VERSION = false;
	public static boolean isENSK_VERSION = false;
	public static boolean isDEHU_VERSION = true; 
}
