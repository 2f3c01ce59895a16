/*
 * Checks the element operations of ElementProcess, and the task list of TaskProcess, against a
 * workspace. Before each test, a dev stream on DEPOT and the workspace ws_alice on it are made.
 * The workspace holds src/a.txt and b.txt, which are not yet in the depot. Tests read the outcome
 * from status codes, file contents, and status strings keyed by each element's "/./" path, using
 * the helpers and the messages record of StubFixture.
 */
package com.mivarex.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mivarex.common.process.ElementProcess;
import com.mivarex.common.process.RunProcess;
import com.mivarex.common.process.SecurityProcess;
import com.mivarex.common.process.StreamProcess;
import com.mivarex.common.process.TaskProcess;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

public class ElementChangeTest extends StubFixture
{
	private final ElementProcess process = new ElementProcess();
	private String ws;

	@Before
	public void makeWorkspace() throws Exception
	{
		assertEquals(0, new StreamProcess().createNewStream(stream("dev", DEPOT, "normal"), false, null));
		// ws is the workspace's folder path, which every process call below takes first.
		ws = workspace("ws_alice", "dev");
		write(ws, "src/a.txt", "one\n");
		write(ws, "b.txt", "bee\n");
	}

	@Test
	public void addsFilesAndTheirFolders() throws Exception
	{
		// Only the two files are listed, yet the status below shows that the folder src was added
		// with them.
		assertEquals(0, process.addToDepot(ws, file("src/a.txt", "b.txt"), file("first"), null));
		Map status = status(ws, "src", "src/a.txt", "b.txt");
		assertEquals("(kept)(member)", status.get("/./src"));
		assertEquals("(kept)(member)", status.get("/./src/a.txt"));
		assertEquals("(kept)(member)", status.get("/./b.txt"));

		// adding an element again fails and says why
		assertNotEquals(0, process.addToDepot(ws, file("b.txt"), file("again"), null));
		// The collected errors serve as the assertion message, so a failure shows what was
		// reported.
		assertTrue(messages.allErrors(), messages.allErrors().contains("Element already exists: ./b.txt"));
	}

	@Test
	public void keepsANewVersion() throws Exception
	{
		// After this the elements are promoted, so their status is backed until a change is kept.
		addAndPromote(ws, "src/a.txt", "b.txt", "src");
		write(ws, "b.txt", "changed\n");
		assertEquals("(modified)", status(ws, "b.txt").get("/./b.txt"));
		assertEquals(0, process.keepElements(ws, file("b.txt"), file("keep it")));
		assertEquals("(kept)(member)", status(ws, "b.txt").get("/./b.txt"));
		// new.txt was never written or added, and keep refuses an element the depot does not know.
		assertNotEquals("an external file cannot be kept", 0, process.keepElements(ws, file("new.txt"), file("x")));
	}

	@Test
	public void anchorsAnElement() throws Exception
	{
		addAndPromote(ws, "src/a.txt", "b.txt", "src");
		assertEquals("(backed)", status(ws, "b.txt").get("/./b.txt"));
		assertEquals(0, process.anchorElements(ws, file("b.txt")));
		assertEquals("(kept)(member)", status(ws, "b.txt").get("/./b.txt"));
	}

	@Test
	public void checksOutAnOlderVersion() throws Exception
	{
		addAndPromote(ws, "src/a.txt", "b.txt", "src");
		write(ws, "b.txt", "second\n");
		process.keepElements(ws, file("b.txt"), file("second"));
		process.promoteElements(ws, file("b.txt"), file("second"), null);

		// dev/1 is the first promoted version, holding "bee\n"; checking it out over a later basis
		// leaves the element in overlap, and dev/9 does not exist.
		assertEquals(0, process.checkoutElement(ws, "dev/1", "b.txt"));
		assertEquals("bee\n", read(ws, "b.txt"));
		assertEquals("(overlap)(kept)(member)", status(ws, "b.txt").get("/./b.txt"));
		assertNotEquals(0, process.checkoutElement(ws, "dev/9", "b.txt"));
	}

	@Test
	public void defunctsAndRestoresAnElement() throws Exception
	{
		addAndPromote(ws, "src/a.txt", "b.txt", "src");
		write(ws, "b.txt", "bee 2\n");
		process.keepElements(ws, file("b.txt"), file("second"));
		assertEquals(0, process.defunctElements(ws, file("b.txt"), file("gone")));
		assertFalse(new File(ws, "b.txt").exists());
		assertEquals("(defunct)(member)", status(ws, "b.txt").get("/./b.txt"));
		// A second workspace anchors b.txt from the stream, which still holds "bee\n"; the restore
		// below must bring back alice's kept "bee 2\n" instead.
		assertEquals(0, process.anchorElements(workspace("ws_bob", "dev"), file("b.txt")));

		assertEquals(0, process.undefunctElement(ws, "b.txt"));
		assertEquals("what this workspace held, not bob's anchor", "bee 2\n", read(ws, "b.txt"));
		assertEquals("(kept)(member)", status(ws, "b.txt").get("/./b.txt"));
	}

	@Test
	public void purgesChanges() throws Exception
	{
		addAndPromote(ws, "src/a.txt", "b.txt", "src");
		write(ws, "b.txt", "mine\n");
		write(ws, "src/a.txt", "mine too\n");
		process.keepElements(ws, file("b.txt", "src/a.txt"), file("kept"));

		// purgeElements takes a list file while purgeElement takes an element id; both return to
		// the promoted content.
		assertEquals(0, process.purgeElements(ws, file("b.txt")));
		assertEquals("bee\n", read(ws, "b.txt"));
		assertEquals("(backed)", status(ws, "b.txt").get("/./b.txt"));

		String eid = eidOf(ws, "src/a.txt");
		assertEquals(0, process.purgeElement(ws, eid));
		assertEquals("one\n", read(ws, "src/a.txt"));
		// Once the kept change is purged, a second purge of the same id has nothing to undo and
		// fails.
		assertNotEquals("nothing left to purge", 0, process.purgeElement(ws, eid));
	}

	@Test
	public void movesAnElement() throws Exception
	{
		addAndPromote(ws, "src/a.txt", "b.txt", "src");
		// After the move the old path is no longer an element, and the new path keeps the same
		// content.
		assertEquals(0, process.moveElement(ws, "b.txt", "src/c.txt"));
		assertFalse(new File(ws, "b.txt").exists());
		assertEquals("bee\n", read(ws, "src/c.txt"));
		Map status = status(ws, "src/c.txt", "b.txt");
		assertEquals("(kept)(member)", status.get("/./src/c.txt"));
		assertEquals("(no such elem)", status.get("/./b.txt"));
	}

	@Test
	public void populatesFiles() throws Exception
	{
		addAndPromote(ws, "src/a.txt", "b.txt", "src");
		new File(ws, "src/a.txt").delete();
		write(ws, "b.txt", "local edit\n");

		// With the third argument true, populating the folder src restores the deleted src/a.txt;
		// the fourth argument decides whether a modified file is overwritten.
		assertEquals(0, process.populateElements(ws, file("src"), true, false));
		assertEquals("one\n", read(ws, "src/a.txt"));
		assertEquals(0, process.populateElements(ws, file("b.txt"), false, false));
		assertEquals("without -O a modified file stays", "local edit\n", read(ws, "b.txt"));
		assertEquals(0, process.populateElements(ws, file("b.txt"), false, true));
		assertEquals("bee\n", read(ws, "b.txt"));
	}

	@Test
	public void promotesMembers() throws Exception
	{
		process.addToDepot(ws, file("src/a.txt", "b.txt"), file("first"), null);
		// The folder src is listed along with the files, since it was added as an element too.
		assertEquals(0, process.promoteElements(ws, file("src", "src/a.txt", "b.txt"), file("deliver"), null));
		assertEquals("(backed)", status(ws, "b.txt").get("/./b.txt"));
		assertTrue(messages.successes.toString().contains("Promoted element ./b.txt"));

		// a second workspace on dev is filled with the promoted files
		String other = workspace("ws_other", "dev");
		assertEquals("one\n", read(other, "src/a.txt"));

		// A promoted element leaves the default group, so promoting it again without a new keep
		// fails.
		assertNotEquals(0, process.promoteElements(ws, file("b.txt"), file("again"), null));
		assertTrue(messages.allErrors(), messages.allErrors().contains("not a member of the default group: ./b.txt"));
	}

	@Test
	public void listsAndKillsTasks() throws Exception
	{
		// Each add runs as a task, so task 1 and task 2 follow from these two calls.
		process.addToDepot(ws, file("b.txt"), file("first"), null);
		process.addToDepot(ws, file("src/a.txt"), file("second"), null);
		TaskProcess tasks = new TaskProcess();
		List list = tasks.getTaskList(ws);
		assertEquals(2, list.size());
		List first = (List)list.get(0);
		// Each task row has seven columns: index 0 is the id, 2 the user and 4 the state.
		assertEquals(7, first.size());
		assertEquals("1", first.get(0));
		assertEquals(USER, first.get(2));
		assertEquals("completed", first.get(4));
		assertEquals("1", tasks.getTaskProgress("2").get(1));

		// A known task id is killed and its state changes; an unknown id fails to kill and has no
		// progress.
		assertEquals(0, tasks.killTask("1"));
		assertEquals("killed", ((List)tasks.getTaskList(ws).get(0)).get(4));
		assertNotEquals(0, tasks.killTask("42"));
		assertNull(tasks.getTaskProgress("42"));

		// interrupting a parse also kills its task
		StreamProcess running = new StreamProcess();
		// Interrupting the running parse with a task id returns the wait-terminated code and marks
		// task 2, the second row, killed.
		running.runShowDepots();
		assertEquals(RunProcess.ERR_PROCESS_WAIT_TERMINATED, running.interruptParsing("2"));
		assertEquals("killed", ((List)tasks.getTaskList(ws).get(1)).get(4));

		// Logout comes last because every earlier step needs the session; after it a new
		// TaskProcess gets an empty list and the not-authenticated status.
		new SecurityProcess().logout();
		TaskProcess refused = new TaskProcess();
		assertEquals(0, refused.getTaskList(ws).size());
		assertEquals(RunProcess.ERR_NOT_AUTHENTICATED, refused.getCommandStatus());
	}
}
