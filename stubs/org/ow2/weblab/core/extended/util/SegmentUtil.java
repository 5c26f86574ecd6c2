package org.ow2.weblab.core.extended.util;

import org.ow2.weblab.core.model.LinearSegment;

/**
 * Stand-in for the core library's SegmentUtil. Only what MediaUnitHighLighter calls.
 */
public final class SegmentUtil {

	/**
	 * Utility class, do not create an instance.
	 */
	private SegmentUtil() {
		super();
	}

	/**
	 * @param segment
	 *            The segment to test.
	 * @param range
	 *            The range it should lie in.
	 * @return True when segment lies within range.
	 */
	public static boolean isIncluded(final LinearSegment segment, final LinearSegment range) {
		return range.getStart() <= segment.getStart() && segment.getEnd() <= range.getEnd();
	}
}
