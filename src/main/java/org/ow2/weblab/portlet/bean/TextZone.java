package org.ow2.weblab.portlet.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A zone of the html content between two successive entity bounds, with the entities that cover it.
 */
public class TextZone {

	/**
	 * The offset of the first character of the zone.
	 */
	private final int textStartOffset;

	/**
	 * The offset after the last character of the zone.
	 */
	private final int textEndOffset;

	/**
	 * The entities that cover the zone.
	 */
	private final List<NamedEntity> entitiesReferences = new ArrayList<>();

	/**
	 * @param textStartOffset
	 *            The offset of the first character of the zone.
	 * @param textEndOffset
	 *            The offset after the last character of the zone.
	 */
	public TextZone(final int textStartOffset, final int textEndOffset) {
		this.textStartOffset = textStartOffset;
		this.textEndOffset = textEndOffset;
	}

	/**
	 * @return The offset of the first character of the zone.
	 */
	public int getTextStartOffset() {
		return this.textStartOffset;
	}

	/**
	 * @return The offset after the last character of the zone.
	 */
	public int getTextEndOffset() {
		return this.textEndOffset;
	}

	/**
	 * @return The live list of the entities that cover the zone.
	 */
	public List<NamedEntity> getEntitiesReferences() {
		return this.entitiesReferences;
	}

	/**
	 * @param ne
	 *            An entity.
	 * @return True when the zone lies inside the entity.
	 */
	public boolean reference(final NamedEntity ne) {
		return ne.getStartOffset() <= this.textStartOffset && this.textEndOffset <= ne.getEndOffset();
	}

	/**
	 * @return True when at least one entity covers the zone.
	 */
	public boolean referenceEntities() {
		return !this.entitiesReferences.isEmpty();
	}

	/**
	 * @return True when more than one entity covers the zone.
	 */
	public boolean isOverLap() {
		return this.entitiesReferences.size() > 1;
	}

	/**
	 * @return The first entity that covers the zone, the only one when it does not overlap.
	 */
	public NamedEntity getEntityReference() {
		return this.entitiesReferences.get(0);
	}
}
