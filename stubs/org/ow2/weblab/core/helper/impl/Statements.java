package org.ow2.weblab.core.helper.impl;

import java.util.HashMap;

/**
 * Stand-in for the core library's Statements: the pre-generated statements, keyed by the URI of their resource.
 */
public class Statements extends HashMap<String, IPredicateValuePairs> {

	/**
	 * Serial version UID.
	 */
	private static final long serialVersionUID = 1L;
}
