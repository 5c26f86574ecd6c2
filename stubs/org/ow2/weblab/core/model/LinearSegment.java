package org.ow2.weblab.core.model;

/**
 * Stand-in for the core library's LinearSegment: the characters from start (included) to end (excluded) of a Text.
 */
public class LinearSegment extends Segment {

	/**
	 * The offset of the first character.
	 */
	private int start;

	/**
	 * The offset after the last character.
	 */
	private int end;

	/**
	 * @return The offset of the first character.
	 */
	public int getStart() {
		return this.start;
	}

	/**
	 * @param start
	 *            The offset of the first character.
	 */
	public void setStart(final int start) {
		this.start = start;
	}

	/**
	 * @return The offset after the last character.
	 */
	public int getEnd() {
		return this.end;
	}

	/**
	 * @param end
	 *            The offset after the last character.
	 */
	public void setEnd(final int end) {
		this.end = end;
	}
}
