package org.ow2.weblab.portlet.stub;

import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.portlet.PortletMode;
import javax.portlet.PortletURL;
import javax.portlet.WindowState;

/**
 * Stand-in for the render URL that the portal hands in: a base URL and a live parameter map, written as a query
 * string. The members MediaUnitHighLighter does not call do nothing.
 */
public class PortalRenderURL implements PortletURL {

	/**
	 * The URL before the query string.
	 */
	private final String base;

	/**
	 * The parameters, in the order they were set.
	 */
	private final Map<String, String[]> parameters = new LinkedHashMap<>();

	/**
	 * @param base
	 *            The URL before the query string.
	 */
	public PortalRenderURL(final String base) {
		this.base = base;
	}

	/**
	 * @return The live, mutable parameter map.
	 */
	@Override
	public Map<String, String[]> getParameterMap() {
		return this.parameters;
	}

	/**
	 * @param name
	 *            The parameter name.
	 * @param value
	 *            Its one value.
	 */
	@Override
	public void setParameter(final String name, final String value) {
		this.parameters.put(name, new String[] { value });
	}

	/**
	 * @return The base URL followed by the parameters as an encoded query string.
	 */
	@Override
	public String toString() {
		final StringBuilder url = new StringBuilder(this.base);
		char separator = '?';
		try {
			for (final Map.Entry<String, String[]> parameter : this.parameters.entrySet()) {
				for (final String value : parameter.getValue()) {
					url.append(separator).append(URLEncoder.encode(parameter.getKey(), "UTF-8"));
					url.append('=').append(URLEncoder.encode(value, "UTF-8"));
					separator = '&';
				}
			}
		} catch (final UnsupportedEncodingException uee) {
			throw new IllegalStateException(uee);
		}
		return url.toString();
	}

	@Override
	public void setParameter(final String name, final String[] values) {
		// Not called by MediaUnitHighLighter.
	}

	@Override
	public void setParameters(final Map<String, String[]> newParameters) {
		// Not called by MediaUnitHighLighter.
	}

	@Override
	public void setSecure(final boolean secure) {
		// Not called by MediaUnitHighLighter.
	}

	@Override
	public void write(final Writer out) {
		// Not called by MediaUnitHighLighter.
	}

	@Override
	public void write(final Writer out, final boolean escapeXML) {
		// Not called by MediaUnitHighLighter.
	}

	@Override
	public void addProperty(final String key, final String value) {
		// Not called by MediaUnitHighLighter.
	}

	@Override
	public void setProperty(final String key, final String value) {
		// Not called by MediaUnitHighLighter.
	}

	@Override
	public void setWindowState(final WindowState windowState) {
		// Not called by MediaUnitHighLighter.
	}

	@Override
	public void setPortletMode(final PortletMode portletMode) {
		// Not called by MediaUnitHighLighter.
	}

	@Override
	public PortletMode getPortletMode() {
		return null;
	}

	@Override
	public WindowState getWindowState() {
		return null;
	}

	@Override
	public void removePublicRenderParameter(final String name) {
		// Not called by MediaUnitHighLighter.
	}
}
