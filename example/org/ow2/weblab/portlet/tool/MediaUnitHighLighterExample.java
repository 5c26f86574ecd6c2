package org.ow2.weblab.portlet.tool;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.ListResourceBundle;
import java.util.Map;
import java.util.ResourceBundle;

import org.ow2.weblab.core.helper.impl.Statements;
import org.ow2.weblab.core.model.Document;
import org.ow2.weblab.core.model.LinearSegment;
import org.ow2.weblab.core.model.Text;
import org.ow2.weblab.portlet.stub.PortalRenderURL;

/**
 * Prints the html representation of a small Document of two Text units: an instance cut by the window, a candidate
 * instance, two overlapping entities and an entity of an unchecked class.
 */
public final class MediaUnitHighLighterExample {

	/**
	 * The class of persons (checked).
	 */
	private static final String PERSON = "http://example.org/ontology#Person";

	/**
	 * The class of places (checked).
	 */
	private static final String PLACE = "http://example.org/ontology#Place";

	/**
	 * The class of organisations (unchecked).
	 */
	private static final String ORGANISATION = "http://example.org/ontology#Organisation";

	/**
	 * The prefix of the example's instances and segments.
	 */
	private static final String EX = "http://example.org/";

	/**
	 * Utility class, do not create an instance.
	 */
	private MediaUnitHighLighterExample() {
		super();
	}

	/**
	 * @param args
	 *            Not used.
	 */
	public static void main(final String[] args) {
		System.out.println(MediaUnitHighLighter.getHtmlRepresentation(document(), "example", legend(), 6, 54, new PortalRenderURL("http://localhost:8080/portal/render"),
				bundle(), true, statements()));
	}

	/**
	 * @return Two Text units, "Alice Smith lives in Paris.\n" and "Georgia Brown joined Acme.\n", with their segments.
	 */
	static Document document() {
		final Document document = new Document();
		document.getMediaUnit().add(text("Alice Smith lives in Paris.\n", "alice", 0, 11, "paris", 21, 26));
		document.getMediaUnit().add(text("Georgia Brown joined Acme.\n", "acme", 21, 25, "georgiaBrown", 0, 13, "georgia", 0, 7));
		return document;
	}

	/**
	 * @param content
	 *            The content of the unit.
	 * @param segments
	 *            For each segment, its name, start and end.
	 * @return The Text unit.
	 */
	private static Text text(final String content, final Object... segments) {
		final Text text = new Text();
		text.setContent(content);
		for (int i = 0; i < segments.length; i += 3) {
			final LinearSegment segment = new LinearSegment();
			segment.setUri(EX + "segment/" + segments[i]);
			segment.setStart((Integer) segments[i + 1]);
			segment.setEnd((Integer) segments[i + 2]);
			text.getSegment().add(segment);
		}
		return text;
	}

	/**
	 * @return The statements about the segments of the document and the instances they refer to.
	 */
	static Statements statements() {
		final Statements statements = new Statements();
		refersTo(statements, "alice", EX + "Alice");
		refersTo(statements, "paris", EX + "Paris");
		refersTo(statements, "georgia", Arrays.asList(EX + "Georgia"));
		refersTo(statements, "georgiaBrown", EX + "GeorgiaBrown");
		refersTo(statements, "acme", EX + "Acme");
		instance(statements, "Alice", PERSON, "Alice Smith", "false");
		instance(statements, "Paris", PLACE, "Paris", "true");
		instance(statements, "Georgia", PLACE, "Georgia", "true");
		instance(statements, "GeorgiaBrown", PERSON, "Georgia Brown", "false");
		instance(statements, "Acme", ORGANISATION, "Acme", "false");
		return statements;
	}

	/**
	 * @param statements
	 *            The statements to add to.
	 * @param segment
	 *            The name of the segment.
	 * @param instances
	 *            The instance URI, or a list of them.
	 */
	private static void refersTo(final Statements statements, final String segment, final Object instances) {
		final Map<String, Object> values = new HashMap<>();
		values.put("http://weblab.ow2.org/core/1.2/ontology/processing#refersTo", instances);
		statements.put(EX + "segment/" + segment, values::get);
	}

	/**
	 * @param statements
	 *            The statements to add to.
	 * @param name
	 *            The name of the instance.
	 * @param type
	 *            Its class URI.
	 * @param label
	 *            Its label.
	 * @param candidate
	 *            "true" if it is a candidate instance.
	 */
	private static void instance(final Statements statements, final String name, final String type, final String label, final String candidate) {
		final Map<String, Object> values = new HashMap<>();
		values.put("http://www.w3.org/1999/02/22-rdf-syntax-ns#type", type);
		values.put("http://www.w3.org/2000/01/rdf-schema#label", label);
		values.put("http://weblab.ow2.org/core/1.2/ontology/processing#isCandidate", candidate);
		statements.put(EX + name, values::get);
	}

	/**
	 * @return Persons in yellow, places in blue, both checked, and organisations in purple, unchecked.
	 */
	static MediaUnitLegend legend() {
		final Map<String, String> styles = new LinkedHashMap<>();
		final Map<String, String> colors = new LinkedHashMap<>();
		final Map<String, Boolean> checked = new LinkedHashMap<>();
		styles.put(PERSON, "person");
		colors.put(PERSON, "255,200,0");
		checked.put(PERSON, Boolean.TRUE);
		styles.put(PLACE, "place");
		colors.put(PLACE, "0,102,204");
		checked.put(PLACE, Boolean.TRUE);
		styles.put(ORGANISATION, "organisation");
		colors.put(ORGANISATION, "153,0,153");
		checked.put(ORGANISATION, Boolean.FALSE);
		return new MediaUnitLegend("example_", styles, colors, checked);
	}

	/**
	 * @return The shipped tooltip texts, with the display names of the three classes.
	 */
	static ResourceBundle bundle() {
		final ResourceBundle tooltips = ResourceBundle.getBundle("org.ow2.weblab.portlet.tool.tooltips");
		return new ListResourceBundle() {

			{
				this.setParent(tooltips);
			}

			@Override
			protected Object[][] getContents() {
				return new Object[][] { { PERSON, "Person" }, { PLACE, "Place" }, { ORGANISATION, "Organisation" } };
			}
		};
	}
}
