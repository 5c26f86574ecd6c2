package org.ow2.weblab.core.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the core library's Document: a MediaUnit made of other units. Only what MediaUnitHighLighter calls.
 */
public class Document extends MediaUnit {

	/**
	 * The sub units of this document.
	 */
	private final List<MediaUnit> mediaUnit = new ArrayList<>();

	/**
	 * @return The live list of the sub units of this document.
	 */
	public List<MediaUnit> getMediaUnit() {
		return this.mediaUnit;
	}
}
