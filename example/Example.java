/*
 * Walks one session through the library from start to finish. It tries a refused login and then a
 * good one, creates a stream dev on demo, and creates a workspace on dev under a fresh temporary
 * folder. It then adds, keeps and promotes two files named in a list file, and prints each
 * element's status and the stream's transactions with their versions. Each call's status code is
 * printed rather than checked, so later steps still run when an earlier one fails.
 */
import com.mivarex.common.data.ElementStatusData;
import com.mivarex.common.data.StreamData;
import com.mivarex.common.data.TransactionData;
import com.mivarex.common.data.VersionData;
import com.mivarex.common.data.WorkspaceData;
import com.mivarex.common.process.ElementProcess;
import com.mivarex.common.process.SecurityProcess;
import com.mivarex.common.process.StreamProcess;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Logs in, makes a stream and a workspace, and promotes two new files (see README). */
public class Example
{
	public static void main(String[] args) throws Exception
	{
		SecurityProcess security = new SecurityProcess();
		int refused = security.login("alice", "wrong");
		// The refused attempt prints its status code together with the error text the process
		// gathered, trimmed of surrounding white space.
		System.out.println("login with a wrong password: " + refused + " (" + security.getErrorText().toString().trim() + ")");
		System.out.println("login: " + security.login("alice", "secret"));

		StreamProcess streams = new StreamProcess();
		StreamData dev = new StreamData();
		dev.setName("dev");
		dev.setBasisName("demo");
		dev.setType("normal");
		// false and null are passed as the tests pass them; a result of 0 is what the tests treat
		// as success.
		System.out.println("make stream dev: " + streams.createNewStream(dev, false, null));

		Path top = Files.createTempDirectory("example");
		WorkspaceData workspace = new WorkspaceData();
		workspace.setName("ws_alice");
		workspace.setBasisStreamName("dev");
		workspace.setStoragePath(top.toString());
		System.out.println("make workspace: " + streams.createNewWorkspace(workspace));
		// The workspace files are written in the ws_alice folder under the storage path, so this
		// path is used for every element call below.
		String dir = top.resolve("ws_alice").toString();

		Files.write(new File(dir, "hello.txt").toPath(), "hello\n".getBytes());
		Files.write(new File(dir, "notes.txt").toPath(), "notes\n".getBytes());
		// add, keep and promote take the paths of files that hold the element names, one per line,
		// and the comment text; write returns those paths.
		String list = write(top, "list.txt", "hello.txt\nnotes.txt\n");
		String comment = write(top, "comment.txt", "first files\n");

		ElementProcess elements = new ElementProcess();
		System.out.println("add: " + elements.addToDepot(dir, list, comment, null));
		// notes.txt is changed between add and keep so that keep has new content to record, while
		// hello.txt stays as added.
		Files.write(new File(dir, "notes.txt").toPath(), "notes, edited\n".getBytes());
		System.out.println("keep: " + elements.keepElements(dir, list, comment));
		System.out.println("promote: " + elements.promoteElements(dir, list, comment, null));

		// statusElements fills the raw list with instances of the class it is given, which is what
		// makes the cast below hold.
		List status = new ArrayList();
		elements.statusElements(dir, list, ElementStatusData.class, status);
		for (Object row : status)
		{
			ElementStatusData data = (ElementStatusData)row;
			System.out.println(data.getRelativePath() + " " + data.getStatus() + " " + data.getNamedVersion());
		}

		List history = new ArrayList();
		// As the tests use these arguments, the third is a user filter, the sixth a count of
		// newest transactions and the seventh a comment filter; all are empty here, transactions 1
		// to 100 are asked for, and true requests the versions printed below.
		streams.getStreamHistory(dir, "dev", "", "1", "100", "", "", true, history);
		for (Object item : history)
		{
			TransactionData trans = (TransactionData)item;
			System.out.println("transaction " + trans.getTranId() + " " + trans.getTranType() + " by " + trans.getTranUser() + ": " + trans.getComment());
			for (Object version : trans.getVersions())
				System.out.println("  " + ((VersionData)version).getVerFullPath() + " " + ((VersionData)version).getVerVirtual());
		}
	}

	/**
	 * Files.write creates the file or truncates an existing one, then returns its path, which is
	 * given back as a string.
	 */
	private static String write(Path dir, String name, String text) throws Exception
	{
		return Files.write(dir.resolve(name), text.getBytes()).toString();
	}
}
