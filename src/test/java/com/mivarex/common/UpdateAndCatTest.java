/*
 * Tests workspace update and the reading of file versions. Setup makes two workspaces on stream
 * dev: ws_alice adds and promotes src/a.txt and b.txt as their first versions, then ws_other
 * rewrites both, keeps them and promotes them, leaving ws_alice one version behind dev. Update
 * tests run a LogProcessThread to completion and check the listener events, the log and the file
 * contents; cat tests read each version through CatProcess and check the files it returns.
 */
package com.mivarex.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mivarex.common.data.NameData;
import com.mivarex.common.process.CatProcess;
import com.mivarex.common.process.ElementProcess;
import com.mivarex.common.process.RunProcess;
import com.mivarex.common.process.SecurityProcess;
import com.mivarex.common.process.StreamProcess;
import com.mivarex.common.process.thread.LogProcessThread;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class UpdateAndCatTest extends StubFixture
{
	private final ElementProcess process = new ElementProcess();
	private String ws;
	private String other;

	@Before
	public void makeWorkspaces() throws Exception
	{
		new StreamProcess().createNewStream(stream("dev", DEPOT, "normal"), false, null);
		ws = workspace("ws_alice", "dev");
		write(ws, "src/a.txt", "one\n");
		write(ws, "b.txt", "bee\n");
		addAndPromote(ws, "src", "src/a.txt", "b.txt");
		other = workspace("ws_other", "dev");
		write(other, "src/a.txt", "two\n");
		write(other, "b.txt", "bee two\n");
		process.keepElements(other, file("src/a.txt", "b.txt"), file("second"));
		process.promoteElements(other, file("src/a.txt", "b.txt"), file("second"), null);
	}

	/** Records what an update thread tells its listener. */
	static class Heard extends StatusTest.ListenerAdapter
	{
		/**
		 * Events as strings in arrival order, compared in full by updatesAWorkspace.
		 */
		final List events = new ArrayList();
		/**
		 * Set by the test before running, so notifyProcessComplete can capture the log at that
		 * moment; when null, logAtCompletion stays null.
		 */
		LogProcessThread thread;
		String logAtCompletion;
		public void initializeListener() { events.add("start"); }
		public void notifyPhaseChange(String phase) { events.add("phase " + phase); }
		public void notifyProcessComplete(boolean success) { events.add("complete " + success); logAtCompletion = thread == null ? null : thread.getLogString(); }
		public void notifyErrorMessage(String message) { events.add("error " + message.trim()); }
	}

	private LogProcessThread run(LogProcessThread thread) throws InterruptedException
	{
		// Starts and joins the thread, so the caller sees the finished result synchronously.
		thread.getThread().start();
		thread.getThread().join();
		return thread;
	}

	@Test
	public void updatesAWorkspace() throws Exception
	{
		Heard heard = new Heard();
		// A preview reports that elements would change but leaves the files as they were.
		LogProcessThread preview = run(LogProcessThread.getUpdatePreviewProcessThread("ws_alice", ws, heard));
		assertEquals(0, preview.getReturnValue());
		assertTrue(preview.elementsChanged());
		assertEquals("one\n", read(ws, "src/a.txt"));
		// This call with true also leaves b.txt at its first content.
		assertEquals(0, process.updateWorkspace(ws, true));
		assertEquals("bee\n", read(ws, "b.txt"));

		heard.events.clear();
		heard.thread = LogProcessThread.getUpdateProcessThread("ws_alice", ws, heard);
		LogProcessThread update = run(heard.thread);
		assertEquals(0, update.getReturnValue());
		assertEquals("the log is there when the listener hears of the end", update.getLogString(), heard.logAtCompletion);
		assertEquals("two\n", read(ws, "src/a.txt"));
		assertEquals("bee two\n", read(ws, "b.txt"));
		assertTrue(update.getLogString(), update.getLogString().contains("Updating ./b.txt") && update.getLogString().contains("Update complete."));
		// The full sequence: initializeListener, two phase changes, then success.
		assertEquals("[start, phase Scanning, phase results, complete true]", heard.events.toString());
		assertEquals("(backed)", status(ws, "b.txt").get("/./b.txt"));

		// With ws_alice now current, a second update changes nothing.
		assertEquals("nothing left to update", 0, process.updateWorkspace(ws, false));
		assertFalse(run(LogProcessThread.getUpdateProcessThread("ws_alice", ws, new Heard())).elementsChanged());

		new SecurityProcess().logout();
		// After logout the thread returns ERR_NOT_AUTHENTICATED instead of updating.
		assertEquals(RunProcess.ERR_NOT_AUTHENTICATED, run(LogProcessThread.getUpdateProcessThread("ws_alice", ws, new Heard())).getReturnValue());
	}

	@Test
	public void refusesToOverwriteAModifiedFile() throws Exception
	{
		// An unkept local edit of b.txt makes the update refuse.
		write(ws, "b.txt", "local edit\n");
		Heard heard = new Heard();
		LogProcessThread update = run(LogProcessThread.getUpdateProcessThread("ws_alice", ws, heard));
		assertEquals(1, update.getReturnValue());
		assertTrue(heard.events.toString(), heard.events.contains("complete false"));
		assertTrue(heard.events.contains("error Update refused: modified and not kept: ./b.txt"));
		// Nothing is updated, not even src/a.txt, which had no local change, so the refusal covers
		// the whole update.
		assertEquals("local edit\n", read(ws, "b.txt"));
		assertEquals("one\n", read(ws, "src/a.txt"));

		// The direct call fails the same way and reports through the message handler's error list.
		assertEquals(1, process.updateWorkspace(ws, false));
		assertTrue(messages.allErrors(), messages.allErrors().contains("Update refused"));
	}

	@Test
	public void catsVersionsAndNames() throws Exception
	{
		// The element id is the same across versions, so one eid serves every lookup below.
		String eid = eidOf(ws, "src/a.txt");
		CatProcess cat = new CatProcess();

		// catFile returns the path of a file holding the content: bare dev gives the latest
		// version and dev/1 the first.
		assertEquals("two\n", contentOf(cat.catFile("dev", eid, "a.txt")));
		assertEquals("one\n", contentOf(cat.catFile("dev/1", eid, "a.txt", true)));
		// By workspace name it gives ws_alice's own version, which is still the first.
		assertEquals("one\n", contentOf(cat.catFile("ws_alice", eid, "a.txt", DEPOT, true)));
		assertEquals("two\n", contentOf(cat.catFileByPath("dev/2", "/./src/a.txt", "a.txt", DEPOT, true)));
		assertEquals("one\n", contentOf(cat.catFileInDirectory("a.txt", ws + "/src", "3/1")));
		assertArrayEquals("two\n".getBytes(StandardCharsets.UTF_8), cat.getFileContent("dev", eid, DEPOT));
		assertArrayEquals("one\n".getBytes(StandardCharsets.UTF_8), cat.getFileContentByFilePath("dev/1", "/./src/a.txt", DEPOT));

		// A missing version gives null and an error message; the overload with true stays silent,
		// while the one with false reports again.
		assertNull(cat.catFile("dev/7", eid, "a.txt"));
		assertTrue(messages.allErrors(), messages.allErrors().contains("Version dev/7 not found"));
		messages.errors.clear();
		assertNull(cat.catFile("dev/7", eid, "a.txt", true));
		assertTrue("silent", messages.errors.isEmpty());
		assertNull(cat.catFile("dev/9", eid, "a.txt", DEPOT, false));
		assertTrue("not silent", messages.allErrors().contains("Version dev/9 not found"));
		// getFileContent returns an empty array, not null, for a missing version.
		assertEquals(0, cat.getFileContent("dev/7", eid, DEPOT).length);

		// getFileName uses the platform separator, while getFileNameData keeps the location with
		// '/'; an unknown id gives null.
		assertEquals("./src/a.txt".replace('/', File.separatorChar), cat.getFileName(DEPOT, "dev/1", eid));
		assertEquals("./src/a.txt".replace('/', File.separatorChar), cat.getFileName("dev", eid));
		assertNull(cat.getFileName("dev", "999"));
		NameData name = cat.getFileNameData(DEPOT, "dev", eid);
		assertEquals("./src/a.txt", name.getLocation());
		assertNotEquals(null, name.getParentID());
	}

	private static String contentOf(String path) throws Exception
	{
		return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
	}
}
