/*
 * Tests the issue-tracking side of the client against the fixture: schema and query config, issue
 * creation, nested AND/OR queries, issue lists per stream, change packages, saved queries and
 * rankings, and how promote and workspace info ask for issue numbers. makeIssues runs before each
 * test and builds stream dev, workspace ws_alice, a six-field schema and three issues, which get
 * numbers 1, 2 and 3 in creation order. Config XML is written with putConfig and read back through
 * AccuWorkProcess, QueryProcess or StreamProcess. Elements are created and promoted through the
 * shared ElementProcess, and that is how the change-package tests link issues to versions.
 */
package com.mivarex.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.mivarex.common.data.FieldData;
import com.mivarex.common.data.IssueCPKElementData;
import com.mivarex.common.data.QueryData;
import com.mivarex.common.data.TransactionData;
import com.mivarex.common.data.VersionData;
import com.mivarex.common.data.WorkspaceInformation;
import com.mivarex.common.process.AccuWorkProcess;
import com.mivarex.common.process.ElementProcess;
import com.mivarex.common.process.QueryProcess;
import com.mivarex.common.process.StreamProcess;
import com.mivarex.common.utils.DateTimeUtilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;

public class IssueTest extends StubFixture
{
	/**
	 * Shared by every test to write config files, send raw XML commands and read issue data.
	 */
	private final AccuWorkProcess work = new AccuWorkProcess();
	private final ElementProcess process = new ElementProcess();
	/**
	 * Path of the ws_alice workspace on dev, set anew by makeIssues before each test.
	 */
	private String ws;

	@Before
	public void makeIssues() throws Exception
	{
		new StreamProcess().createNewStream(stream("dev", DEPOT, "normal"), false, null);
		ws = workspace("ws_alice", "dev");
		// Each field has a fid, and a later test moves the lookup flag by fid. The status values
		// are listed in the order readsSchemaAndChangePackageFields expects back.
		work.putConfig(DEPOT, "schema.xml", file(
			"<template>",
			"<field name=\"issueNum\" type=\"internal\" fid=\"1\" label=\"Issue\"/>",
			"<field name=\"title\" type=\"Text\" fid=\"2\" label=\"Title\"/>",
			"<field name=\"assignedTo\" type=\"User\" fid=\"3\" label=\"Assigned\"/>",
			"<field name=\"submitted\" type=\"Timestamp\" fid=\"4\" label=\"Submitted\"/>",
			"<field name=\"estimate\" type=\"Timespan\" fid=\"5\" label=\"Estimate\"/>",
			"<field name=\"status\" type=\"Choose\" fid=\"6\" label=\"Status\"><value>open</value><value>closed</value></field>",
			"</template>"));
		// These assignees (1, 2, 1) and estimates (187, 30, 60) are what the query tests select
		// on. For example, "estimate > 100 and title contains Crash" matches only issue 1.
		newIssue("Crash on start", "1", "open", "187");
		newIssue("Slow save", "2", "closed", "30");
		newIssue("Crash on exit", "1", "open", "60");
	}

	/**
	 * Builds the newIssue XML by plain concatenation with no escaping, so titles must not hold XML
	 * special characters. Every issue gets submitted 86400, which the dispatch-trigger test
	 * expects back as a formatted date.
	 */
	private void newIssue(String title, String user, String status, String estimate)
	{
		assertEquals(0, work.runXML("<newIssue issueDB=\"" + DEPOT + "\"><issue><title>" + title + "</title><assignedTo>" + user
			+ "</assignedTo><status>" + status + "</status><estimate>" + estimate + "</estimate><submitted>86400</submitted></issue></newIssue>"));
	}

	/**
	 * Keeps the order of the list it is given. Each entry must be a Map with an issueNum key, or
	 * the cast fails.
	 */
	private static List numbers(List issues)
	{
		List found = new ArrayList();
		for (int i = 0; i < issues.size(); i++)
			found.add(((Map)issues.get(i)).get("issueNum"));
		return found;
	}

	/**
	 * The file's content is its own name plus a newline. The issues string goes to promoteElements
	 * unchanged, so a value such as "-1 3" is parsed there.
	 */
	private void addAndPromote(String dir, String name, String issues) throws Exception
	{
		write(dir, name, name + "\n");
		assertEquals(0, process.addToDepot(dir, file(name), file("new"), null));
		assertEquals(0, process.promoteElements(dir, file(name), file("deliver " + name), issues));
	}

	/**
	 * Leaves a new kept version in the workspace without promoting it, so the promote tests can
	 * build up history.
	 */
	private void keep(String dir, String name, String content) throws Exception
	{
		write(dir, name, content);
		assertEquals(0, process.keepElements(dir, file(name), file("change")));
	}

	@Test
	public void addsAndQueriesIssues() throws Exception
	{
		// An empty queryIssue returns every issue, keyed by issue number.
		Map all = new QueryProcess().runQuery("<queryIssue issueDB=\"" + DEPOT + "\"></queryIssue>");
		assertEquals(new TreeSet(Arrays.asList(new String[] {"1", "2", "3"})), new TreeSet(all.keySet()));
		assertEquals("Slow save", ((Map)all.get("2")).get("title"));

		// Issue 2 matches through "closed". Issue 1 matches through the AND branch, since 187 >
		// 100 and its title holds Crash. Issue 3 fails because 60 is not above 100. The comparison
		// signs are escaped because they sit inside XML.
		Map chosen = new QueryProcess().runQuery("<queryIssue issueDB=\"" + DEPOT + "\"><OR><condition>status == closed</condition>"
			+ "<AND><condition>estimate &gt; 100</condition><condition>title contains Crash</condition></AND></OR></queryIssue>");
		assertEquals(new TreeSet(Arrays.asList(new String[] {"1", "2"})), new TreeSet(chosen.keySet()));
		// "assignedTo != 2" keeps issues 1 and 3, and "estimate < 100" then drops issue 1 (187),
		// leaving 3. With one key, the order of the key set does not matter.
		chosen = new QueryProcess().runQuery("<queryIssue issueDB=\"" + DEPOT + "\"><AND><condition>assignedTo != 2</condition>"
			+ "<condition>estimate &lt; 100</condition></AND></queryIssue>");
		assertEquals(Arrays.asList(new String[] {"3"}), new ArrayList(chosen.keySet()));
		// A newIssue aimed at an unknown issue database must return a nonzero status.
		assertNotEquals("a query on a depot that does not exist", 0, work.runXML("<newIssue issueDB=\"nowhere\"><issue/></newIssue>"));
	}

	@Test
	public void readsSchemaAndChangePackageFields() throws Exception
	{
		// Returns the fields keyed by name, one per field element in schema.xml.
		Map fields = work.getSchemaFields(DEPOT);
		assertEquals(6, fields.size());
		assertEquals("Timespan", ((FieldData)fields.get("estimate")).getDataType());
		assertEquals(Arrays.asList(new String[] {"open", "closed"}), ((FieldData)fields.get("status")).getFieldValues());
		assertTrue("issueNum is the lookup field when none is named", ((FieldData)fields.get("issueNum")).isLookupField());

		// Replacing schema.xml with a lookupField pointing at fid 2 moves the lookup flag from
		// issueNum to title.
		work.putConfig(DEPOT, "schema.xml", file("<template><field name=\"issueNum\" fid=\"1\"/><field name=\"title\" fid=\"2\"/><lookupField fid=\"2\"/></template>"));
		fields = work.getSchemaFields(DEPOT);
		assertTrue(((FieldData)fields.get("title")).isLookupField());
		assertFalse(((FieldData)fields.get("issueNum")).isLookupField());

		// The list keeps document order. Width is parsed to an int where the attribute is given.
		work.putConfig(DEPOT, "cpk_fields.xml", file("<fields><field name=\"issueNum\" width=\"50\"/><field name=\"title\"/></fields>"));
		List cpkFields = work.getChangePackageFields(DEPOT);
		assertEquals(2, cpkFields.size());
		assertEquals(50, ((FieldData)cpkFields.get(0)).getWidth());
		assertEquals("title", ((FieldData)cpkFields.get(1)).getColumnName());
	}

	@Test
	public void listsIssuesOfStreams() throws Exception
	{
		// team is a child of dev, so its issue lists can include issues inherited from dev.
		new StreamProcess().createNewStream(stream("team", "dev", "normal"), false, null);
		String team = workspace("ws_team", "team");
		// On dev, a.txt and b.txt are promoted under issue 1 and c.txt under issue 2. e.txt is
		// promoted only on team, under issue 2.
		addAndPromote(ws, "a.txt", "1");
		addAndPromote(ws, "b.txt", "1");
		addAndPromote(ws, "c.txt", "2");
		addAndPromote(team, "e.txt", "2");

		// On dev, the first flag alone yields issue 1, the second flag alone yields issue 2, and
		// no flags yield both.
		assertEquals(Arrays.asList(new String[] {"1"}), numbers(work.getStreamIssues(DEPOT, USER, "dev", true, false, false)));
		assertEquals(Arrays.asList(new String[] {"2"}), numbers(work.getStreamIssues(DEPOT, USER, "dev", false, true, false)));
		assertEquals(Arrays.asList(new String[] {"1", "2"}), numbers(work.getStreamIssues(DEPOT, USER, "dev", false, false, false)));
		assertEquals(Arrays.asList(new String[] {}), numbers(work.getStreamIssues(DEPOT, USER, "team", true, false, false)));
		// On team the first flag alone finds nothing. Adding the third flag brings in issues 1 and
		// 2 from dev.
		assertEquals(Arrays.asList(new String[] {"1", "2"}), numbers(work.getStreamIssues(DEPOT, USER, "team", true, false, true)));
		assertEquals(Arrays.asList(new String[] {"2"}), numbers(work.getStreamIssues(DEPOT, USER, "team", false, true, false)));
		// all three flags at once make a well-formed request
		assertEquals(Arrays.asList(new String[] {"1", "2"}), numbers(work.getStreamIssues(DEPOT, USER, "team", true, true, true)));

		// Only issue 2 differs between team and dev, because only e.txt was promoted to team.
		assertEquals(Arrays.asList(new String[] {"2"}), numbers(work.getStreamDiffIssues(DEPOT, USER, "team", "dev")));
		// Only the requested numbers come back, each mapped to that issue's fields by name.
		Map details = work.getIssuesDetails(DEPOT, USER, Arrays.asList(new String[] {"1", "3"}));
		assertEquals(new TreeSet(Arrays.asList(new String[] {"1", "3"})), new TreeSet(details.keySet()));
		assertEquals("Crash on exit", ((Map)details.get("3")).get("title"));

		// Issue 2's package on dev lists c.txt first and then e.txt. e.txt is flagged missing
		// because its version exists only in team.
		List cpk = work.getIssueChangePackage(DEPOT, USER, "dev", "2", null);
		assertEquals(2, cpk.size());
		IssueCPKElementData c = (IssueCPKElementData)cpk.get(0);
		IssueCPKElementData e = (IssueCPKElementData)cpk.get(1);
		assertEquals("/./c.txt", c.getRelativePath());
		assertFalse(c.isMissing());
		assertTrue("e.txt was only promoted to team", e.isMissing());
		// c.txt's promoted version is its first, so it has an empty basis version.
		assertEquals("", c.getBasisVersion());
		// Issue 3 has no promoted versions, so its package is an empty list.
		assertEquals(0, work.getIssueChangePackage(DEPOT, USER, "dev", "3", null).size());
	}

	@Test
	public void readsSavedQueriesAndRankings() throws Exception
	{
		// Only query elements count: the note element adds nothing, so one query is read. The
		// ranking element gives the issue order 3, 1, and the nested queryIssue is kept as XML
		// text.
		work.putConfig(DEPOT, USER, "query.xml", file("<queries>",
			"<query name=\"mine\" setAsDefault=\"true\" ownerID=\"1\"><field name=\"issueNum\" width=\"40\" sort=\"asc\" sortSeqNum=\"1\"/>",
			"<field name=\"title\"/><ranking><issue>3</issue><issue>1</issue></ranking>",
			"<queryIssue issueDB=\"proj\" label=\"bugs &amp; tasks\"><condition>assignedTo == 1</condition></queryIssue></query>",
			"<note/></queries>"));
		work.putConfig(DEPOT, "publicQuery.xml", file("<queries><query name=\"open\" isPublic=\"true\" ownerID=\"2\"/></queries>"));
		work.putConfig(DEPOT, USER, "issue_ranking.xml", file("<lists><list name=\"urgent\"><issue id=\"3\"/><issue id=\"1\"/></list><list name=\"later\"/></lists>"));

		// Reads the user-level query.xml; publicQuery.xml is read separately, by getPublicQueries.
		List queries = new QueryProcess().getUserQueries(DEPOT, USER);
		assertEquals(1, queries.size());
		QueryData mine = (QueryData)queries.get(0);
		assertEquals("mine", mine.getName());
		assertTrue(mine.isDefault());
		assertFalse(mine.isPublic());
		assertEquals(2, mine.getFields().size());
		assertEquals("asc", ((FieldData)mine.getFields().get(0)).getSortOrder());
		assertEquals(Arrays.asList(new String[] {"3", "1"}), mine.getIssueRanking());
		assertTrue(mine.getQueryXML(), mine.getQueryXML().startsWith("<queryIssue") && mine.getQueryXML().contains("assignedTo == 1"));
		// The stored query selects issues assigned to user 1, which are 1 and 3. They are sorted
		// because the map order is not what is being checked.
		assertEquals(Arrays.asList(new String[] {"1", "3"}), new ArrayList(new TreeSet(new QueryProcess().runQuery(mine.getQueryXML()).keySet())));

		QueryData open = (QueryData)new QueryProcess().getPublicQueries(DEPOT).get(0);
		assertTrue(open.isPublic());
		assertEquals("2", open.getOwnerID());
		// A user without a query.xml gets an empty list.
		assertEquals(0, new QueryProcess().getUserQueries(DEPOT, "bob").size());

		Map lists = new QueryProcess().getIssueRankingListMap(DEPOT, USER);
		assertEquals(Arrays.asList(new String[] {"3", "1"}), lists.get("urgent"));
		assertEquals(0, ((List)lists.get("later")).size());
	}

	@Test
	public void promoteRecordsIssues() throws Exception
	{
		// The issue string "-1 3" must record issues 1 and 3 on the promoted version.
		addAndPromote(ws, "a.txt", "-1 3");
		List trans = new ArrayList();
		process.elementHistory(ws, "a.txt", trans);
		// The issue numbers are checked on the first version of the first transaction in the
		// history.
		VersionData promoted = (VersionData)((TransactionData)trans.get(0)).getVersions().get(0);
		assertEquals(Arrays.asList(new String[] {"1", "3"}), promoted.getIssueNumVector());
		assertEquals(1, work.getIssueChangePackage(DEPOT, USER, "dev", "3", null).size());
	}

	@Test
	public void promoteAsksForAnIssue() throws Exception
	{
		// With the client_dispatch_promote pre-promote trigger set, a promote given null issues
		// has to prompt for issue numbers.
		stub("mktrig", "-p", DEPOT, "pre-promote-trig", "client_dispatch_promote");
		write(ws, "a.txt", "a\n");
		process.addToDepot(ws, file("a.txt"), file("new"), null);

		// declining promotes nothing
		assertEquals(-1, process.promoteElements(ws, file("a.txt"), file("deliver"), null));
		// The failed promote leaves the element kept and in the default group.
		assertEquals("(kept)(member)", status(ws, "a.txt").get("/./a.txt"));
		assertTrue(messages.prompts.get(0).toString().contains("issue number(s) for this promote"));

		// Queues the answer to the next issue prompt, so this promote goes through under issue 2.
		messages.issueAnswers.add("2");
		assertEquals(0, process.promoteElements(ws, file("a.txt"), file("deliver"), null));
		assertEquals("(backed)", status(ws, "a.txt").get("/./a.txt"));
		assertEquals(1, work.getIssueChangePackage(DEPOT, USER, "dev", "2", null).size());
	}

	@Test
	public void promoteRetriesAChangePackageGap() throws Exception
	{
		// a.txt goes to issue 1, then to issue 2, and is kept again. Promoting it under issue 1
		// now leaves a gap in issue 1's package, since a version promoted under issue 2 sits
		// between the two.
		addAndPromote(ws, "a.txt", "1");
		keep(ws, "a.txt", "a2\n");
		process.promoteElements(ws, file("a.txt"), file("other issue"), "2");
		keep(ws, "a.txt", "a3\n");
		stub("mktrig", "-p", DEPOT, "pre-promote-trig", "client_dispatch_promote");

		// Only the issue answer is queued, so the gap question goes unanswered and the promote is
		// refused.
		messages.issueAnswers.add("1");
		assertNotEquals("declined", 0, process.promoteElements(ws, file("a.txt"), file("back to 1"), null));
		assertEquals("(kept)(member)", status(ws, "a.txt").get("/./a.txt"));
		// Prompt 0 asked for the issue. Prompt 1 lists the element whose versions are missing from
		// the package.
		assertTrue(messages.prompts.get(1).toString().contains("missing versions in the Change Package:\n ./a.txt\n"));

		// On the retry, the answers are consumed in order: issue 1, then yes to accept the gap.
		messages.issueAnswers.add("1");
		messages.yesNoAnswers.add(Boolean.TRUE);
		assertEquals(0, process.promoteElements(ws, file("a.txt"), file("back to 1"), null));
		assertEquals("(backed)", status(ws, "a.txt").get("/./a.txt"));
	}

	@Test
	public void promoteRetriesAChangePackageMerge() throws Exception
	{
		addAndPromote(ws, "a.txt", "1");
		// A second workspace on the same stream. Its keep is based on the version before alice's
		// promote.
		String other = workspace("ws_other", "dev");
		keep(ws, "a.txt", "alice\n");
		process.promoteElements(ws, file("a.txt"), file("alice"), "1");
		keep(other, "a.txt", "other\n");

		// Issue 1's package already holds alice's newer version, so this promote first asks for a
		// merge and fails. The element is left in overlap.
		assertNotEquals(0, process.promoteElements(other, file("a.txt"), file("other"), "1"));
		assertTrue(messages.prompts.get(0).toString().contains("needs \nto be merged"));
		assertEquals("(overlap)(kept)(member)", status(other, "a.txt").get("/./a.txt"));

		// Answering yes lets the same promote succeed. The package entry keeps version "3/2",
		// alice's head.
		messages.yesNoAnswers.add(Boolean.TRUE);
		assertEquals(0, process.promoteElements(other, file("a.txt"), file("other"), "1"));
		List cpk = work.getIssueChangePackage(DEPOT, USER, "dev", "1", null);
		assertEquals("the package keeps alice's head", "3/2", ((IssueCPKElementData)cpk.get(0)).getReal());
	}

	@Test
	public void workspaceAsksForIssuesThroughTheChangePackageQuery() throws Exception
	{
		// With no cpk_promote_queries.xml and no trigger, the workspace needs no issue number and
		// lists no issues.
		WorkspaceInformation info = new StreamProcess().runInfo(ws);
		assertFalse(info.isIssueNumberRequired());
		assertEquals(0, info.getIssues().size());

		// Each of these conditions holds for ws, so the validation query must run. CUR_USER
		// resolves to user 1, which selects issues 1 and 3.
		String[] conditions = {
			"<AND><term>s == 2</term><term>s isInHierarchy 1</term></AND>",
			"<OR><term>s == 9</term><term>s isNotInHierarchy 9</term></OR>",
			"<AND><term>s != 1</term><OR><term>s == 9</term><term>s isInHierarchy 2</term></OR></AND>"};
		for (int i = 0; i < conditions.length; i++)
		{
			cpkQuery(conditions[i]);
			info = new StreamProcess().runInfo(ws);
			assertTrue(conditions[i], info.isIssueNumberRequired());
			List columns = info.getColumnNames();
			// An Issue column comes first even though the query names only title.
			assertEquals("Issue", ((FieldData)columns.get(0)).getColumnName());
			assertEquals("Title", ((FieldData)columns.get(1)).getColumnName());
			List rows = info.getIssues();
			assertEquals(Arrays.asList(new String[] {"1", "Crash on start"}), rows.get(0));
			assertEquals(Arrays.asList(new String[] {"3", "Crash on exit"}), rows.get(1));
		}
		// Each of these conditions fails for ws, so no issue number is required.
		String[] unmet = {"<AND><term>s == 2</term><term>s isNotInHierarchy 1</term></AND>", "<OR><term>s != 2</term><term>s isInHierarchy 9</term></OR>"};
		for (int i = 0; i < unmet.length; i++)
		{
			cpkQuery(unmet[i]);
			assertFalse(unmet[i], new StreamProcess().runInfo(ws).isIssueNumberRequired());
		}
	}

	/**
	 * Rewrites cpk_promote_queries.xml with a single if-validation. Its action lists titles of
	 * issues assigned to the current user.
	 */
	private void cpkQuery(String condition) throws Exception
	{
		work.putConfig(DEPOT, "cpk_promote_queries.xml", file("<doc><validation><if><condition>" + condition + "</condition>",
			"<actions><query><field name=\"title\" width=\"200\"/><queryIssue issueDB=\"proj\"><condition>assignedTo == CUR_USER</condition></queryIssue></query></actions>",
			"</if></validation></doc>"));
	}

	@Test
	public void workspaceAsksForIssuesThroughTheDispatchTrigger() throws Exception
	{
		stub("mktrig", "-p", DEPOT, "pre-promote-trig", "client_dispatch_promote");
		// The query marked setAsDefault supplies the columns and the selection; the unnamed-field
		// query "other" is skipped.
		work.putConfig(DEPOT, USER, "query.xml", file("<queries><query name=\"other\"/>",
			"<query name=\"mine\" setAsDefault=\"true\"><field name=\"assignedTo\"/><field name=\"submitted\"/><field name=\"estimate\"/>",
			"<queryIssue issueDB=\"proj\"><AND><condition>submitted &lt; CUR_DATE</condition><condition>status == open</condition></AND></queryIssue></query></queries>"));
		WorkspaceInformation info = new StreamProcess().runInfo(ws);
		assertTrue(info.isIssueNumberRequired());
		List columns = info.getColumnNames();
		// The issue column plus three named fields gives four columns.
		assertEquals(4, columns.size());
		assertEquals("Assigned", ((FieldData)columns.get(1)).getColumnName());
		List rows = info.getIssues();
		// Issue 2 is closed, so only the open issues 1 and 3 pass. Issue 1's row shows assignee 1
		// as USER, the submit time formatted by DateTimeUtilities, and estimate 187 shown as
		// "3.1".
		assertEquals(2, rows.size());
		assertEquals(Arrays.asList(new String[] {"1", USER, DateTimeUtilities.mivarexTimestampToDateTime(Long.valueOf(86400)), "3.1"}), rows.get(0));
	}
}
