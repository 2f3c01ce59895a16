package com.mivarex.common.process;

import com.mivarex.common.data.WorkspaceInformation;
import com.mivarex.common.utils.FileUtilities;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Vector;

/** Runs MivaRex merge and ancestor commands through the Command Line Interface. */
public class MergeProcess extends RunProcess
{
	public MergeProcess()
	{
		super();
	}

	
	/**
	 * Runs the diff executable in merge mode, writing the result to pathName. Only when it exits
	 * with 0 and the result file exists is the result copied over firstContri and, when the copy
	 * succeeds, the merge recorded against backingStream. The result file is deleted either way, and
	 * the status of the last command run is returned, or ERR_FAILURE when the copy failed.
	 */
	public int merge(String pathName, String firstContri, String secondContri, String ancFile, String filePath, String backingStream)
	{
		// The second contributor comes before the ancestor and the first contributor after it, the
		// same order showMivaRexMerge uses.
		String[] commandArray = { diffExecutable, 
								  "-M", pathName, secondContri, ancFile, 
								  firstContri, "--title1", "Backed Version", 
								  "--title2", firstContri };
		int status = exec(commandArray, filePath, true);
		File merged = new File(pathName);
		if (status == ERR_SUCCESS && merged.exists())
		{
			File old = new File(firstContri);
			// A failed copy records no merge.
			if (!FileUtilities.copyFile(merged, old))
				status = ERR_FAILURE;
			else
			{
				// Only the file's bare name is passed, so this relies on filePath being the directory
				// that holds firstContri.
				String[] mergeArray = { mivarexExecutable, "merge", "-O", "-v", backingStream, old.getName() };
				status = exec(mergeArray, filePath);
			}
		}
		// Deleted whether the merge succeeded or not, so pathName never outlives the call.
		if (merged.exists())
			merged.delete();
		return status;
	}
	
	/** Writes an ancestor version of the file to a temporary file using
	 * mivarex guimerge.  Returns the path to the file or null if
	 * the command fails. */
	public String ancFile(String fileName, String fileDirectory)
	{
		String ancPath = null;
		File ancFile = null;
		try {
			ancFile = File.createTempFile("anc", null);
			ancFile.deleteOnExit();
		}
		catch (FileNotFoundException fnfe) {
			return null;
		}
		catch (IOException ioe) {
			return null;
		}
		String[] commandArray = { mivarexExecutable, "guimerge", 
								   ancFile.getAbsolutePath(), fileName };
	
		if (exec(commandArray, fileDirectory) == ERR_SUCCESS)
			ancPath = ancFile.getAbsolutePath();
	
		return ancPath;
	}
	
	/** Obtains the ancestor version of a file in the given stream. */
	public String getAncVersion(String depotName, String wspaceDir, String streamName, String fileName, String versionOption)
	{
		String ver = "";
		String[] cmds1 = { mivarexExecutable, "anc", "-p", depotName, "-L", wspaceDir, 
						   "-v", streamName, versionOption, fileName };
		String[] cmds2 = { mivarexExecutable, "anc", "-p", depotName, "-v", streamName, versionOption, fileName };
		
		// Select the appropriate set of commands to run.
		String[] cmds = (wspaceDir==null ? cmds2 : cmds1);
		
		// With no workspace the command runs without -L and with no working directory.
		if (exec(cmds, wspaceDir) == ERR_SUCCESS)
		{
			ver = getResponseText().toString();
			// When the reply has more than one newline, only its second line is kept. For example,
			// "header\n4/12\n" yields "4/12". A single-line reply is kept whole, and a failed
			// command yields "".
			if (ver.indexOf("\n")!=ver.lastIndexOf("\n"))
			{
				ver = ver.substring(ver.indexOf("\n")+1);
				ver = ver.substring(0, ver.indexOf("\n"));
			}
		}
		return ver.trim();
	}
	
	/** Returns the common ancestor version of two versions of the same file. */
	public String getCommonAnc(String wsDir, String fileName)
	{
		String anc = "";
		String[] commandArray = { mivarexExecutable, "anc", "-c", fileName };
		
		// Parsed the same way as getAncVersion: the second line of a multi-line reply, otherwise
		// the whole reply trimmed.
		if (exec(commandArray, wsDir) == ERR_SUCCESS)
		{
			anc = responseText.toString();
			if (anc.indexOf("\n")!=anc.lastIndexOf("\n"))
			{
				anc = anc.substring(anc.indexOf("\n")+1);
				anc = anc.substring(0, anc.indexOf("\n"));
			}
		}
		return anc.trim();
	}
	
	/** Starts the GUI version of merge and hands the file for merging. */
	public int mergeFiles(String executionDirectory, String fileName)
	{
		String[] commandArray1 = { mivarexExecutable, "merge", "-G", "-o", "-K", fileName };
		String[] commandArray2 = { mivarexExecutable, "merge", "-G", "-o", "-K" };
		// A null fileName drops the file argument and leaves the command otherwise unchanged.
		return exec((fileName == null ? commandArray2 : commandArray1), executionDirectory, true);
	}
	
	/** Merges the file without starting the GUI. */
	public int autoMergeFile(String executionDirectory, String fileName)
	{
		String[] commandArray1 = { mivarexExecutable, "merge", "-o", "-K", fileName };
		String[] commandArray2 = { mivarexExecutable, "merge", "-o", "-K" };
		return exec((fileName == null ? commandArray2 : commandArray1), executionDirectory, true);
	}
	
	/** Marks the merged file for an external merge as complete. */
	public int keepExternallyMergedFile(String fileName, String fileDirectory)
	{
		StreamProcess process = new StreamProcess();
		WorkspaceInformation info = process.runInfo(fileDirectory);
		String basisStreamName = info.getBasisStreamName();
		// Records the merge against the basis stream read from the workspace information for
		// fileDirectory.
		String[] commandArray = { mivarexExecutable, "merge","-O", "-v", basisStreamName, "-L", fileDirectory, fileName };
		return exec(commandArray, fileDirectory, true);
	}
	
	/**Merge a file using the stream/snapshot name and the merge config file path
	 */
	
	public int mergeFile(String wspaceDir, String streamSV, String mergeConfigFilePath)
	{
		Vector cmds = new Vector();
		cmds.add(mivarexExecutable);
		cmds.add("merge");
		cmds.add("-Fx");
		cmds.add("-L");
		cmds.add(wspaceDir);
		cmds.add("-O");
		cmds.add("-v");
		cmds.add(streamSV);
		cmds.add("-l");
		cmds.add(mergeConfigFilePath);
		return exec((String[])cmds.toArray(new String[0]), wspaceDir);
	
	}
	
	
	/** Displays the changes to a file using the diff executable in merge mode. */
	public int showMivaRexMerge(String mergeResultFilePath, String firstContri, String secondContri, String ancFile, 
								String title1, String title2, String title3)
	{
		String[] commandArray = { diffExecutable, 
								  "-M", mergeResultFilePath, 
								  secondContri, ancFile, firstContri, 
								  "--title1", title1, 
								  "--title2", title2, 
								  "--title3", title3 };
		return exec(commandArray, null, true);
	}
}
