package org.ow2.weblab.core.extended.comparator;

import java.util.Comparator;

import org.ow2.weblab.core.model.LinearSegment;
import org.ow2.weblab.core.model.Segment;

/**
 * Stand-in for the core library's SegmentComparator: orders linear segments by start, then by end, and other segments
 * after them.
 */
public class SegmentComparator implements Comparator<Segment> {

	/**
	 * Compares two linear segments by start, then by end; other segments come after them.
	 *
	 * @param seg1
	 *            The first segment.
	 * @param seg2
	 *            The second segment.
	 * @return A negative number, zero or a positive number as seg1 comes before, with or after seg2.
	 */
	@Override
	public int compare(final Segment seg1, final Segment seg2) {
		if (!(seg1 instanceof LinearSegment) || !(seg2 instanceof LinearSegment)) {
			return Boolean.compare(!(seg1 instanceof LinearSegment), !(seg2 instanceof LinearSegment));
		}
		final LinearSegment lin1 = (LinearSegment) seg1;
		final LinearSegment lin2 = (LinearSegment) seg2;
		if (lin1.getStart() != lin2.getStart()) {
			return Integer.compare(lin1.getStart(), lin2.getStart());
		}
		return Integer.compare(lin1.getEnd(), lin2.getEnd());
	}
}
