package org.ow2.weblab.portlet.tool;

import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import org.ow2.weblab.portlet.bean.NamedEntity;

/**
 * The legend of the entity classes to highlight: for each class URI a style name, a colour and whether it is shown.
 */
public class MediaUnitLegend {

	/**
	 * The prefix of every style name.
	 */
	private final String styleContext;

	/**
	 * The style name of each class URI.
	 */
	private final Map<String, String> styleMap;

	/**
	 * The colour, as "r,g,b", of each class URI.
	 */
	private final Map<String, String> colorMap;

	/**
	 * Whether each class URI is shown.
	 */
	private final Map<String, Boolean> checkedMap;

	/**
	 * @param styleContext
	 *            The prefix of every style name.
	 * @param styleMap
	 *            The style name of each class URI; its keys are the classes of the legend.
	 * @param colorMap
	 *            The colour, as "r,g,b", of each class URI.
	 * @param checkedMap
	 *            Whether each class URI is shown.
	 */
	public MediaUnitLegend(final String styleContext, final Map<String, String> styleMap, final Map<String, String> colorMap, final Map<String, Boolean> checkedMap) {
		this.styleContext = styleContext;
		this.styleMap = styleMap;
		this.colorMap = colorMap;
		this.checkedMap = checkedMap;
	}

	/**
	 * @return The class URIs of the legend.
	 */
	public Set<String> getPredicats() {
		return this.styleMap.keySet();
	}

	/**
	 * @return The prefix of every style name.
	 */
	public String getStyleContext() {
		return this.styleContext;
	}

	/**
	 * @param ne
	 *            An entity.
	 * @return The style name of its class.
	 */
	public String getStyle(final NamedEntity ne) {
		return this.styleMap.get(ne.getEntityClassURI());
	}

	/**
	 * @param ne
	 *            An entity.
	 * @return The colour, as "r,g,b", of its class.
	 */
	public String getColor(final NamedEntity ne) {
		return this.colorMap.get(ne.getEntityClassURI());
	}

	/**
	 * @param ne
	 *            An entity.
	 * @return True if its class is shown.
	 */
	public boolean show(final NamedEntity ne) {
		return this.checkedMap.get(ne.getEntityClassURI()).booleanValue();
	}

	/**
	 * @param ne
	 *            An entity.
	 * @param bundle
	 *            The bundle holding the display names, keyed by class URI.
	 * @return The display name of its class, or null when the bundle has none.
	 */
	public String getDisplayName(final NamedEntity ne, final ResourceBundle bundle) {
		if (bundle.containsKey(ne.getEntityClassURI())) {
			return bundle.getString(ne.getEntityClassURI());
		}
		return null;
	}

	/**
	 * @return The colour, as "r,g,b", of each class URI.
	 */
	public Map<String, String> getColorMap() {
		return this.colorMap;
	}

	/**
	 * @return The style name of each class URI.
	 */
	public Map<String, String> getStyleMap() {
		return this.styleMap;
	}

	/**
	 * @return Whether each class URI is shown.
	 */
	public Map<String, Boolean> getCheckedMap() {
		return this.checkedMap;
	}
}
