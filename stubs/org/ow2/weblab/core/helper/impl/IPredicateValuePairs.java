package org.ow2.weblab.core.helper.impl;

/**
 * Stand-in for the core library's IPredicateValuePairs: the statements about one resource.
 */
public interface IPredicateValuePairs {

	/**
	 * @param predicate
	 *            The URI of the predicate.
	 * @return The value, a String or a List of String, or null when the resource has none.
	 */
	Object getValue(String predicate);
}
