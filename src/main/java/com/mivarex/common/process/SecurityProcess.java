package com.mivarex.common.process;

import com.mivarex.common.MessageHandler;
import com.mivarex.common.data.XMLTag;
import com.mivarex.common.parsers.GenericXMLParser;
import com.mivarex.common.parsers.ShowUsersParser;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.util.List;
import java.util.Vector;

/**
 * 
 * SecurityProcess.java
 *
 * This is a wrapper class for logging into an MivaRex repository.
 * It hides the details of creating the mivarex process with the correct
 * arguments for logging in.
 */
public class SecurityProcess extends RunProcess
{

	/**
	 * Runs "login -G" without waiting for it to finish, then types the user name and password on
	 * its standard input, one per line. Returns the exit value; ERR_PROCESS_RUN on an I/O error;
	 * ERR_PROCESS_WAIT_TERMINATED if interrupted. If the process never started, execNoWait's status
	 * comes back unchanged.
	 */
	public int login(String userName, String password)
	{
		// execute the mivarex login staying attached to the process to 
		// interact with the process
		String[] cmds = { mivarexExecutable, "login", "-G" };
		int commandStatus = execNoWait(cmds, null);

		// if the process started write out the user name and password
		if (commandStatus == ERR_SUCCESS)
		{
			try
			{
				OutputStreamWriter out = new OutputStreamWriter(runProcess.getOutputStream());
				BufferedWriter writer = new BufferedWriter(out);

				// write the user name and password
				writer.write(userName);
				writer.newLine();
				writer.write(password);
				writer.newLine();
				
				// Closing the BufferedWriter also closes the process's standard input, so the
				// command sees end of input after the two lines.
				writer.close();

				// handle reading the stdout and the stderr
				inputThread = new InputStreamReaderThread(this, input, responseText);
				// The readers are started only after the credentials have been written. They
				// collect stdout into responseText and stderr into errorText.
				errorThread = new InputStreamReaderThread(this, error, errorText);
		
				// start the thread daemons to handle stdout and stderr
				inputThread.start();
				errorThread.start();

				// wait for the process to complete
		        runProcess.waitFor();
		        commandStatus = runProcess.exitValue();
		        
		        // wait for the input threads to complete
		        inputThread.join();
		        // Both readers are joined before the buffers are read, so responseText and
		        // errorText hold the complete output.
		        errorThread.join();
	
		        // if we've got an error aggregate the data together
		        if (commandStatus != ERR_SUCCESS) 
			    {
		        	String errorMessageText = responseText.toString() + errorText.toString();
		            
		        	// strip the login prompts from the message
					if (errorMessageText.startsWith("Username: Password: "))
					{
						// 20 is the length of "Username: Password: ", the two prompts echoed
						// before any real output.
						errorMessageText = errorMessageText.substring(20,errorMessageText.length());
					}
		    		
		    		// show our error message
					if (errorMessageText.length() > 0)
					{
			    		MessageHandler.showErrorMessage(errorMessageText);
					}
			    }
		        // else clean up the response text if we logged in
		        else if (responseText.toString().startsWith("Username: Password: "))
				{
		        	// Same 20-character prompt prefix, so that on success the buffer holds only
		        	// the command's own reply.
		        	responseText.delete(0,20);
		        }
			}
			catch (IOException e)
			{
				commandStatus = ERR_PROCESS_RUN;
			}
			catch (InterruptedException e)
			{
				commandStatus = ERR_PROCESS_WAIT_TERMINATED;
			}
			finally
			{
				// Runs after success and after both caught failures, but only when the process was
				// started.
				closeProcess();
			}
		}
		
		return commandStatus;
	}
	
	public int logout()
	{
		String[] cmds = { mivarexExecutable, "logout" };
		return exec(cmds, null);
	}
	
	public Vector runShowUsers()
	{
		return getUsers(false);
	}
	
	/**
	 * includeHidden switches the format from -fx to -fix; runShowUsers always passes false.
	 */
	public Vector getUsers(boolean includeHidden)
	{
		String format = "-fx";
		if(includeHidden)
		{
			format = "-fix";
		}
		String[] commands = { mivarexExecutable, "show", format, "users" };
		ShowUsersParser suParser = new ShowUsersParser();
		exec(commands, null, suParser);
		return suParser.getUserDataCollection();
	}
	
	/**
	 * Returns {major, minor, patch}. Returns an empty array if the request file cannot be created,
	 * and zeros if no serverVersion element comes back. An attribute that is not a decimal integer
	 * throws NumberFormatException.
	 */
	public int[] getMivaRexServerVersion()
	{
		File serverInfoFile = null;
		PrintStream out = null;
		
		try
		{
			serverInfoFile = File.createTempFile("serverinfo", null);
			// deleteOnExit is a fallback in case the explicit delete below is not reached.
			serverInfoFile.deleteOnExit();
			out = new PrintStream(new FileOutputStream(serverInfoFile));
		}
		catch (FileNotFoundException e)
		{
			return new int[0];
		}
		catch (IOException e)
		{
			return new int[0];
		}
		
    	// The request is an empty serverInfo element, handed to "xml -l" through the file.
    	out.println("<serverInfo>");
		out.println("</serverInfo>");
		out.flush();
		out.close();
		String[] cmds = { mivarexExecutable, "xml", "-l", serverInfoFile.getAbsolutePath() };
		
		// retrieve the data
		GenericXMLParser parserHandler = new GenericXMLParser();
		exec(cmds, null, parserHandler);
		
		// retrieve the first element from the tag list, since there is only one "AcResponse" at the top level
		List resultTags = parserHandler.getTagList();
		// A failed command gives no tags; an empty AcResponse then yields zeros.
		XMLTag acResponseTag = resultTags.isEmpty() ? new XMLTag("AcResponse", null) : (XMLTag)resultTags.get(0);
		
		// get the tag list within the AcResponse element
		List acResponseTagList = acResponseTag.getTags();
		
		int[] serverVersion = new int[3];
		
		// If several serverVersion elements appear, the last one wins.
		for (int i = 0; i < acResponseTagList.size(); i++)
		{
			XMLTag tag = (XMLTag)acResponseTagList.get(i);
			
			if (tag.getName().equals("serverVersion"))
			{
				String majorVersion = tag.getAttributeValue("major");
				String minorVersion = tag.getAttributeValue("minor");
				String patchVersion = tag.getAttributeValue("patch");
				serverVersion[0] = Integer.parseInt(majorVersion);
				serverVersion[1] = Integer.parseInt(minorVersion);
				serverVersion[2] = Integer.parseInt(patchVersion);
			}
		}
		
		// clean up the temp file
		serverInfoFile.delete();
		
		return serverVersion;
	}
	
	public String getMivaRexAuthMethod()
	{
		String[] commands = { mivarexExecutable, "authmethod" };
		exec(commands, null);
		String authMethodString = "";
		if(getCommandStatus()==ERR_SUCCESS)
		{
			authMethodString = getResponseText().toString().trim();
			// The first 25 characters of the trimmed reply are dropped and the rest trimmed again.
			// A failed command yields the empty string.
			authMethodString = authMethodString.substring(25);
			authMethodString = authMethodString.trim();
		}
		return authMethodString;
	}

}
