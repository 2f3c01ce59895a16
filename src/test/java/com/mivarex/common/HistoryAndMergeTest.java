/*
 * Exercises history, annotate, diff, ancestor and merge calls on one element with a known past.
 * Before each test, a.txt is added and then promoted three times from ws_alice, so dev holds it in
 * three versions and each promote is a transaction of its own. eid keeps the element id.
 * overlapWithOther sets up the overlapping state the merge tests start from.
 */
package com.mivarex.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.mivarex.common.data.AnnotateData;
import com.mivarex.common.data.TransactionData;
import com.mivarex.common.data.VersionData;
import com.mivarex.common.process.DiffProcess;
import com.mivarex.common.process.ElementProcess;
import com.mivarex.common.process.MergeProcess;
import com.mivarex.common.process.StreamProcess;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/**
 * Alice's workspace promotes a.txt three times (one, one+two, one+two+three); a second workspace
 * then changes it under her.
 */
public class HistoryAndMergeTest extends StubFixture
{
	private final ElementProcess process = new ElementProcess();
	private final MergeProcess merge = new MergeProcess();
	private String ws;
	/**
	 * Set in makeHistory once the three promotes are done, for the calls that take an element id.
	 */
	private String eid;

	@Before
	public void makeHistory() throws Exception
	{
		// Unlike the element tests, the result here is not checked; a failure shows up in later
		// steps instead.
		new StreamProcess().createNewStream(stream("dev", DEPOT, "normal"), false, null);
		ws = workspace("ws_alice", "dev");
		write(ws, "a.txt", "one\n");
		// After this add and promote, dev/1 holds the single line one.
		process.addToDepot(ws, file("a.txt"), file("first"), null);
		process.promoteElements(ws, file("a.txt"), file("deliver one"), null);
		keepAndPromote(ws, "one\ntwo\n", "deliver two");
		keepAndPromote(ws, "one\ntwo\nthree\n", "deliver three");
		eid = eidOf(ws, "a.txt");
	}

	/**
	 * Each keep and promote must return 0, so a failure stops setup at the step that broke; the
	 * same comment text serves both.
	 */
	private void keepAndPromote(String dir, String content, String comment) throws Exception
	{
		write(dir, "a.txt", content);
		assertEquals(0, process.keepElements(dir, file("a.txt"), file(comment)));
		assertEquals(0, process.promoteElements(dir, file("a.txt"), file(comment), null));
	}

	/** Another workspace promotes a new first line; alice keeps a new last line over the old basis. */
	private void overlapWithOther() throws Exception
	{
		// The second workspace promotes a version whose new first line is zero; alice then keeps a
		// fourth line on her older basis, which puts a.txt in overlap.
		keepAndPromote(workspace("ws_other", "dev"), "zero\none\ntwo\nthree\n", "from other");
		write(ws, "a.txt", "one\ntwo\nthree\nfour\n");
		process.keepElements(ws, file("a.txt"), file("four"));
	}

	@Test
	public void readsHistory() throws Exception
	{
		List trans = new ArrayList();
		// USER, the range 1 to 100 and the comment filter deliver select the three promotes,
		// newest first.
		assertEquals(0, new StreamProcess().getStreamHistory(ws, "dev", USER, "1", "100", "", "deliver", true, trans));
		assertEquals(3, trans.size());
		TransactionData newest = (TransactionData)trans.get(0);
		assertEquals("promote", newest.getTranType());
		assertEquals("deliver three", newest.getComment());
		assertEquals(1, newest.getVersions().size());
		// The list is passed in again; the sizes asserted show that each call replaces its
		// contents rather than adding to them, and false leaves out the versions.
		new StreamProcess().getStreamHistory(ws, "dev", "", "1", "100", "2", "two", false, trans);
		assertEquals(1, trans.size());
		assertEquals(0, ((TransactionData)trans.get(0)).getVersions().size());
		new StreamProcess().getStreamHistory(ws, "dev", "", "1", "100", "2", "", false, trans);
		assertEquals("the two newest of the range", 2, trans.size());
		// An unknown user matches no transaction.
		new StreamProcess().getStreamHistory(ws, "dev", "nobody", "1", "100", "", "", false, trans);
		assertEquals(0, trans.size());

		assertEquals(0, process.elementHistory(ws, "a.txt", trans));
		// Element history includes the keeps as well as the promotes, newest first.
		assertEquals("add, three keeps, three promotes", 6, trans.size());
		// Index 0 is the last promote, whose version has the name forms dev/3 in the stream and
		// ws_alice/3 in the workspace.
		VersionData promoted = (VersionData)((TransactionData)trans.get(0)).getVersions().get(0);
		assertEquals("dev/3", promoted.getVerVirtualName());
		assertEquals("ws_alice/3", promoted.getVerRealName());
		assertEquals("a.txt", promoted.getVerName());

		// History limited to the stream dev gives only the three promotes, while the whole depot
		// gives all six.
		process.elementStreamHistory(ws, "a.txt", "dev", trans);
		assertEquals(3, trans.size());
		process.elementDepotHistory(ws, "a.txt", DEPOT, trans);
		assertEquals(6, trans.size());
		String last = ((TransactionData)trans.get(0)).getTranId();
		// Asking for the newest transaction id alone returns exactly that transaction.
		process.histTransaction(ws, DEPOT, "", last, true, trans);
		assertEquals(1, trans.size());
		assertEquals(last, ((TransactionData)trans.get(0)).getTranId());
		// With no workspace folder, reading from 1 up to the last id by element id and user gives
		// all six again.
		process.parseHistFile(null, DEPOT, "a.txt", eid, USER, "1", last, "", "", false, trans);
		assertEquals(6, trans.size());
	}

	@Test
	public void annotatesLines() throws Exception
	{
		List lines = new ArrayList();
		// Each line was added by a later promote, so the transaction numbers rise down the file,
		// and line numbers start at 1.
		assertEquals(0, process.annotateFile("dev", "a.txt", lines));
		assertEquals(3, lines.size());
		AnnotateData first = (AnnotateData)lines.get(0);
		AnnotateData third = (AnnotateData)lines.get(2);
		assertEquals("one", first.getContent());
		assertEquals(USER, first.getTranUserName());
		assertTrue(Integer.parseInt(first.getTranNumber()) < Integer.parseInt(((AnnotateData)lines.get(1)).getTranNumber()));
		assertTrue(Integer.parseInt(((AnnotateData)lines.get(1)).getTranNumber()) < Integer.parseInt(third.getTranNumber()));
		assertEquals(3, third.getLineNumber());
		// At dev/1 the file held only its first line.
		process.annotateFile("dev/1", "a.txt", lines);
		assertEquals(1, lines.size());
	}

	@Test
	public void diffsTwoVersions() throws Exception
	{
		DiffProcess diff = new DiffProcess();
		// The HTML of each side puts each line in a table cell with its own background, and the
		// asserts match those cells literally.
		diff.fileDiffHTML(DEPOT, "dev/1", "dev/3", eid);
		String second = diff.getSecondDiffHTML();
		assertTrue(second, second.contains("#B3EDCA\">two<br></td>"));
		assertTrue(diff.getFirstDiffHTML(), diff.getFirstDiffHTML().contains("#FFFFFF\">one</td>"));

		// A version that does not exist is reported through the error text rather than an
		// exception.
		diff.fileDiffHTML(DEPOT, "dev/9", "dev/3", eid);
		assertTrue(diff.getErrorText().toString().contains("There is no version \"dev/9\""));

		write(work.toString(), "x.txt", "x\n");
		write(work.toString(), "y.txt", "y\n");
		// diffTwoFiles works on plain files outside any workspace and leaves them unchanged.
		assertEquals(0, process.diffTwoFiles(work.resolve("x.txt").toString(), work.resolve("y.txt").toString(), "x", "y"));
		assertEquals("x\n", read(work.toString(), "x.txt"));
	}

	@Test
	public void findsAncestors() throws Exception
	{
		overlapWithOther();

		// The flags -1 and -j give different ancestor versions for the workspace; asked of the
		// depot itself, -j gives an empty string.
		assertEquals("3/3", merge.getAncVersion(DEPOT, ws, "ws_alice", "a.txt", "-1"));
		assertEquals("2/4", merge.getAncVersion(DEPOT, ws, "ws_alice", "a.txt", "-j"));
		assertEquals("3/3", merge.getAncVersion(DEPOT, null, "dev", "/./a.txt", "-1"));
		assertEquals("", merge.getAncVersion(DEPOT, null, DEPOT, "/./a.txt", "-j"));
		assertEquals("3/3", merge.getCommonAnc(ws, "a.txt"));
		// ancFile writes the common ancestor's content to a file and returns its path; that
		// content is the three-line version both sides share.
		String anc = merge.ancFile("a.txt", ws);
		assertEquals("one\ntwo\nthree\n", new String(Files.readAllBytes(new File(anc).toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void mergesAndRecordsTheMerge() throws Exception
	{
		overlapWithOther();
		assertEquals("(overlap)(kept)(member)", status(ws, "a.txt").get("/./a.txt"));

		// The non-overlapping changes, other's zero and alice's four, combine, and the merge is
		// kept, which clears the overlap.
		assertEquals(0, merge.autoMergeFile(ws, "a.txt"));
		assertEquals("zero\none\ntwo\nthree\nfour\n", read(ws, "a.txt"));
		assertEquals("(kept)(member)", status(ws, "a.txt").get("/./a.txt"));
	}

	@Test
	public void aConflictKeepsNothing() throws Exception
	{
		String other = workspace("ws_other", "dev");
		keepAndPromote(other, "one\nTWO\nthree\n", "from other");
		write(ws, "a.txt", "one\n2\nthree\n");
		process.keepElements(ws, file("a.txt"), file("mine"));

		// Both sides changed the second line, so the merge fails and leaves the file and its
		// overlap as they were.
		assertNotEquals(0, merge.mergeFiles(ws, "a.txt"));
		assertEquals("one\n2\nthree\n", read(ws, "a.txt"));
		assertEquals("(overlap)(kept)(member)", status(ws, "a.txt").get("/./a.txt"));

		// resolved by hand, then recorded as merged
		write(ws, "a.txt", "one\nTWO and 2\nthree\n");
		// The hand-resolved content is kept and recorded as merged, which ends the overlap.
		assertEquals(0, merge.keepExternallyMergedFile("a.txt", ws));
		assertEquals("(kept)(member)", status(ws, "a.txt").get("/./a.txt"));
	}

	@Test
	public void mergesThroughTheDiffTool() throws Exception
	{
		overlapWithOther();

		String anc = merge.ancFile("a.txt", ws);
		File theirs = work.resolve("theirs.txt").toFile();
		write(work.toString(), "theirs.txt", "zero\none\ntwo\nthree\n");
		String result = work.resolve("result.txt").toString();
		// The result of merging mine, theirs and the ancestor is written to the result file, not
		// to the workspace.
		assertEquals(0, merge.showMivaRexMerge(result, new File(ws, "a.txt").getPath(), theirs.getPath(), anc, "mine", "theirs", "result"));
		assertEquals("zero\none\ntwo\nthree\nfour\n", read(work.toString(), "result.txt"));

		// merge places the result in the workspace file, removes the result file and records the
		// merge.
		assertEquals(0, merge.merge(result, new File(ws, "a.txt").getPath(), theirs.getPath(), anc, ws, "dev"));
		assertEquals("zero\none\ntwo\nthree\nfour\n", read(ws, "a.txt"));
		assertTrue("the result file is removed", !new File(result).exists());
		assertEquals("(kept)(member)", status(ws, "a.txt").get("/./a.txt"));

		write(ws, "a.txt", "zero\none\ntwo\nthree\nfour\nfive\n");
		// Once no overlap remains, mergeFile leaves alice's new line five as it is and the element
		// stays a kept member.
		assertEquals(0, merge.mergeFile(ws, "dev", file("a.txt")));
		assertEquals("(kept)(member)", status(ws, "a.txt").get("/./a.txt"));
		assertEquals("zero\none\ntwo\nthree\nfour\nfive\n", read(ws, "a.txt"));
	}
}
