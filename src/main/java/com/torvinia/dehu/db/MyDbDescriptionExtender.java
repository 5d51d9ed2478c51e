package com.torvinia.dehu.db;

/**
 * Extends the description of an item.
 */
public interface MyDbDescriptionExtender {
	/**
	 * Adds extra content to the description of an item.
	 * 
	 * @param detailDictLevel
	 *            description level
	 * @param articleCounter
	 *            current article index
	 * @param id
	 *            id of word
	 * @param title
	 *            title of word
	 * @param buff
	 *            the string buffer for adding the content to
	 */
	void descriptionExtender(int detailDictLevel, int articleCounter, int id, String title, StringBuilder buff);
}
