/*
 * Renders the text of a MediaUnit as html: either a single Text, or the Text children of a
 * Document between two character offsets. Segments that refer to typed instances are wrapped in
 * coloured spans with tooltips. getHtmlRepresentation escapes and concatenates the selected text,
 * while matchEntitiesInUnit, narrowed by keepSegmentInRange, turns each segment's refersTo
 * statements into NamedEntity objects whose offsets point into that escaped html. tagContent
 * splits those offsets into zones through buildZones and inserts span and tooltip markup zone by
 * zone in ascending order, counting the markup it adds. Zones covered by several entities get a
 * numbered id and a generated script that cycles their background colour on a timer. The static
 * link flag is written by each getHtmlRepresentation call and read afterwards by tagContent.
 */
package org.ow2.weblab.portlet.tool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeSet;

import javax.portlet.PortletURL;

import org.apache.commons.logging.LogFactory;
import org.ow2.weblab.core.extended.comparator.SegmentComparator;
import org.ow2.weblab.core.extended.util.SegmentUtil;
import org.ow2.weblab.core.helper.impl.IPredicateValuePairs;
import org.ow2.weblab.core.helper.impl.Statements;
import org.ow2.weblab.core.model.Document;
import org.ow2.weblab.core.model.LinearSegment;
import org.ow2.weblab.core.model.MediaUnit;
import org.ow2.weblab.core.model.Segment;
import org.ow2.weblab.core.model.Text;
import org.ow2.weblab.portlet.bean.NamedEntity;
import org.ow2.weblab.portlet.bean.TextZone;

/**
 * This class generates the html content of a MediaUnit from pre-generated lists of segments and predicate/value pairs.
 *
 */
public class MediaUnitHighLighter {

	/**
	 * Should we show links to instances in tooltips ?
	 */
	private static boolean SHOW_INSTANCES_LINK = true;

	/**
	 * The timeout in millisecond for changing the color attributed to zones with multiple references.
	 */
	private static int HIGHLIGHTING_TIMEOUT = 1000;

	/**
	 * The html to insert at the beginning of each Text element.
	 */
	private static String UNIT_START_TAG_SEPARATOR = "<div class='log_data text_media_unit'>";

	/**
	 * The html to insert at the end of each Text element.
	 */
	private static String UNIT_END_TAG_SEPARATOR = "</div>";

	/**
	 * Private constructor, do not create an instance.
	 */
	private MediaUnitHighLighter() {
		super();
	}

	/**
	 * Generate an html representation of the content of the MediaUnit by highlighting the various segments onto their
	 * referred instances. Also generates the JavaScript.
	 *
	 * @param mediaUnit
	 *            The MediaUnit to inspect.
	 * @param context
	 *            A string representing the context.
	 * @param legend
	 *            The legend to use to display entities.
	 * @param startOffset
	 *            The offset to use for the beginning of the unit.
	 * @param endOffset
	 *            The offset to use for the ending of the unit.
	 * @param actionURL
	 *            The portlet render URL to use in tooltips.
	 * @param bundle
	 *            The resource bundle to use for giving meanings to the displayed result.
	 * @param showInstanceLink
	 *            True if links pointing to the UI instance view should be displayed.
	 * @param mediaUnitWTMap
	 *            The pre-generated statement map corresponding to the MediaUnit.
	 * @return An html representation of the MediaUnit and its entities.
	 */
	public static String getHtmlRepresentation(final MediaUnit mediaUnit, final String context, final MediaUnitLegend legend,
			final int startOffset, final int endOffset, final PortletURL actionURL, final ResourceBundle bundle, final boolean showInstanceLink, final Statements mediaUnitWTMap) {
		// unitCharacterAdded is the length of the opening div that each emitted unit adds.
		// totalCharacterAdded is the html length of mergedTextUnits so far, and is passed to
		// matchEntitiesInUnit so that entity offsets land on the right characters of the merged
		// html.
		int unitCharacterAdded = UNIT_START_TAG_SEPARATOR.length();
		int totalCharacterAdded = 0;
		// Stored in a static field that tagContent reads, so the value seen there is the one
		// written by the most recent call.
		MediaUnitHighLighter.SHOW_INSTANCES_LINK = showInstanceLink;
		final StringBuilder strBuilder = new StringBuilder();
		strBuilder.append("<div id='");
		strBuilder.append(context);
		strBuilder.append("_div_content' class='log_data ");
		strBuilder.append(context);
		strBuilder.append("_div_content'>");

		// listEN gathers the entities of every emitted unit, with offsets relative to
		// mergedTextUnits rather than to strBuilder.
		final List<NamedEntity> listEN = new ArrayList<>();
		final StringBuilder mergedTextUnits = new StringBuilder();

		// For a Document, startOffset and endOffset count characters across the concatenation of
		// its Text children in order; other child types are ignored and add nothing to the count.
		// Example with three Texts of 10 characters, startOffset 5 and endOffset 25: the first
		// gives characters 5 to 10, the second is shown whole, the third gives 0 to 5, and the
		// loop then stops.
		if (mediaUnit instanceof Document) {

			int textPosition = 0;
			boolean canAddChar = true;
			int textSubMUIndex = 0;

			final List<Text> textSubMU = new ArrayList<>();
			for (final MediaUnit subMU : ((Document) mediaUnit).getMediaUnit()) {
				if (subMU instanceof Text) {
					textSubMU.add((Text) subMU);
				}
			}

			// textPosition is the offset in the concatenated text at which the current Text
			// starts. canAddChar turns false once the unit holding endOffset has been emitted.
			while (canAddChar && textSubMUIndex < textSubMU.size()) {
				final Text text = textSubMU.get(textSubMUIndex);
				final int unitSize = text.getContent().length();

				if (textPosition < startOffset) {
					// We are still not reached startOffset
					if (textPosition + unitSize <= startOffset) {
						// This MUnit is not to be displayed
						textSubMUIndex++;
						textPosition += unitSize;
					} else {
						// The current MUnit contains
						// the beginning of the text to display
						// We test if it is to be displayed until its end
						if (startOffset + (unitSize - (startOffset - textPosition)) > endOffset) {
							// startOffset is in the current MUnit
							// and endOffset lower than unitEnd
							mergedTextUnits.append(MediaUnitHighLighter.UNIT_START_TAG_SEPARATOR);
							// Reached when the unit ends after endOffset, so the whole requested
							// range lies inside this one unit; the tested expression reduces to
							// textPosition + unitSize > endOffset. Only this slice is emitted and
							// the walk ends.
							mergedTextUnits.append(MediaUnitHighLighter.escape(text.getContent().substring(startOffset - textPosition, endOffset - textPosition)));
							// The entity lookup runs before totalCharacterAdded grows, so it
							// receives the html length of everything emitted before this unit's
							// opening div.
							MediaUnitHighLighter.matchEntitiesInUnit(text, legend, listEN, totalCharacterAdded, mediaUnitWTMap, startOffset - textPosition, endOffset - textPosition);
							mergedTextUnits.append(MediaUnitHighLighter.UNIT_END_TAG_SEPARATOR);

							// Counts the escaped length rather than the raw length, because
							// escaping can lengthen the text; for example '&' becomes five
							// characters. The next unit's entity offsets depend on this total.
							totalCharacterAdded += unitCharacterAdded + MediaUnitHighLighter.htmlLength(text, startOffset - textPosition, endOffset - textPosition) + MediaUnitHighLighter.UNIT_END_TAG_SEPARATOR.length();

							textSubMUIndex++;
							textPosition += endOffset - startOffset;
							canAddChar = false;
						} else {
							// startOffset is in the current MUnit
							// and endOffset greater than unitEnd
							// We append the section of the MUnit
							mergedTextUnits.append(MediaUnitHighLighter.UNIT_START_TAG_SEPARATOR);
							// The range starts inside this unit and runs to or past its end, so
							// the tail from the start position is emitted and the walk continues
							// with the next unit.
							mergedTextUnits.append(MediaUnitHighLighter.escape(text.getContent().substring(startOffset - textPosition, unitSize)));
							MediaUnitHighLighter.matchEntitiesInUnit(text, legend, listEN, totalCharacterAdded, mediaUnitWTMap, startOffset - textPosition, unitSize);
							mergedTextUnits.append(MediaUnitHighLighter.UNIT_END_TAG_SEPARATOR);

							totalCharacterAdded += unitCharacterAdded + MediaUnitHighLighter.htmlLength(text, startOffset - textPosition, unitSize) + MediaUnitHighLighter.UNIT_END_TAG_SEPARATOR.length();

							textSubMUIndex++;
							textPosition += unitSize;
						}
					}
				} else if (textPosition + unitSize < endOffset) {
					// The current MUnit is to be displayed until its end
					// startOffset is beyond the current MUnit
					// and endOffset is further
					mergedTextUnits.append(MediaUnitHighLighter.UNIT_START_TAG_SEPARATOR);
					// The unit starts at or after startOffset and ends before endOffset, so all of
					// it is emitted and matched over offsets 0 to unitSize.
					mergedTextUnits.append(MediaUnitHighLighter.escape(text.getContent()));
					MediaUnitHighLighter.matchEntitiesInUnit(text, legend, listEN, totalCharacterAdded, mediaUnitWTMap, 0, unitSize);
					mergedTextUnits.append(MediaUnitHighLighter.UNIT_END_TAG_SEPARATOR);

					totalCharacterAdded += unitCharacterAdded + MediaUnitHighLighter.htmlLength(text, 0, unitSize) + MediaUnitHighLighter.UNIT_END_TAG_SEPARATOR.length();

					textSubMUIndex++;
					textPosition += unitSize;
				} else {
					// The current MUnit contains the end of the text to display
					// textStart is beyond the current MUnit
					// and textEnd is in the current MUnit
					// We append the section of the MUnit
					mergedTextUnits.append(MediaUnitHighLighter.UNIT_START_TAG_SEPARATOR);
					// The unit reaches or passes endOffset, so its head up to endOffset is emitted
					// and the loop stops; later Text children are never read.
					mergedTextUnits.append(MediaUnitHighLighter.escape(text.getContent().substring(0, endOffset - textPosition)));
					MediaUnitHighLighter.matchEntitiesInUnit(text, legend, listEN, totalCharacterAdded, mediaUnitWTMap, 0, endOffset - textPosition);
					mergedTextUnits.append(MediaUnitHighLighter.UNIT_END_TAG_SEPARATOR);

					totalCharacterAdded += unitCharacterAdded + MediaUnitHighLighter.htmlLength(text, 0, endOffset - textPosition) + MediaUnitHighLighter.UNIT_END_TAG_SEPARATOR.length();

					canAddChar = false;
					textSubMUIndex++;
					textPosition += endOffset - textPosition;
					// We finished with this document
				}
			}
		} else if (mediaUnit instanceof Text) {
			mergedTextUnits.append(MediaUnitHighLighter.UNIT_START_TAG_SEPARATOR);
			MediaUnitHighLighter.matchEntitiesInUnit(mediaUnit, legend, listEN, totalCharacterAdded, mediaUnitWTMap, startOffset, endOffset);
			final String content = ((Text) mediaUnit).getContent();
			mergedTextUnits.append(MediaUnitHighLighter.escape(content.substring(startOffset, endOffset)));
			mergedTextUnits.append(MediaUnitHighLighter.UNIT_END_TAG_SEPARATOR);

			totalCharacterAdded += unitCharacterAdded + (endOffset - startOffset) + MediaUnitHighLighter.UNIT_END_TAG_SEPARATOR.length();
		}
		// Tagging runs on mergedTextUnits alone, whose positions match the entity offsets. The
		// result, with any script in front of it, is placed inside the wrapper div.
		strBuilder.append(MediaUnitHighLighter.tagContent(listEN, mergedTextUnits, legend, actionURL, bundle));

		strBuilder.append("</div>");

		return strBuilder.toString();
	}

	/**
	 * This method is used to tag the content given as entry and generate the Javascript
	 *
	 * @param listEN
	 *            list representing zones and information on theses zones.
	 * @param strBuf
	 *            the current content, without any tag
	 * @param legend
	 *            the legend to use
	 * @param actionURL
	 *            the render action to use for displaying the entities
	 * @param bundle
	 *            the Ressource Bundle used to get the human-readable values for type or predicate
	 * @return the content of the MediaUnit with highlighting tags
	 */
	private static StringBuilder tagContent(final List<NamedEntity> listEN, final StringBuilder strBuf, final MediaUnitLegend legend, final PortletURL actionURL, final ResourceBundle bundle) {
		// strScript receives the optional script first and the tagged content last, so the script
		// comes before the html it acts on.
		final StringBuilder strScript = new StringBuilder();
		// buildZones returns the zones in ascending, non-overlapping order, and the insertions
		// below rely on that order.
		final List<TextZone> zoneList = MediaUnitHighLighter.buildZones(listEN);
		int overlap = 0;
		final List<List<String>> overlapStyles = new ArrayList<>();
		final Set<String> distinctOverlapStyles = new TreeSet<>();

		// charAdded is the length of markup inserted so far. Zone offsets refer to the untagged
		// buffer, so each insert position is the zone offset plus charAdded. For example, after
		// 120 characters of opening spans and tooltip for one zone, a zone starting at 300 is
		// opened at 420.
		int charAdded = 0;
		boolean containOverLap = false;

		for (final TextZone tz : zoneList) {
			// The same PortletURL serves every zone, so the parameters of the previous zone are
			// cleared first. Otherwise a link could carry a stale candidate, instance or class
			// URI.
			if (actionURL != null) {
				actionURL.getParameterMap().remove("candidate_instance_uri");
				actionURL.getParameterMap().remove("instance_uri");
				actionURL.getParameterMap().remove("class_uri");
			}

			final StringBuilder spanStart = new StringBuilder("<span class='log_data ");

			// Zones for which referenceEntities() is false get no markup, and their spanStart is
			// discarded.
			if (tz.referenceEntities()) {
				// A zone with one entity gets its legend style class. When the legend shows that
				// entity, the zone also gets an inline background from the legend's 'r,g,b' colour
				// and a contrasting text colour.
				if (!tz.isOverLap()) {
					final NamedEntity ne = tz.getEntityReference();
					spanStart.append(legend.getStyleContext());
					spanStart.append(legend.getStyle(ne));
					spanStart.append("'");
					if (legend.show(ne)) {
						spanStart.append(" style='background-color:rgb(");
						spanStart.append(legend.getColor(ne));
						spanStart.append("); color:");
						spanStart.append(getFontColor(legend.getColor(ne)));
						spanStart.append("'>");
					} else {
						spanStart.append(">");
					}
					if (ne.isCandidate()) {
						if (actionURL != null) {
							actionURL.setParameter("candidate_instance_uri", ne.getEntityURI());
						}
					} else {
						if (actionURL != null) {
							actionURL.setParameter("instance_uri", ne.getEntityURI());
						}
					}
					if (actionURL != null) {
						actionURL.setParameter("class_uri", ne.getEntityClassURI());
					}

					// The inner span follows the same black or white choice as the inline text
					// colour, and its class tells candidate instances from instances.
					if (getFontColor(legend.getColor(ne)) == "black") {
						if (ne.isCandidate()) {
							spanStart.append("<span class='tt black candidate_instance'>");
						} else {
							spanStart.append("<span class='tt black instance'>");
						}
					} else {
						if (ne.isCandidate()) {
							spanStart.append("<span class='tt white candidate_instance'>");
						} else {
							spanStart.append("<span class='tt white instance'>");
						}
					}
					// The opening spans go at the zone start. The tooltip inserted at the zone end
					// carries the closing tags for both spans, so the two insertions belong
					// together.
					strBuf.insert(tz.getTextStartOffset() + charAdded, spanStart);
					charAdded = charAdded + spanStart.length();

					// add tooltip for candidate instances
					final StringBuilder tooltip = new StringBuilder();
					// A candidate's tooltip shows and links the label only when the label is
					// non-empty. It adds the legend's display name for the type when one is found.
					// An enabled link uses the URL with the parameters set just above.
					if (ne.isCandidate()) {
						tooltip.append("<span class='tooltip_candidate'><span class='top'></span><span class='middle'>");
						tooltip.append(bundle.getString("portlet.tooltip.candidate_instance"));
						if (ne.getEntityLabel() != null && !ne.getEntityLabel().equals("")) {
							tooltip.append(bundle.getString("portlet.tooltip.candidate_instance.about"));
							if (MediaUnitHighLighter.SHOW_INSTANCES_LINK) {
								tooltip.append("<a href='");
								tooltip.append(actionURL);
								tooltip.append("'>");
							}
							tooltip.append(MediaUnitHighLighter.escape(ne.getEntityLabel()) + " ");
							if (MediaUnitHighLighter.SHOW_INSTANCES_LINK) {
								tooltip.append("</a>");
							}
						}
						final String typeName = legend.getDisplayName(ne, bundle);
						if (typeName != null) {
							tooltip.append(bundle.getString("portlet.tooltip.candidate_instance.type"));
							tooltip.append(typeName + ")");
						}
						tooltip.append("</span><span class='bottom'></span></span></span></span>");
						// The zone end plus the updated charAdded is the position just after the
						// zone's text, because the opening spans are already counted.
						strBuf.insert(tz.getTextEndOffset() + charAdded, tooltip);
						charAdded = charAdded + tooltip.length();
					} else {
						// add tooltip for instances
						tooltip.append("<span class='tooltip'><span class='top'></span><span class='middle'>");
						// An instance's tooltip always shows the label, even when it is empty.
						tooltip.append(bundle.getString("portlet.tooltip.instance"));

						if (MediaUnitHighLighter.SHOW_INSTANCES_LINK) {
							tooltip.append("<a href='");
							tooltip.append(actionURL);
							tooltip.append("'>");
						}
						tooltip.append(MediaUnitHighLighter.escape(ne.getEntityLabel()));
						if (MediaUnitHighLighter.SHOW_INSTANCES_LINK) {
							tooltip.append("</a>");
						}
						tooltip.append("</span><span class='bottom'></span></span></span></span>");
						strBuf.insert(tz.getTextEndOffset() + charAdded, tooltip);
						charAdded = charAdded + tooltip.length();
					}
				} else {
					System.out.println("overlaped zones...");
					// A zone covered by several entities gets an outer span with every entity's
					// style class and a numbered id, but no inline colour. The generated script
					// sets its colour later.
					containOverLap = true;
					// ioverlapStyle keeps this zone's styles in entity order for the script. The
					// TreeSet gathers the distinct styles of all overlap zones in sorted order.
					final ArrayList<String> ioverlapStyle = new ArrayList<>();
					for (final NamedEntity ne : tz.getEntitiesReferences()) {
						spanStart.append(legend.getStyleContext());
						spanStart.append(legend.getStyle(ne));
						spanStart.append(" ");
						ioverlapStyle.add(legend.getStyleContext() + legend.getStyle(ne));
						distinctOverlapStyles.add(legend.getStyleContext() + legend.getStyle(ne));
					}

					spanStart.append("' id='");
					spanStart.append(legend.getStyleContext());
					spanStart.append("_overlap_");
					spanStart.append(overlap);
					// overlap serves as both the id suffix and the index into overlapStyles, so
					// the script's overlapStyles[i] matches the element whose id ends in
					// _overlap_i.
					overlapStyles.add(overlap, ioverlapStyle);
					overlap++;
					spanStart.append("'>");
					spanStart.append("<span class='tt black instance'>");
					strBuf.insert(tz.getTextStartOffset() + charAdded, spanStart);
					charAdded = charAdded + spanStart.length();

					// add tooltip for overlap
					final StringBuilder tooltip = new StringBuilder("<span class='tooltip_multiple'><span class='top'></span><span class='middle'>");
					tooltip.append(bundle.getString("portlet.tooltip.multiple_instances"));
					for (final NamedEntity ne : tz.getEntitiesReferences()) {
						// The URL is reset for each listed entity so that each link carries only
						// that entity's parameters.
						if (actionURL != null) {
							actionURL.getParameterMap().remove("candidate_instance_uri");
							actionURL.getParameterMap().remove("instance_uri");
							actionURL.getParameterMap().remove("class_uri");
						}
						if (ne.isCandidate()) {
							tooltip.append("<li>");
							if (MediaUnitHighLighter.SHOW_INSTANCES_LINK) {
								if (actionURL != null) {
									actionURL.setParameter("candidate_instance_uri", ne.getEntityURI());
									actionURL.setParameter("class_uri", ne.getEntityClassURI());
								}
								tooltip.append("<a href='");
								tooltip.append(actionURL);
								tooltip.append("'>");
							}
							// With or without links, a candidate falls back to its URI when its
							// label is null or empty.
							if (MediaUnitHighLighter.SHOW_INSTANCES_LINK) {
								if (ne.getEntityLabel() != null && !ne.getEntityLabel().equals("")) {
									tooltip.append(MediaUnitHighLighter.escape(ne.getEntityLabel()));
								} else {
									tooltip.append(MediaUnitHighLighter.escape(ne.getEntityURI()));
								}
								tooltip.append("</a>&nbsp;");
							} else if (ne.getEntityLabel() != null && !ne.getEntityLabel().equals("")) {
								tooltip.append(MediaUnitHighLighter.escape(ne.getEntityLabel()));
							} else {
								tooltip.append(MediaUnitHighLighter.escape(ne.getEntityURI()));
							}
							final String typeName = legend.getDisplayName(ne, bundle);
							if (typeName != null) {
								tooltip.append(bundle.getString("portlet.tooltip.candidate_instance.type"));
								tooltip.append(typeName + ")");
							}
							tooltip.append("</li>");
						} else {
							tooltip.append("<li>");
							if (MediaUnitHighLighter.SHOW_INSTANCES_LINK) {
								if (actionURL != null) {
									actionURL.setParameter("instance_uri", ne.getEntityURI());
									actionURL.setParameter("class_uri", ne.getEntityClassURI());
								}
								tooltip.append("<a href='");
								tooltip.append(actionURL);
								tooltip.append("'>");
							}
							tooltip.append(MediaUnitHighLighter.escape(ne.getEntityLabel()));
							if (MediaUnitHighLighter.SHOW_INSTANCES_LINK) {
								tooltip.append("</a>&nbsp;");
							}
							// The entity's class URI is itself used as a bundle key, so the bundle
							// needs an entry for each class URI an instance may have.
							// ResourceBundle.getString throws MissingResourceException otherwise.
							tooltip.append(bundle.getString(ne.getEntityClassURI()));
							tooltip.append(bundle.getString("portlet.tooltip.multiple_instance"));
							tooltip.append("</li>");
						}
					}

					tooltip.append("</span><span class='bottom'></span></span></span></span>");
					strBuf.insert(tz.getTextEndOffset() + charAdded, tooltip);
					charAdded = charAdded + tooltip.length();
					strBuf.insert(tz.getTextEndOffset() + charAdded, "</span>");
					charAdded = charAdded + "</span>".length();
				}
			}
		}
		// Generating Js for overlaped zones coloration
		if (containOverLap) {
			// The script is emitted only when at least one overlap zone exists.
			LogFactory.getLog(MediaUnitHighLighter.class).info("generating Javascript...");
			strScript.append("<SCRIPT language='JavaScript'>");

			// colorsTab and colorsCheckTab are keyed by style context plus style. They are filled
			// from the legend's colour and check maps, which are read with the keys of the style
			// map.
			final Map<String, String> colors = legend.getColorMap();
			final Map<String, String> styles = legend.getStyleMap();
			final Map<String, Boolean> check = legend.getCheckedMap();

			final String styleContext = legend.getStyleContext();

			strScript.append("jQuery.colorsTab = new Array();\n");
			strScript.append("jQuery.colorsCheckTab = new Array();\n");
			final Iterator<String> styleIterator = styles.keySet().iterator();
			while (styleIterator.hasNext()) {
				final String key = styleIterator.next();
				strScript.append("jQuery.colorsTab['");
				strScript.append(styleContext);
				strScript.append(styles.get(key));
				strScript.append("']=[");
				strScript.append(colors.get(key));
				strScript.append("];\n");

				strScript.append("jQuery.colorsCheckTab['");
				strScript.append(styleContext);
				strScript.append(styles.get(key));
				strScript.append("']=");
				strScript.append(check.get(key));
				strScript.append(";\n");
			}

			// Each overlap zone's style list becomes jQuery.overlap_i and is stored at
			// overlapStyles[i], following the numbering used for the element ids.
			strScript.append("jQuery.overlapStyles = new Array();\n");
			int ilapstyle = 0;
			for (final List<String> overlapStyle : overlapStyles) {
				strScript.append("jQuery.overlap_");
				strScript.append(ilapstyle);
				strScript.append("= new Array();\n");
				int jlapstyle = 0;
				for (final String style : overlapStyle) {
					strScript.append("jQuery.overlap_");
					strScript.append(ilapstyle);
					strScript.append("[");
					strScript.append(jlapstyle);
					strScript.append("]='");
					strScript.append(style);
					strScript.append("';\n");
					jlapstyle++;
				}
				strScript.append("jQuery.overlapStyles[");
				strScript.append(ilapstyle);
				strScript.append("]=jQuery.overlap_");
				strScript.append(ilapstyle);
				strScript.append(";\n");
				ilapstyle++;
			}

			strScript.append("jQuery.distinctOverlapStyles = new Array();\n");
			strScript.append("jQuery.distinctOverlapStylesCount=0;\n");
			for (final String distinctStyle : distinctOverlapStyles) {
				strScript.append("jQuery.distinctOverlapStyles[jQuery.distinctOverlapStylesCount]='");
				strScript.append(distinctStyle);
				strScript.append("';\n");
				strScript.append("jQuery.distinctOverlapStylesCount++;\n");
			}

			// Each tick of changeOverlapColor handles one distinct style. For each overlap zone,
			// the background is cleared if none of the zone's styles is checked in the legend.
			// Otherwise, if the zone contains the current style and that style is checked, the
			// zone takes that style's colour. curCount then moves to the next style and wraps to 0
			// after the last. With distinct styles A and B, the ticks use A, B, A, B and so on.
			strScript.append("var curCount = 0;\n");
			strScript.append("function changeOverlapColor() {\n");
			strScript.append("var curOverLapStyle=jQuery.distinctOverlapStyles[curCount];\n");
			strScript.append("for (var i=0;i<");
			// The loop bound is the number of overlap zones numbered above.
			strScript.append(overlap);
			strScript.append(";i++) {\n");
			strScript.append("var curLapStyles = new Array();\n");
			strScript.append("curLapStyles = jQuery.overlapStyles[i];\n");
			strScript.append("var noOverlapChecked=true;\n");
			strScript.append("for (var k=0;(k<curLapStyles.length && noOverlapChecked);k++) {\n");
			strScript.append("kOverLapStyle=curLapStyles[k];");
			strScript.append("if (jQuery.colorsCheckTab[kOverLapStyle]) {\n");
			strScript.append("noOverlapChecked=false;\n");
			strScript.append("}");
			strScript.append("}\n");
			strScript.append("if (noOverlapChecked) {\n");
			strScript.append("var e = jQuery(\"#");
			strScript.append(styleContext);
			strScript.append("_overlap_\"+i);\n");
			strScript.append("e.css('background','transparent');\n");
			strScript.append("e.css('color',document.fgColor);\n");
			strScript.append("} else {\n");
			strScript.append("var containOverlap = false;");
			strScript.append("for (var j=0; (j<curLapStyles.length && !containOverlap); j++) {");
			strScript.append("if (curLapStyles[j]==curOverLapStyle) {");
			strScript.append("containOverlap=true;");
			strScript.append("}");
			strScript.append("}");
			strScript.append("if(containOverlap){\n");
			strScript.append("if(jQuery.colorsCheckTab[curOverLapStyle]) {\n");
			strScript.append("var overcolor =  jQuery.colorsTab[curOverLapStyle];\n");
			strScript.append("var e = jQuery(\"#");
			strScript.append(styleContext);
			strScript.append("_overlap_\"+i);\n");
			strScript.append("e.css('background','rgb('+overcolor+')');\n");
			strScript.append("e.css('color',ColorPickerManager.getFontColor(overcolor));\n");
			strScript.append("}\n");
			strScript.append("}\n");
			strScript.append("}\n");
			strScript.append("}\n");
			strScript.append("if(curCount==jQuery.distinctOverlapStylesCount-1) {\n");
			strScript.append("curCount = 0;\n");
			strScript.append("} else {\n");
			strScript.append("curCount++;\n");
			strScript.append("}");
			strScript.append("}\n;");
			strScript.append("var changeoverlaptimer;");
			strScript.append("clearInterval(changeoverlaptimer);");
			// Starts the colour cycle with HIGHLIGHTING_TIMEOUT milliseconds between changes.
			strScript.append("changeoverlaptimer = setInterval(\"changeOverlapColor()\",");
			strScript.append(MediaUnitHighLighter.HIGHLIGHTING_TIMEOUT);
			strScript.append(");\n");

			strScript.append("</SCRIPT>");
			LogFactory.getLog(MediaUnitHighLighter.class).debug("generating Javascript ok");
		}
		// Newlines become <br> only after all insertions, since the replacement changes lengths
		// and would shift every zone offset if done earlier.
		strScript.append(strBuf.toString().replace("\n", "<br>"));
		return strScript;
	}

	/**
	 * Splits the text into elementary zones between consecutive distinct entity boundaries, so
	 * each zone is covered by a fixed set of entities. Example: entities at 10 to 20 and 15 to 30
	 * give offsets 10, 15, 20, 30 and zones 10-15, 15-20, 20-30. Gaps between entities also become
	 * zones. No entities, or one distinct offset only, gives no zones.
	 */
	private static List<TextZone> buildZones(final List<NamedEntity> listeEN) {
		// The TreeSet sorts the offsets and drops duplicates, so a boundary shared by several
		// entities makes a single cut.
		final Set<Integer> listOffset = new TreeSet<>();
		final ArrayList<TextZone> zoneList = new ArrayList<>();
		for (final NamedEntity ne : listeEN) {
			listOffset.add(ne.getStartOffset());
			listOffset.add(ne.getEndOffset());
		}
		int start = -1;
		int end = -1;
		final Iterator<Integer> it = listOffset.iterator();
		if (it.hasNext()) {
			start = it.next();
			while (it.hasNext()) {
				end = it.next();
				final TextZone tz = new TextZone(start, end);
				zoneList.add(tz);
				start = end;
			}
		}
		// Entities are attached to zones through TextZone.reference, checking every entity against
		// every zone.
		for (final TextZone tz : zoneList) {
			for (final NamedEntity ne : listeEN) {
				if (tz.reference(ne)) {
					tz.getEntitiesReferences().add(ne);
				}
			}
		}
		return zoneList;
	}

	/**
	 * Returns the color to use to output text on the current background.
	 *
	 * @param selectedColor
	 *            the background color as "r,g,b"
	 * @return "black" for light backgrounds, "white" otherwise
	 */
	private static String getFontColor(final String selectedColor) {
		// The three channels are summed and compared with 384. For example '200,200,0' sums to 400
		// and gets black text, while '100,100,100' sums to 300 and gets white. A string that is
		// not three comma-separated integers makes parseInt or the array access throw.
		final String[] tabColor = selectedColor.split(",");
		final int color = Integer.parseInt(tabColor[0]) + Integer.parseInt(tabColor[1]) + Integer.parseInt(tabColor[2]);
		if (color > 384) {
			return "black";
		}
		return "white";
	}

	/**
	 * Escapes the characters that html reads as markup.
	 *
	 * @param text
	 *            the text to show
	 * @return the text as html
	 */
	private static String escape(final String text) {
		// '&' is replaced first so that the ampersands of the entities added afterwards are not
		// escaped again.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&#39;").replace("\"", "&quot;");
	}

	/**
	 * Returns the length that a part of a Text unit takes once escaped.
	 *
	 * @param unit
	 *            the Text unit
	 * @param start
	 *            the offset of the part's first character
	 * @param end
	 *            the offset after its last character
	 * @return the length of the part as html
	 */
	private static int htmlLength(final MediaUnit unit, final int start, final int end) {
		// Converts raw character offsets into offsets within the escaped html. The unit must be a
		// Text with start and end inside its content, or the cast or substring throws.
		return MediaUnitHighLighter.escape(((Text) unit).getContent().substring(start, end)).length();
	}

	/**
	 * Appends to listEN one NamedEntity for each segment of the unit within the offset range and
	 * each instance it refers to whose rdf:type is one of the legend's predicates. Entity offsets
	 * are the escaped length of the unit's text from startOffset to the segment bound, plus the
	 * opening div length, plus totalCharacterAdded. Example: with a 38-character opening div,
	 * totalCharacterAdded 0, startOffset 5 and raw text 'x&' between 5 and a segment start of 7,
	 * the entity starts at 6 + 38 = 44.
	 */
	private static void matchEntitiesInUnit(final MediaUnit unit, final MediaUnitLegend legend, final List<NamedEntity> listEN, final int totalCharacterAdded, final Statements mediaUnitWTmap,
			final int startOffset, final int endOffset) {
		final Set<String> legendPredicates = legend.getPredicats();
		int i = 0;
		final String[] predicatList = new String[legendPredicates.size()];
		for (final String p : legendPredicates) {
			predicatList[i] = p;
			i++;
		}

		// Collections.sort orders the list returned by getSegment in place. keepSegmentInRange
		// then receives a copy, because it removes elements from the list it is given.
		List<Segment> listSeg = unit.getSegment();
		Collections.sort(listSeg, new SegmentComparator());

		listSeg = keepSegmentInRange(new ArrayList<>(listSeg), startOffset, endOffset);

		for (int j = 0; j < listSeg.size(); j++) {
			// keepSegmentInRange keeps only LinearSegments, so this cast holds.
			final LinearSegment linSeg = (LinearSegment) listSeg.get(j);
			// Statements are looked up by segment URI, and a segment with no statements or no
			// refersTo value adds nothing. The refersTo value is either a List of instance URIs or
			// a single URI, handled by the two branches below.
			final IPredicateValuePairs map = mediaUnitWTmap.get(linSeg.getUri());
			if (map != null && map.getValue("http://weblab.ow2.org/core/1.2/ontology/processing#refersTo") != null) {
				if (map.getValue("http://weblab.ow2.org/core/1.2/ontology/processing#refersTo") instanceof List) {
					for (final String instance : (List<String>) map.getValue("http://weblab.ow2.org/core/1.2/ontology/processing#refersTo")) {
						for (final String pred : predicatList) {
							// The predicates come from a set, so at most one can equal the
							// instance's type. Each referred instance therefore yields at most one
							// entity per segment.
							if (mediaUnitWTmap.get(instance) != null && pred.equals(mediaUnitWTmap.get(instance).getValue("http://www.w3.org/1999/02/22-rdf-syntax-ns#type"))) {
								boolean iscandidate = true;
								String label = "";
								if (mediaUnitWTmap.get(instance).getValue("http://weblab.ow2.org/core/1.2/ontology/processing#isCandidate") != null) {
									// Without an isCandidate statement the instance counts as a
									// candidate. With one, only a string equal to 'true', ignoring
									// case, gives true. The label defaults to the empty string.
									iscandidate = new Boolean(mediaUnitWTmap.get(instance).getValue("http://weblab.ow2.org/core/1.2/ontology/processing#isCandidate").toString());
								}
								if (mediaUnitWTmap.get(instance).getValue("http://www.w3.org/2000/01/rdf-schema#label") != null) {
									label = mediaUnitWTmap.get(instance).getValue("http://www.w3.org/2000/01/rdf-schema#label").toString();
								}
								listEN.add(new NamedEntity(MediaUnitHighLighter.htmlLength(unit, startOffset, linSeg.getStart()) + MediaUnitHighLighter.UNIT_START_TAG_SEPARATOR.length() + totalCharacterAdded, MediaUnitHighLighter.htmlLength(unit, startOffset, linSeg.getEnd())
										+ MediaUnitHighLighter.UNIT_START_TAG_SEPARATOR.length() + totalCharacterAdded, label, instance, pred, iscandidate));
							}
						}
					}
				} else {
					final String instance = (String) map.getValue("http://weblab.ow2.org/core/1.2/ontology/processing#refersTo");
					for (final String pred : predicatList) {
						if (mediaUnitWTmap.get(instance) != null && pred.equals(mediaUnitWTmap.get(instance).getValue("http://www.w3.org/1999/02/22-rdf-syntax-ns#type"))) {
							boolean iscandidate = true;
							String label = "";
							if (mediaUnitWTmap.get(instance).getValue("http://weblab.ow2.org/core/1.2/ontology/processing#isCandidate") != null) {
								iscandidate = new Boolean(mediaUnitWTmap.get(instance).getValue("http://weblab.ow2.org/core/1.2/ontology/processing#isCandidate").toString());
							}
							if (mediaUnitWTmap.get(instance).getValue("http://www.w3.org/2000/01/rdf-schema#label") != null) {
								label = mediaUnitWTmap.get(instance).getValue("http://www.w3.org/2000/01/rdf-schema#label").toString();
							}
							listEN.add(new NamedEntity(MediaUnitHighLighter.htmlLength(unit, startOffset, linSeg.getStart()) + MediaUnitHighLighter.UNIT_START_TAG_SEPARATOR.length() + totalCharacterAdded, MediaUnitHighLighter.htmlLength(unit, startOffset, linSeg.getEnd())
									+ MediaUnitHighLighter.UNIT_START_TAG_SEPARATOR.length() + totalCharacterAdded, label, instance, pred, iscandidate));
						}
					}
				}
			}
		}
	}

	/**
	 * Returns, as a view of segList, the run of LinearSegments that SegmentUtil.isIncluded places
	 * within the range, assuming segList is sorted by start. The first pass skips non-linear
	 * segments and excluded ones starting before the range end, and gives up at one starting at or
	 * after the end. The second pass extends the run, removing non-linear and end-crossing
	 * segments from segList, and stops at the first one starting at or after the end.
	 */
	private static List<Segment> keepSegmentInRange(final List<Segment> segList, final int startOffset, final int endOffset) {
		// range is a temporary segment used only for the inclusion test and the end comparisons.
		final LinearSegment range = new LinearSegment();
		range.setStart(startOffset);
		range.setEnd(endOffset);
		int subStart = 0;
		int subEnd = 0;
		boolean found = false;
		boolean stopStartSearch = false;
		boolean stopEndSearch = false;

		if (segList.size() > 0) {
			while (subStart < segList.size() && !stopStartSearch) {
				if (segList.get(subStart) instanceof LinearSegment) {
					final LinearSegment s = (LinearSegment) segList.get(subStart);
					if (!SegmentUtil.isIncluded(s, range)) {
						if (s.getStart() >= range.getEnd()) {
							stopStartSearch = true;
						} else {
							subStart++;
						}
					} else {
						found = true;
						stopStartSearch = true;
					}
				} else {
					subStart++;
				}
			}
			// Reached either when the list ran out or when a segment at or beyond the range end
			// came before any included one.
			if (!stopStartSearch || !found) {
				// We couldn't find an element to insert
				return new ArrayList<>();
			} else {
				// Now finding the last one (suppose they are ordered)
				boolean firstLoop = true;
				// Example with range 10 to 20 and segments 2-5, 12-15, 16-19, 18-25 and 21-30: the
				// first pass skips 2-5 and stops at 12-15. The second keeps 16-19, removes 18-25
				// and stops at 21-30, so the result is 12-15 and 16-19.
				subEnd = subStart + 1;
				while (subEnd < segList.size() && !stopEndSearch) {
					if (segList.get(subEnd) instanceof LinearSegment) {
						final LinearSegment s = (LinearSegment) segList.get(subEnd);
						if (SegmentUtil.isIncluded(s, range)) {
							// It fits in the range
							firstLoop = false;
							subEnd++;
						} else if (s.getStart() < range.getEnd()) {
							// It crosses the end of the range, a later one may still fit
							segList.remove(subEnd);
						} else {
							// It starts beyond the range. We're done
							stopEndSearch = true;
						}
					} else {
						segList.remove(subEnd);
					}
				}
				// firstLoop stays true when nothing after the first match was included. subEnd is
				// then still subStart + 1, so both branches return the same single element.
				if (firstLoop) {
					return segList.subList(subStart, subStart + 1);
				} else {
					return segList.subList(subStart, subEnd);
				}
			}
		}

		return new ArrayList<>();
	}
}
