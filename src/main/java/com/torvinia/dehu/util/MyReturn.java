/*
 * Holds up to nine untyped values so one call can return several results.
 */
package com.torvinia.dehu.util;

public class MyReturn {
	public Object ret1;
	public Object ret2;
	public Object ret3;
	public Object ret4;
	public Object ret5;
	public Object ret6;
	public Object ret7;
	public Object ret8;
	public Object ret9;
}
