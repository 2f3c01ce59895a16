/*
 * Tests element status reporting: status of listed elements with progress callbacks, every search
 * type, status inside a folder and for a stream, extra file stats, directory structure and stream
 * versions. makeWorkspaces promotes nine files and the src folder to dev from ws and then adds the
 * second workspace. makeEveryStatus then uses both workspaces to drive each element of ws into the
 * state its name gives. Results come back as ElementStatusData rows in a caller's list, and
 * locations reduces them to workspace-relative paths for comparison.
 */
package com.mivarex.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mivarex.common.data.ElementStatusData;
import com.mivarex.common.process.ElementProcess;
import com.mivarex.common.process.StreamProcess;
import com.mivarex.common.process.thread.ProcessStatusListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

/**
 * Two workspaces on dev: alice's and bob-like "other", which promotes changes under alice.
 */
public class StatusTest extends StubFixture
{
	private final ElementProcess process = new ElementProcess();
	/**
	 * Path of alice's workspace, which every search inspects.
	 */
	private String ws;
	/**
	 * Path of the second workspace, used only to promote competing changes to dev.
	 */
	private String other;

	@Before
	public void makeWorkspaces() throws Exception
	{
		new StreamProcess().createNewStream(stream("dev", DEPOT, "normal"), false, null);
		ws = workspace("ws_alice", "dev");
		// Each file's content is its own name, so files start out identical in both workspaces.
		for (String name : new String[] {"stale.txt", "mod.txt", "kept.txt", "modmem.txt", "gone.txt", "miss.txt", "over.txt", "under.txt", "src/e.txt"})
			write(ws, name, name + "\n");
		// Afterwards every listed file and the src folder are backed on dev at version dev/1.
		addAndPromote(ws, "stale.txt", "mod.txt", "kept.txt", "modmem.txt", "gone.txt", "miss.txt", "over.txt", "under.txt", "src", "src/e.txt");
		other = workspace("ws_other", "dev");
	}

	/**
	 * Drops the first three characters, the "/./" prefix, so "/./src/e.txt" becomes "src/e.txt".
	 */
	private static List locations(List rows)
	{
		List found = new ArrayList();
		for (int i = 0; i < rows.size(); i++)
			found.add(((ElementStatusData)rows.get(i)).getRelativePath().substring(3));
		return found;
	}

	/**
	 * Runs one search type over the whole of ws and fails the test on a nonzero status.
	 */
	private List search(int searchType) throws Exception
	{
		List rows = new ArrayList();
		assertEquals(0, process.statusElements(ws, searchType, ElementStatusData.class, rows));
		return locations(rows);
	}

	private void change(String dir, String name, String content) throws Exception
	{
		write(dir, name, content);
		assertEquals(0, process.keepElements(dir, file(name), file("change")));
	}

	/** Puts each element of alice's workspace in the state its name says. */
	private void makeEveryStatus() throws Exception
	{
		for (String name : new String[] {"stale.txt", "over.txt", "under.txt"})
			change(other, name, "from other\n");
		// Promoting from other makes stale.txt stale in ws and sets up over.txt and under.txt
		// against a newer dev version.
		process.promoteElements(other, file("stale.txt", "over.txt", "under.txt"), file("other's work"), null);

		write(ws, "mod.txt", "edited\n");
		change(ws, "kept.txt", "kept\n");
		// Kept and then edited again, so modmem.txt is both modified and in the default group.
		change(ws, "modmem.txt", "kept once\n");
		write(ws, "modmem.txt", "then edited\n");
		process.defunctElements(ws, file("gone.txt"), file("gone"));
		// The file is deleted only on disk, so the element turns missing, not defunct.
		new File(ws, "miss.txt").delete();
		// Alice keeps content that differs from dev's newer version, so over.txt overlaps.
		change(ws, "over.txt", "alice's own\n");
		// Alice keeps the same content other promoted, so under.txt is found by the underlap
		// search rather than the plain overlap search.
		change(ws, "under.txt", "from other\n");
		write(ws, "ext.txt", "not an element\n");
		// lib/z.txt is added and then lib is purged, so z.txt is stranded and lib shows as
		// external.
		write(ws, "lib/z.txt", "z\n");
		process.addToDepot(ws, file("lib/z.txt"), file("stranded"), null);
		process.purgeElements(ws, file("lib"));
	}

	@Test
	public void statusOfListedElementsWithProgress() throws Exception
	{
		makeEveryStatus();
		final List heard = new ArrayList();
		// Records both progress steps and element paths in one list, so their order can be
		// checked.
		ProcessStatusListener listener = new ListenerAdapter()
		{
			public void notifyProgressUpdate(double step) { heard.add(Double.valueOf(step)); }
			public void notifyElementProcessed(String element) { heard.add(element); }
		};
		List rows = new ArrayList();
		// nothing.txt does not exist, yet it still gets a row and a callback.
		assertEquals(0, process.statusElements(ws, file("stale.txt", "mod.txt", "gone.txt", "ext.txt", "nothing.txt"), ElementStatusData.class, rows, listener));
		// Each element sends a progress step of 1.0 and then its path, in the order the files were
		// given.
		assertEquals(Arrays.asList(new Object[] {Double.valueOf(1.0), "/./stale.txt", Double.valueOf(1.0), "/./mod.txt",
			Double.valueOf(1.0), "/./gone.txt", Double.valueOf(1.0), "/./ext.txt", Double.valueOf(1.0), "/./nothing.txt"}), heard);
		// Rows come back in the same order as the file list.
		String[] expected = {"(stale)", "(modified)", "(defunct)(member)", "(external)", "(no such elem)"};
		for (int i = 0; i < expected.length; i++)
			assertEquals(expected[i], ((ElementStatusData)rows.get(i)).getStatus());
	}

	@Test
	public void searchesSelectTheirElements() throws Exception
	{
		makeEveryStatus();
		assertEquals("the purged folder is no element", Arrays.asList(new String[] {"ext.txt", "lib"}), search(Constants.EXTERNAL_SEARCH_ID));
		assertEquals(Arrays.asList(new String[] {"kept.txt", "lib/z.txt", "mod.txt", "modmem.txt", "over.txt", "under.txt"}), search(Constants.PENDING_SEARCH_ID));
		assertEquals(Arrays.asList(new String[] {"mod.txt", "modmem.txt"}), search(Constants.MODIFIED_SEARCH_ID));
		assertEquals(Arrays.asList(new String[] {"kept.txt", "lib/z.txt", "over.txt", "under.txt"}), search(Constants.KEPT_SEARCH_ID));
		assertEquals(Arrays.asList(new String[] {"mod.txt"}), search(Constants.NON_MEMBER_SEARCH_ID));
		assertEquals(Arrays.asList(new String[] {"gone.txt", "kept.txt", "lib/z.txt", "modmem.txt", "over.txt", "under.txt"}), search(Constants.DEFAULT_GROUP_SEARCH_ID));
		assertEquals(Arrays.asList(new String[] {"over.txt", "under.txt"}), search(Constants.OVERLAP_SEARCH_ID));
		assertEquals(Arrays.asList(new String[] {"modmem.txt"}), search(Constants.MODIFIED_IN_DEFAULT_GROUP_SEARCH_ID));
		assertEquals(Arrays.asList(new String[] {"gone.txt"}), search(Constants.DEFUNCT_SEARCH_ID));
		// Ten promoted elements plus ext.txt, lib and lib/z.txt make 13. Defunct gone.txt and
		// missing miss.txt still count.
		assertEquals(13, search(Constants.ALL_SEARCH_ID).size());
		assertEquals(13, search(Constants.RECURSIVE_SEARCH_ID).size());
		assertEquals(Arrays.asList(new String[] {"ext.txt", "lib"}), search(Constants.EXTERNAL_RECURSIVE_SEARCH_ID));
		assertEquals(Arrays.asList(new String[] {"over.txt", "under.txt"}), search(Constants.DEEP_OVERLAP_SEARCH_ID));
		assertEquals(Arrays.asList(new String[] {"lib/z.txt"}), search(Constants.STRANDED_SEARCH_ID));
		assertEquals(Arrays.asList(new String[] {"miss.txt"}), search(Constants.MISSING_SEARCH_ID));
		assertEquals(Arrays.asList(new String[] {"under.txt"}), search(Constants.UNDERLAP_SEARCH_ID));
	}

	@Test
	public void statusInAFolderAndInAStream() throws Exception
	{
		// new.txt is never added, yet the folder status lists it next to e.txt.
		write(ws, "src/new.txt", "new\n");
		List rows = new ArrayList();
		assertEquals(0, process.statusElementsInDirectory(ws, "src", ElementStatusData.class, rows));
		assertEquals(Arrays.asList(new String[] {"src/e.txt", "src/new.txt"}), locations(rows));

		change(other, "over.txt", "from other\n");
		process.promoteElements(other, file("over.txt"), file("other's work"), null);
		change(ws, "over.txt", "alice's own\n");
		new StreamProcess().createNewStream(stream("team", "dev", "normal"), false, null);

		// The rows list is reused, and after the call it holds only this call's results.
		assertEquals(0, process.statusElementsForStream("dev", ElementStatusData.class, rows, "/./src"));
		assertEquals(Arrays.asList(new String[] {"src", "src/e.txt"}), locations(rows));
		assertEquals("(member)", ((ElementStatusData)rows.get(1)).getStatus());
		// Searching the workspace stream ws_alice for overlaps reports over.txt against its parent
		// stream dev.
		assertEquals(0, process.statusElementsForStream("ws_alice", Constants.OVERLAP_SEARCH_ID, Constants.TWO_CHARACTER_RELATIVE_PATH_PREFIX, ElementStatusData.class, rows));
		assertEquals(Arrays.asList(new String[] {"over.txt"}), locations(rows));
		assertEquals("dev", ((ElementStatusData)rows.get(0)).getOverlapStream());
		assertEquals(0, process.statusElementsForStream("team", Constants.DEFAULT_GROUP_SEARCH_ID, "/./src", ElementStatusData.class, rows));
		assertEquals("nothing was promoted to team", 0, rows.size());

		write(ws, "lib/z.txt", "z\n");
		process.addToDepot(ws, file("lib/z.txt"), file("stranded"), null);
		process.purgeElements(ws, file("lib"));
		// A null path prefix is accepted and still returns the stranded element.
		assertEquals(0, process.statusElementsForStream("ws_alice", Constants.STRANDED_SEARCH_ID, null, ElementStatusData.class, rows));
		assertEquals(Arrays.asList(new String[] {"lib/z.txt"}), locations(rows));
	}

	@Test
	public void extraFileStatAndDirectoryStructure() throws Exception
	{
		String stat = process.getExtraFileStat(ws, "src/e.txt");
		assertTrue(stat, stat.contains("status: (backed)") && stat.contains("namedVersion: dev/1"));
		// An unknown path gives an empty string, not an error.
		assertEquals("", process.getExtraFileStat(ws, "no/such.txt"));

		// Dev's root holds the nine top-level elements, each a Vector whose first item is the
		// name. The order is alphabetical, so src comes seventh, at index 6, after gone, kept,
		// miss, mod, modmem and over.
		Vector top = process.getDirStructForStream("dev", "/");
		assertEquals(9, top.size());
		Vector src = (Vector)top.get(6);
		assertEquals("src", src.get(0));
		assertEquals("no", src.get(1));
		Vector inSrc = process.getDirStructForStream("dev", "/./src");
		assertEquals(1, inSrc.size());
		assertEquals("e.txt", ((Vector)inSrc.get(0)).get(0));
	}

	@Test
	public void versionOfAnElementInAStream() throws Exception
	{
		String eid = eidOf(ws, "over.txt");
		// Before other's promote, dev holds version "2/1" of over.txt. After it, dev holds "2/2".
		// An unknown element id gives an empty string.
		assertEquals("2/1", process.getStreamVersion(ws, DEPOT, "dev", eid));
		change(other, "over.txt", "from other\n");
		process.promoteElements(other, file("over.txt"), file("other's work"), null);
		assertEquals("2/2", process.getStreamVersion(ws, DEPOT, "dev", eid));
		assertEquals("", process.getStreamVersion(ws, DEPOT, "dev", "999"));
	}

	/** A listener that ignores everything; tests override what they listen to. */
	static class ListenerAdapter implements ProcessStatusListener
	{
		/**
		 * Every callback is a no-op, so a subclass overrides only the ones it records.
		 */
		public void initializeListener() {}
		public void notifyProcessComplete(boolean success) {}
		public void notifyParsingComplete(String parsedName, File parsedFile) {}
		public void notifyErrorMessage(String errorMessage) {}
		public void notifyProcessId(String processId) {}
		public void notifyPhaseChange(String operationName) {}
		public void notifyProcessMaxSize(double maxSize) {}
		/**
		 * statusOfListedElementsWithProgress overrides this one, and there each call gets a step
		 * of 1.0.
		 */
		public void notifyProgressUpdate(double loadSize) {}
		public void notifyElementProcessed(String element) {}
	}
}
