/*
 * Before each test, state from earlier tests is wiped in a fixed order: first the folder named by
 * MIVAREX_STUB_HOME, then every CacheManager cache. Only then are the temp folder, message
 * handler, seed user, depot and login set up; the temp folder is deleted after the test. Seeding
 * runs the external command directly, while the helpers create streams and workspaces, add files
 * and read statuses through the library classes.
 */
package com.mivarex.common;

import static org.junit.Assert.assertEquals;

import com.mivarex.common.data.ElementStatusData;
import com.mivarex.common.data.StreamData;
import com.mivarex.common.data.WorkspaceData;
import com.mivarex.common.process.ElementProcess;
import com.mivarex.common.process.SecurityProcess;
import com.mivarex.common.process.StreamProcess;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;

/**
 * Base of the tests: resets the mivarex stand-in, seeds it with a user and a depot, records the
 * messages the library shows, and writes files for the list and comment arguments.
 */
public abstract class StubFixture
{
	protected static final String USER = "alice";
	protected static final String PASSWORD = "secret";
	protected static final String DEPOT = "proj";

	/**
	 * Temp root for workspaces and argument files; new for each test and deleted in removeWork.
	 */
	protected Path work;
	protected final Recorder messages = new Recorder();

	@Before
	public void resetStub() throws Exception
	{
		deleteTree(new File(System.getenv("MIVAREX_STUB_HOME")).toPath());
		CacheManager.getInstance().clearAllCaches();
		work = Files.createTempDirectory("mivarex-test");
		// The recorder is installed before login, so any message the login shows is captured too.
		MessageHandler.setMessageHandler(messages);
		stub("mkuser", USER, PASSWORD);
		stub("mkdepot", "-p", DEPOT);
		// Every test relies on this authenticated session.
		assertEquals(0, new SecurityProcess().login(USER, PASSWORD));
	}

	@After
	public void removeWork() throws IOException
	{
		deleteTree(work);
	}

	/** Runs a seed command of the stand-in directly. */
	protected static String stub(String... args) throws Exception
	{
		List command = new ArrayList();
		command.add("mivarex");
		command.addAll(Arrays.asList(args));
		// Standard error is merged into standard output so one loop reads everything, and all
		// output is read before waitFor so the child cannot stall on a full pipe; a non-zero exit
		// fails the test with that output as the message.
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		String out = new String(readAll(process), StandardCharsets.UTF_8);
		assertEquals(out, 0, process.waitFor());
		return out;
	}

	private static byte[] readAll(Process process) throws IOException
	{
		java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		// Reads until end of stream, where read returns -1.
		while ((n = process.getInputStream().read(buffer)) > 0)
			bytes.write(buffer, 0, n);
		return bytes.toByteArray();
	}

	protected static StreamData stream(String name, String basis, String type)
	{
		StreamData data = new StreamData();
		data.setName(name);
		data.setBasisName(basis);
		data.setType(type);
		return data;
	}

	/** Makes a workspace through the library and returns its folder. */
	protected String workspace(String name, String basis) throws IOException
	{
		WorkspaceData data = new WorkspaceData();
		data.setName(name);
		data.setBasisStreamName(basis);
		data.setStoragePath(work.toString());
		assertEquals(0, new StreamProcess().createNewWorkspace(data));
		// Returns the real path with any links resolved, so tests can compare it with paths the
		// library reports.
		return work.resolve(name).toRealPath().toString();
	}

	protected static void write(String dir, String path, String content) throws IOException
	{
		Path file = new File(dir, path).toPath();
		Files.createDirectories(file.getParent());
		Files.write(file, content.getBytes(StandardCharsets.UTF_8));
	}

	protected static String read(String dir, String path) throws IOException
	{
		return new String(Files.readAllBytes(new File(dir, path).toPath()), StandardCharsets.UTF_8);
	}

	/** The status of each path, keyed by location, as ElementProcess.statusElements gives it. */
	protected Map status(String dir, String... paths) throws IOException
	{
		List found = new ArrayList();
		// Keys are relative paths such as /./b.txt; the LinkedHashMap keeps the order in which
		// results came back.
		new ElementProcess().statusElements(dir, file(paths), ElementStatusData.class, found);
		Map byLocation = new LinkedHashMap();
		for (int i = 0; i < found.size(); i++)
		{
			ElementStatusData data = (ElementStatusData)found.get(i);
			byLocation.put(data.getRelativePath(), data.getStatus());
		}
		return byLocation;
	}

	/** The element id of a path in the workspace. */
	protected String eidOf(String dir, String path) throws IOException
	{
		List found = new ArrayList();
		new ElementProcess().statusElements(dir, file(path), ElementStatusData.class, found);
		// Takes the first result, so the path must be known to the workspace.
		return ((ElementStatusData)found.get(0)).getElementId();
	}

	/** Adds the files, then keeps and promotes them to the workspace's basis. */
	protected void addAndPromote(String dir, String... paths) throws IOException
	{
		ElementProcess process = new ElementProcess();
		// Both steps take list files, one for the paths and one for the comment, and each must
		// return 0.
		assertEquals(0, process.addToDepot(dir, file(paths), file("first"), null));
		assertEquals(0, process.promoteElements(dir, file(paths), file("promoted"), null));
	}

	/** Writes the lines to a new file outside the workspaces and returns its path. */
	protected String file(String... lines) throws IOException
	{
		// Created inside work so removeWork deletes it; each line is written followed by a line
		// separator.
		Path file = Files.createTempFile(work, "arg", ".txt");
		Files.write(file, Arrays.asList(lines), StandardCharsets.UTF_8);
		return file.toString();
	}

	private static void deleteTree(Path root) throws IOException
	{
		if (root == null || !Files.exists(root))
			return;
		try (Stream<Path> walk = Files.walk(root))
		{
			// Reverse order puts every child path before its parent, so contents are gone before
			// their folder is deleted; failed deletes are ignored.
			walk.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		}
	}

	/** Keeps what the library shows; answers prompts from queues the test fills. */
	public static class Recorder extends MessageHandler
	{
		public final List errors = new ArrayList();
		public final List successes = new ArrayList();
		public final List prompts = new ArrayList();
		public final List issueAnswers = new ArrayList();
		public final List yesNoAnswers = new ArrayList();

		public void displaySuccessMessage(String message) { successes.add(message); }

		public void displayErrorMessage(String message) { errors.add(message); }

		public String promptForIssueNumber(String message)
		{
			prompts.add(message);
			// Answers come off the front of the queue, one per prompt; with none left, an issue
			// prompt gets null and a yes/no dialog gets false.
			return issueAnswers.isEmpty() ? null : (String)issueAnswers.remove(0);
		}

		public boolean showYesNoDialog(String message, String title, String messageType)
		{
			prompts.add(message);
			return !yesNoAnswers.isEmpty() && ((Boolean)yesNoAnswers.remove(0)).booleanValue();
		}

		/**
		 * Joins all recorded errors so a failing assertion can show them.
		 */
		public String allErrors() { return String.join("\n", errors); }
	}
}
