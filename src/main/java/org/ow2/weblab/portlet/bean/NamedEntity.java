package org.ow2.weblab.portlet.bean;

/**
 * An entity instance found in the text to display: where it stands in the html content and what it refers to.
 */
public class NamedEntity {

	/**
	 * The offset of its first character in the html content.
	 */
	private final int startOffset;

	/**
	 * The offset after its last character in the html content.
	 */
	private final int endOffset;

	/**
	 * The label of the instance.
	 */
	private final String entityLabel;

	/**
	 * The URI of the instance.
	 */
	private final String entityURI;

	/**
	 * The URI of the class of the instance.
	 */
	private final String entityClassURI;

	/**
	 * True if the instance is only a candidate.
	 */
	private final boolean candidate;

	/**
	 * @param startOffset
	 *            The offset of its first character in the html content.
	 * @param endOffset
	 *            The offset after its last character in the html content.
	 * @param entityLabel
	 *            The label of the instance.
	 * @param entityURI
	 *            The URI of the instance.
	 * @param entityClassURI
	 *            The URI of the class of the instance.
	 * @param candidate
	 *            True if the instance is only a candidate.
	 */
	public NamedEntity(final int startOffset, final int endOffset, final String entityLabel, final String entityURI, final String entityClassURI, final boolean candidate) {
		this.startOffset = startOffset;
		this.endOffset = endOffset;
		this.entityLabel = entityLabel;
		this.entityURI = entityURI;
		this.entityClassURI = entityClassURI;
		this.candidate = candidate;
	}

	/**
	 * @return The offset of its first character in the html content.
	 */
	public int getStartOffset() {
		return this.startOffset;
	}

	/**
	 * @return The offset after its last character in the html content.
	 */
	public int getEndOffset() {
		return this.endOffset;
	}

	/**
	 * @return The label of the instance.
	 */
	public String getEntityLabel() {
		return this.entityLabel;
	}

	/**
	 * @return The URI of the instance.
	 */
	public String getEntityURI() {
		return this.entityURI;
	}

	/**
	 * @return The URI of the class of the instance.
	 */
	public String getEntityClassURI() {
		return this.entityClassURI;
	}

	/**
	 * @return True if the instance is only a candidate.
	 */
	public boolean isCandidate() {
		return this.candidate;
	}
}
