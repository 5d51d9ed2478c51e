/*
 * Abstract Runnable base whose volatile stop flag is set by stopTheProcess and polled through
 * isStoppedProcess, while displayMessage only stores its arguments in fields.
 */
package com.torvinia.dehu.util;

public abstract class MyRunnable implements Runnable, MyStopInterface
{
	/**
	 * Volatile so a stop set on one thread is seen by the thread running the task.
	 */
	volatile boolean isStopped = false;
	String message1, message2, message3;
	Object object;

	public void runWithParameter(Object firstParameter, Object secondParameter) {}

	public boolean isStoppedProcess()
	{
		return isStopped;
	}


	public void stopTheProcess()
	{
		isStopped = true;
	}

	public void displayMessage(String message1, String message2, String message3, Object object)
	{
		this.message1 = message1;
		this.message2 = message2;
		this.message3 = message3;
		this.object = object;
	}
}
