package com.mivarex.common.process;

import com.mivarex.common.parsers.TaskListParser;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the server task list through "mivarex xml" with a temporary request file.
 */
public class TaskProcess extends RunProcess
{
	/**
	 * Holds the parser from the most recent request.
	 */
	private TaskListParser taskListParser;
	
	public List getTaskList(String workDir)
	{
		File xmlFile = null;
		PrintStream out = null;
		
		// create the file and the stream for writing the xml input file
		try
		{
			xmlFile = File.createTempFile("xml", null);
			// deleteOnExit backs up the explicit delete after the command has run.
			xmlFile.deleteOnExit();
			out = new PrintStream(new FileOutputStream(xmlFile));
		}
		catch (FileNotFoundException fnfe)
		{ return new ArrayList(); }
		catch (IOException ioe)
		{ return new ArrayList(); }
		
		// write out the tasklist request
    	out.println("<tasklist verbose=\"true\"></tasklist>");
    	out.close();
    	
    	String[] cmds = 
    		{ mivarexExecutable, "xml", "-l", xmlFile.getAbsolutePath() };
		
		// retrieve the data
		taskListParser = new TaskListParser();
		execWithProgress(cmds, taskListParser);
		
		// clean up the temp file
		xmlFile.delete();
		
		return taskListParser.getTaskList();
	}
	
	/**
	 * Same request as getTaskList, but not verbose and limited to one task id. The parser is given
	 * that id as well.
	 */
	public List getTaskProgress(String taskID)
	{
		File xmlFile = null;
		PrintStream out = null;
		
		// create the file and the stream for writing the xml input file
		try
		{
			xmlFile = File.createTempFile("xml", null);
			xmlFile.deleteOnExit();
			out = new PrintStream(new FileOutputStream(xmlFile));
		}
		catch (FileNotFoundException fnfe)
		{ return null; }
		catch (IOException ioe)
		{ return null; }
		
		// write out the tasklist request
    	out.println("<tasklist verbose=\"false\" taskid=\"" + taskID + "\"></tasklist>");
    	out.close();
    	
    	String[] cmds = 
    		{ mivarexExecutable, "xml", "-l", xmlFile.getAbsolutePath() };
		
		// retrieve the data
		taskListParser = new TaskListParser(taskID);
		execWithProgress(cmds, taskListParser);
		
		// clean up the temp file
		xmlFile.delete();
		
		return taskListParser.getTaskProgress();
	}
	
	public int killTask(String taskID)
	{
		String[] cmds = 
			{ mivarexExecutable, "kill", "-t", taskID };
		
		// Returns the status of "kill -t" for the given task.
		return exec(cmds, null, true);
	}
}
