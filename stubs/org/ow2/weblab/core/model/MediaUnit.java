package org.ow2.weblab.core.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the core library's MediaUnit: a unit of media holding segments. Only what MediaUnitHighLighter calls.
 */
public abstract class MediaUnit {

	/**
	 * The segments of this unit.
	 */
	private final List<Segment> segment = new ArrayList<>();

	/**
	 * @return The live list of the segments of this unit.
	 */
	public List<Segment> getSegment() {
		return this.segment;
	}
}
