package org.ow2.weblab.portlet.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ResourceBundle;

import org.junit.Test;
import org.ow2.weblab.core.helper.impl.IPredicateValuePairs;
import org.ow2.weblab.core.helper.impl.Statements;
import org.ow2.weblab.core.model.Document;
import org.ow2.weblab.core.model.MediaUnit;
import org.ow2.weblab.core.model.Segment;
import org.ow2.weblab.core.model.Text;
import org.ow2.weblab.portlet.stub.PortalRenderURL;

/**
 * Tests MediaUnitHighLighter on the example's input: "Alice Smith lives in Paris.\n" and "Georgia Brown joined Acme.\n".
 */
public class MediaUnitHighLighterTest {

	/**
	 * The html of the example's unit, through a render URL, with links.
	 */
	private static String html(final MediaUnit unit, final int startOffset, final int endOffset) {
		return html(unit, startOffset, endOffset, MediaUnitHighLighterExample.statements());
	}

	/**
	 * The html of a unit, with the given statements, through a render URL, with links.
	 */
	private static String html(final MediaUnit unit, final int startOffset, final int endOffset, final Statements statements) {
		return MediaUnitHighLighter.getHtmlRepresentation(unit, "t", MediaUnitHighLighterExample.legend(), startOffset, endOffset, new PortalRenderURL("http://portal/render"),
				MediaUnitHighLighterExample.bundle(), true, statements);
	}

	/**
	 * A Text unit: an instance and a candidate instance, in their colours, with their tooltips and links.
	 */
	@Test
	public void textUnitHighlightsInstanceAndCandidate() {
		assertEquals("<div id='t_div_content' class='log_data t_div_content'><div class='log_data text_media_unit'>"
				+ "<span class='log_data example_person' style='background-color:rgb(255,200,0); color:black'><span class='tt black instance'>Alice Smith"
				+ "<span class='tooltip'><span class='top'></span><span class='middle'>Instance:&nbsp;<a href='http://portal/render?instance_uri=http%3A%2F%2Fexample.org%2FAlice"
				+ "&class_uri=http%3A%2F%2Fexample.org%2Fontology%23Person'>Alice Smith</a></span><span class='bottom'></span></span></span></span> lives in "
				+ "<span class='log_data example_place' style='background-color:rgb(0,102,204); color:white'><span class='tt white candidate_instance'>Paris"
				+ "<span class='tooltip_candidate'><span class='top'></span><span class='middle'>Candidate instance&nbsp;about&nbsp;<a href='http://portal/render?"
				+ "candidate_instance_uri=http%3A%2F%2Fexample.org%2FParis&class_uri=http%3A%2F%2Fexample.org%2Fontology%23Place'>Paris </a>(type:&nbsp;Place)</span>"
				+ "<span class='bottom'></span></span></span></span>.<br></div></div>", html(MediaUnitHighLighterExample.document().getMediaUnit().get(0), 0, 28));
	}

	/**
	 * A Document: a window from inside the first unit to inside the second, each slice in its own div; the segments
	 * it cuts are left out, and the one that refers to a list of instances is kept.
	 */
	@Test
	public void documentWindowSpansTwoUnits() {
		final String html = html(MediaUnitHighLighterExample.document(), 6, 35);
		assertTrue(html.startsWith("<div id='t_div_content' class='log_data t_div_content'><div class='log_data text_media_unit'>Smith lives in "
				+ "<span class='log_data example_place' style='background-color:rgb(0,102,204); color:white'><span class='tt white candidate_instance'>Paris<span"));
		assertTrue(html.contains("</span></span>.<br></div><div class='log_data text_media_unit'><span class='log_data example_place' style='background-color:rgb(0,102,204);"
				+ " color:white'><span class='tt white candidate_instance'>Georgia<span"));
		assertTrue(html.endsWith("Georgia </a>(type:&nbsp;Place)</span><span class='bottom'></span></span></span></span></div></div>"));
		assertFalse(html.contains("Alice"));
		assertFalse(html.contains("Brown"));
	}

	/**
	 * Overlapping entities: the overlap zone, its several-instances tooltip and the colour-cycling script; an entity of
	 * an unchecked class has no background colour.
	 */
	@Test
	public void overlappingEntitiesCycleColours() {
		final String html = html(MediaUnitHighLighterExample.document().getMediaUnit().get(1), 0, 27);
		assertTrue(html.contains("<span class='log_data example_place example_person ' id='example__overlap_0'><span class='tt black instance'>Georgia"
				+ "<span class='tooltip_multiple'><span class='top'></span><span class='middle'>Several instances:<li><a href='http://portal/render?"
				+ "candidate_instance_uri=http%3A%2F%2Fexample.org%2FGeorgia&class_uri=http%3A%2F%2Fexample.org%2Fontology%23Place'>Georgia</a>&nbsp;(type:&nbsp;Place)</li>"
				+ "<li><a href='http://portal/render?instance_uri=http%3A%2F%2Fexample.org%2FGeorgiaBrown&class_uri=http%3A%2F%2Fexample.org%2Fontology%23Person'>Georgia Brown</a>"
				+ "&nbsp;Person&nbsp;instance</li></span><span class='bottom'></span></span></span></span></span>"
				+ "<span class='log_data example_person' style='background-color:rgb(255,200,0); color:black'><span class='tt black instance'> Brown<span class='tooltip'>"));
		assertTrue(html.contains(" joined <span class='log_data example_organisation'><span class='tt white instance'>Acme<span class='tooltip'>"));
		assertTrue(html.contains("jQuery.colorsTab['example_place']=[0,102,204];\njQuery.colorsCheckTab['example_place']=true;\n"));
		assertTrue(html.contains("jQuery.colorsCheckTab['example_organisation']=false;\n"));
		assertTrue(html.contains("jQuery.overlap_0[0]='example_place';\njQuery.overlap_0[1]='example_person';\njQuery.overlapStyles[0]=jQuery.overlap_0;\n"));
		assertTrue(html.contains("jQuery.distinctOverlapStyles[jQuery.distinctOverlapStylesCount]='example_person';\n"));
		assertTrue(html.contains("var e = jQuery(\"#example__overlap_\"+i);\n"));
		assertTrue(html.contains("setInterval(\"changeOverlapColor()\",1000);\n</SCRIPT><div class='log_data text_media_unit'>"));
	}

	/**
	 * A window inside one unit of a Document, with no render URL, no links and no display name for the class.
	 */
	@Test
	public void windowInsideOneUnitWithoutLinksOrDisplayName() {
		assertEquals("<div id='t_div_content' class='log_data t_div_content'><div class='log_data text_media_unit'>"
				+ "<span class='log_data example_place' style='background-color:rgb(0,102,204); color:white'><span class='tt white candidate_instance'>Paris"
				+ "<span class='tooltip_candidate'><span class='top'></span><span class='middle'>Candidate instance&nbsp;about&nbsp;Paris </span>"
				+ "<span class='bottom'></span></span></span></span></div></div>",
				MediaUnitHighLighter.getHtmlRepresentation(MediaUnitHighLighterExample.document(), "t", MediaUnitHighLighterExample.legend(), 21, 26, null,
						ResourceBundle.getBundle("org.ow2.weblab.portlet.tool.tooltips"), false, MediaUnitHighLighterExample.statements()));
	}

	/**
	 * Markup in the text and in a label is shown as text, and the entities of both units stay on their words.
	 */
	@Test
	public void markupInTextAndLabelIsEscaped() {
		final Document document = MediaUnitHighLighterExample.document();
		((Text) document.getMediaUnit().get(0)).setContent("Alice&Smith <b>&</b> Paris.\n");
		final Statements statements = MediaUnitHighLighterExample.statements();
		final IPredicateValuePairs alice = statements.get("http://example.org/Alice");
		statements.put("http://example.org/Alice", predicate -> "http://www.w3.org/2000/01/rdf-schema#label".equals(predicate) ? "Alice <Smith>" : alice.getValue(predicate));
		final String html = html(document, 0, 55, statements);
		assertTrue(html.contains("<span class='tt black instance'>Alice&amp;Smith<span class='tooltip'>"));
		assertTrue(html.contains(">Alice &lt;Smith&gt;</a>"));
		assertTrue(html.contains("</span></span></span></span> &lt;b&gt;&amp;&lt;/b&gt; <span class='log_data example_place'"));
		assertTrue(html.contains(" joined <span class='log_data example_organisation'><span class='tt white instance'>Acme<span class='tooltip'>"));
	}

	/**
	 * An instance with no statements, or with no type, is left plain; the others are still highlighted.
	 */
	@Test
	public void instanceWithoutStatementsOrTypeIsLeftPlain() {
		final Statements statements = MediaUnitHighLighterExample.statements();
		statements.remove("http://example.org/Alice");
		statements.put("http://example.org/Georgia", predicate -> null);
		final String html = html(MediaUnitHighLighterExample.document(), 0, 55, statements);
		assertTrue(html.contains("<div class='log_data text_media_unit'>Alice Smith lives in <span"));
		assertTrue(html.contains("<div class='log_data text_media_unit'><span class='log_data example_person' style='background-color:rgb(255,200,0); color:black'>"
				+ "<span class='tt black instance'>Georgia Brown<span class='tooltip'>"));
		assertFalse(html.contains("overlap"));
	}

	/**
	 * A segment that is not linear is skipped, after the last segment in the window and after all of them.
	 */
	@Test(timeout = 10000)
	public void segmentNotLinearIsSkipped() {
		final MediaUnit text = MediaUnitHighLighterExample.document().getMediaUnit().get(0);
		text.getSegment().add(new Segment() {
			// A segment of another kind.
		});
		assertEquals(html(MediaUnitHighLighterExample.document().getMediaUnit().get(0), 0, 28), html(text, 0, 28));
		assertEquals("<div id='t_div_content' class='log_data t_div_content'><div class='log_data text_media_unit'>.<br></div></div>", html(text, 26, 28));
	}
}
