/*
 * Callbacks MyPlayMp3 makes to its owner on stop, pause, start and next.
 */
package com.torvinia.dehu.mp3;

public interface MyPlayMp3Interface {

	public abstract void stopPlayPlus();

	public abstract void pausePlayPlus();

	public abstract void startPlayPlus();

	public abstract void playNextPlus() throws Throwable;

}
