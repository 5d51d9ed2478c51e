/*
 * Contract for stoppable work: request a stop, query it, pass messages.
 */
package com.torvinia.dehu.util;

public interface MyStopInterface
{
	public boolean isStoppedProcess();
	public void stopTheProcess();
	public void displayMessage(String message1, String message2, String message3, Object object);
}
