/*
 * Exercises the stream, depot, workspace, trigger and configuration queries of StreamProcess
 * against the seed data StubFixture creates: a fresh depot named by DEPOT and a logged-in USER.
 * Each test builds its own streams or workspaces through the library, then checks both the parsed
 * results and what CacheManager holds afterwards. One StreamProcess instance serves a whole test,
 * so later calls see whatever cache state earlier calls left behind.
 */
package com.mivarex.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mivarex.common.data.DepotData;
import com.mivarex.common.data.StreamData;
import com.mivarex.common.data.TriggerData;
import com.mivarex.common.data.WorkspaceData;
import com.mivarex.common.data.WorkspaceInformation;
import com.mivarex.common.data.XMLTag;
import com.mivarex.common.process.AccuWorkProcess;
import com.mivarex.common.process.StreamProcess;
import com.mivarex.common.utils.SecurityUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.Test;

public class StructureTest extends StubFixture
{
	/**
	 * Shared by every step of one test; JUnit makes a new test instance per test method, so
	 * nothing carries over between tests.
	 */
	private final StreamProcess process = new StreamProcess();

	/**
	 * Maps a list of StreamData to their names in the same order, so a whole listing can be
	 * checked with one assertEquals.
	 */
	private static List names(List streams)
	{
		List names = new ArrayList();
		for (int i = 0; i < streams.size(); i++)
			names.add(((StreamData)streams.get(i)).getName());
		return names;
	}

	@Test
	public void readsWorkspaceInformation() throws Exception
	{
		// The workspace needs a basis stream other than the depot root, so dev is made first; each
		// of these calls is expected to return 0.
		assertEquals(0, process.createNewStream(stream("dev", DEPOT, "normal"), false, null));
		String dir = workspace("ws_alice", "dev");

		WorkspaceInformation info = process.runInfo(dir);
		assertTrue(info.isValid());
		assertEquals("ws_alice", info.getWorkspaceName());
		assertEquals(DEPOT, info.getDepotName());
		assertEquals("dev", info.getBasisStreamName());
		assertEquals(USER, info.getPrincipalUserName());
		// Both sides go through canonical form, since workspace() returns the resolved real path
		// of the folder.
		assertEquals(dir, new File(info.getWorkspaceDirectoryPath()).getCanonicalPath());
		assertEquals(dir, new File(process.getWorkspaceDir("ws_alice")).getCanonicalPath());
		// An unknown workspace yields an empty string, not null.
		assertEquals("", process.getWorkspaceDir("no_such_ws"));

		// The temp root lies outside every workspace; runInfo must still return an object, marked
		// invalid but carrying the logged-in user, and must report this as a success message
		// rather than an error.
		WorkspaceInformation outside = process.runInfo(work.toString());
		assertFalse(outside.isValid());
		assertEquals(USER, outside.getPrincipalUserName());
		assertFalse(outside.isIssueNumberRequired());
		assertEquals(0, outside.getIssues().size());
		assertTrue(outside.toString(), outside.toString().contains("(change packages):  Disabled"));
		assertTrue(messages.successes.toString(), messages.successes.toString().contains("not associated with an MivaRex Workspace"));
		assertTrue(process.getMivarexBinPath().endsWith(File.separator + "bin"));
	}

	@Test
	public void keepsTheServerList() throws Exception
	{
		// Two servers are written; they read back in the order given, and the first entry counts
		// as the current server.
		SecurityUtils.generateServers(new Vector(Arrays.asList(new String[] {"build-host:6000", "localhost:5050"})));
		assertEquals(Arrays.asList(new String[] {"build-host:6000", "localhost:5050"}), SecurityUtils.parseServers());
		assertEquals("build-host:6000", SecurityUtils.getCurrentServer());
		File config = new File(SecurityUtils.binPath, "acclient.cnf");
		// Puts a comment line before the existing content of the client config file in the bin
		// folder; the current server must still come out as the first host entry.
		Files.write(config.toPath(), ("# hosts\n" + new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8));
		assertEquals("a short line is skipped", "build-host:6000", SecurityUtils.getCurrentServer());

		WorkspaceInformation info = process.runInfo(work.toString());
		// runInfo gives the server name without its port part.
		assertEquals("build-host", info.getServerName());
		// the stand-in's -H check reads the same list
		StreamProcess other = new StreamProcess();
		// A second process, bound by its session token to the first server, must still list the
		// one seeded depot.
		other.setSessionToken(new com.mivarex.common.data.SessionToken("build-host:6000", "", USER));
		assertEquals(1, other.runShowDepots().size());
	}

	@Test
	public void listsDepots()
	{
		// Only the depot seeded in resetStub exists, with number 1, and listing depots also fills
		// the CacheManager depot cache.
		Vector depots = process.runShowDepots();
		assertEquals(1, depots.size());
		DepotData depot = (DepotData)depots.get(0);
		assertEquals(DEPOT, depot.getName());
		assertEquals("1", depot.getNumber());
		assertEquals(DEPOT, ((DepotData)CacheManager.getInstance().getDepots().get(0)).getName());
	}

	@Test
	public void makesAndHidesStreams()
	{
		// One stream of each kind: normal, passthrough, snapshot, one made with the boolean flag
		// set, and one given basis time 2, which getStreamDetails reports back later.
		assertEquals(0, process.createNewStream(stream("dev", DEPOT, "normal"), false, null));
		assertEquals(0, process.createNewStream(stream("pass", "dev", "passthrough"), false, null));
		assertEquals(0, process.createNewStream(stream("snap", "dev", "snapshot"), false, null));
		assertEquals(0, process.createNewStream(stream("frozen", "dev", "normal"), true, null));
		StreamData timed = stream("at2", "dev", "normal");
		assertEquals(0, process.createNewStream(timed, false, "2"));
		// Stream names are unique within the depot, so a second dev returns a non-zero code.
		assertTrue("a second stream of that name is refused", process.createNewStream(stream("dev", DEPOT, "normal"), false, null) != 0);

		// The listing starts with the root stream, which is named after the depot, then the others
		// in creation order.
		assertEquals(Arrays.asList(new String[] {DEPOT, "dev", "pass", "snap", "frozen", "at2"}), names(process.runShowAllStreams(DEPOT)));
		assertEquals("2", process.getStreamDetails("at2").getBasisStreamTime());
		assertEquals("false", process.getStreamDetails("snap").getIsDynamic());
		assertNull(process.getStreamDetails("nothing"));
		// Stream numbers follow creation order here: the root is 1, as dev's basis number shows,
		// so number 2 is dev; an unused number gives null.
		assertEquals("dev", process.runShowStream(DEPOT, "2"));
		assertNull("no stream 99", process.runShowStream(DEPOT, "99"));
		// Lookup by name ignores case, so DEV finds dev.
		assertEquals("dev", process.runShowStreams(DEPOT, "DEV").getName());
		assertEquals(Arrays.asList(new String[] {"snap"}), names(process.runShowStreamsType(DEPOT, Constants.SNAPSHOT_TYPE_ID)));
		assertEquals(Arrays.asList(new String[] {"pass"}), names(process.runShowStreamsType(DEPOT, Constants.PASS_THROUGH_TYPE_ID)));

		CacheManager cache = CacheManager.getInstance();
		// The listings above filled the cache with all six streams; an unknown name gives a
		// StreamData with an empty name rather than null, unlike getStreamDetails.
		assertEquals(6, cache.getStreamsByDepot(DEPOT).size());
		assertEquals("1", cache.getStreamDataByName(DEPOT, "dev").getBasisNumber());
		assertEquals("pass", cache.getStreamDataByType(DEPOT, Constants.PASS_THROUGH_TYPE_ID).getName());
		assertEquals("no such stream", "", cache.getStreamDataByName(DEPOT, "nothing").getName());

		// Removing hides the stream: it drops out of runShowAllStreams, but getStreams with true
		// still returns six, with pass at index 2 (after root and dev) flagged hidden.
		assertEquals(0, process.removeStream("pass"));
		assertFalse(names(process.runShowAllStreams(DEPOT)).contains("pass"));
		assertTrue(process.getStreams(DEPOT, true).size() == 6 && ((StreamData)process.getStreams(DEPOT, true).get(2)).isHidden());
		assertEquals("the cache keeps what it read", 6, cache.getStreamsByDepot(DEPOT).size());
		// Only once the cache is cleared does the reloaded list leave out the hidden stream,
		// giving 5; reactivateStream then brings pass back.
		cache.clearStreamCache();
		assertEquals(5, cache.getStreamsByDepot(DEPOT).size());
		assertEquals(0, process.reactivateStream("pass"));
		assertTrue(names(process.runShowAllStreams(DEPOT)).contains("pass"));
	}

	@Test
	public void walksTheStreamHierarchy() throws Exception
	{
		process.createNewStream(stream("dev", DEPOT, "normal"), false, null);
		process.createNewStream(stream("team", "dev", "normal"), false, null);
		workspace("ws_team", "team");
		// The hierarchy runs from the workspace up through each basis to the root: ws_team, team,
		// dev, proj.
		assertEquals(Arrays.asList(new String[] {"ws_team", "team", "dev", DEPOT}), names(process.getStreamHierarchy(DEPOT, "ws_team")));
	}

	@Test
	public void makesAndListsWorkspaces() throws Exception
	{
		workspace("ws_one", DEPOT);
		WorkspaceData pick = new WorkspaceData();
		pick.setName("ws_pick");
		pick.setBasisStreamName(DEPOT);
		pick.setStoragePath(work.toString());
		// After this overload with true, a folder named after the workspace must exist under the
		// storage path.
		assertEquals(0, process.createNewWorkspace(pick, true));
		assertTrue(work.resolve("ws_pick").toFile().isDirectory());

		// A second user is added before listing; both workspaces belong to USER, and ws_one, made
		// first, comes first.
		stub("mkuser", "bob", "pw");
		Vector mine = process.runShowWorkspaces(false, false);
		assertEquals(2, mine.size());
		WorkspaceData first = (WorkspaceData)mine.get(0);
		assertEquals("ws_one", first.getName());
		assertEquals(DEPOT, first.getDepotName());
		assertEquals(USER, first.getUserName());
		// Listing workspaces also fills the CacheManager workspace cache.
		assertEquals(2, CacheManager.getInstance().getWorkspaces().size());
		assertEquals(2, process.runShowWorkspaces(true, true).size());
	}

	@Test
	public void readsTriggers() throws Exception
	{
		// A fresh depot has no trigger; once the seed command adds a pre-promote trigger for
		// client_dispatch_promote, runShowTriggers reports its type and the static check turns
		// true.
		assertFalse(TriggerData.isClientDispatchTriggerEnabled(DEPOT));
		stub("mktrig", "-p", DEPOT, "pre-promote-trig", "client_dispatch_promote");
		List triggers = process.runShowTriggers(DEPOT);
		assertEquals(1, triggers.size());
		assertEquals("pre-promote-trig", ((TriggerData)triggers.get(0)).getType());
		assertTrue(TriggerData.isClientDispatchTriggerEnabled(DEPOT));
	}

	@Test
	public void storesAndReadsConfiguration() throws Exception
	{
		// The local name hides the inherited work field, but file() still writes into the
		// fixture's temp folder.
		AccuWorkProcess work = new AccuWorkProcess();
		// Before any schema is stored, reading it gives an empty list.
		assertEquals(0, process.runGetConfigSchema(DEPOT).size());
		assertEquals(0, work.putConfig(DEPOT, "schema.xml", file("<schema><field name=\"issueNum\" type=\"internal\"/><field name=\"title\"/></schema>")));
		assertEquals(0, work.putConfig(DEPOT, "cpk_promote_queries.xml", file("<queries><query name=\"open\"/></queries>")));
		// The four-argument putConfig stores a file for one user, which runGetConfigUserQuery
		// reads back; nothing was stored for bob, so his list is empty.
		assertEquals(0, work.putConfig(DEPOT, USER, "query.xml", file("<queries><query name=\"mine\" ownerID=\"1\"/></queries>")));

		// Each runGetConfig call returns parsed XML with the root tag first; child tags keep
		// document order, so index 1 is the title field.
		XMLTag schema = (XMLTag)process.runGetConfigSchema(DEPOT).get(0);
		assertEquals("schema", schema.getName());
		assertEquals(2, schema.getTags("field").size());
		assertEquals("title", ((XMLTag)schema.getTags().get(1)).getAttributeValue("name"));
		assertEquals("open", ((XMLTag)((XMLTag)process.runGetConfigChangePackage(DEPOT).get(0)).getTags().get(0)).getAttributeValue("name"));
		assertEquals("mine", ((XMLTag)((XMLTag)process.runGetConfigUserQuery(DEPOT, USER).get(0)).getTag("query")).getAttributeValue("name"));
		assertEquals("another user has no query.xml", 0, process.runGetConfigUserQuery(DEPOT, "bob").size());

		// runXML takes a file of XML and returns a parsed reply whose serverVersion tag carries
		// the minor number.
		XMLTag response = (XMLTag)process.runXML(file("<serverInfo/>")).get(0);
		assertEquals("1", response.getTag("serverVersion").getAttributeValue("minor"));
	}
}
