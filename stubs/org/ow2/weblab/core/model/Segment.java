package org.ow2.weblab.core.model;

/**
 * Stand-in for the core library's Segment: a part of a MediaUnit, named by an URI. Only what MediaUnitHighLighter calls.
 */
public abstract class Segment {

	/**
	 * The URI of the segment.
	 */
	private String uri;

	/**
	 * @return The URI of the segment.
	 */
	public String getUri() {
		return this.uri;
	}

	/**
	 * @param uri
	 *            The URI of the segment.
	 */
	public void setUri(final String uri) {
		this.uri = uri;
	}
}
