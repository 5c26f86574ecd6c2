package org.ow2.weblab.core.model;

/**
 * Stand-in for the core library's Text: a MediaUnit holding a text content. Only what MediaUnitHighLighter calls.
 */
public class Text extends MediaUnit {

	/**
	 * The text content.
	 */
	private String content;

	/**
	 * @return The text content.
	 */
	public String getContent() {
		return this.content;
	}

	/**
	 * @param content
	 *            The text content.
	 */
	public void setContent(final String content) {
		this.content = content;
	}
}
