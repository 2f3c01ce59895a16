package com.mivarex.common.process;

import com.mivarex.common.Constants;
import com.mivarex.common.MessageHandler;
import com.mivarex.common.data.SessionToken;
import com.mivarex.common.parsers.MivaRexHandler;
import com.mivarex.common.utils.SecurityUtils;
import com.mivarex.common.utils.StringUtilities;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.PrintStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Class that is responsible for running command line processes, passing in
 * arguments and directing the output and error streams to MessageHandler
 */
public class RunProcess
{

  /** The currently active session token */
  protected SessionToken sessionToken;

  /**
   * This is kept so that destroyProcess() can join it, and it is set only by the exec variants
   * that buffer output.
   */
  protected InputStreamReaderThread inputThread;

  /** The input stream */
  protected BufferedInputStream input;

  /** The output stream */
  protected BufferedOutputStream output;

  /**
   * This is kept so that destroyProcess() can join it, and it is set only by the exec variants
   * that buffer output.
   */
  protected InputStreamReaderThread errorThread;

  /** The error stream */
  protected BufferedInputStream error;
  
  /** The response text */
  protected StringBuffer responseText;
  
  /** The error text */
  protected StringBuffer errorText;
  
  /** The status received from the process */
  protected int commandStatus = 0;

  /** The actual process being run */
  protected Process runProcess;

  /** The runtime used to start the processes */
  protected Runtime runRuntime;

  /** The handler to act upon the incoming xml */
  protected MivaRexHandler parseHandler = null;

  /** A flag to determine wether this process was called on an empty folder */
  protected boolean isEmpty = false;

  /** Whether to turn on debug */
  protected boolean enableDebug = false;

  /** MivaRex executable */
  protected static String mivarexExecutable;

  /** AC diff executable */
  protected static String diffExecutable;

  /** Diff tool executable */
  protected static String diffToolExecutable;

  /** Path to log file */
  protected static String logFilePath;

  public static final int ERR_SUCCESS = 0;

  public static final int ERR_FAILURE = -1;

  public static final int ERR_COMMAND_NOT_EXECUTED = -2;

  /**
   * The codes from -100001 down are set by this class itself, not taken from a process exit value.
   */
  public static final int ERR_PROCESS_RUN = -100001;

  public static final int ERR_PROCESS_WAIT_TERMINATED = -100002;

  public static final int ERR_PROCESS_HAS_NO_OUTPUT = -100003;

  public static final int ERR_PROCESS_NON_SPECIFIC = -100004;

  public static final int ERR_NOT_AUTHENTICATED = -100005;

  public static final int ERR_CONNECTING_SERVER = -100006;

  /**
   * Error output containing this text maps to ERR_CONNECTING_SERVER.
   */
  protected static final String SERVER_CONNECTION_FAILED = "network error";

  protected static final String MIVAREX_EXECUTABLE_WINDOWS = "mivarex.exe";

  protected static final String MIVAREX_EXECUTABLE_UNIX = "mivarex";

  protected static final String DIFF_TOOL_EXECUTABLE_WINDOWS = "diffw.exe";

  protected static final String DIFF_TOOL_EXECUTABLE_UNIX = "acdiff";

  protected static final String MIVAREX_DIFF_EXECUTABLE_WINDOWS = "acdiffgui.exe";

  protected static final String MIVAREX_DIFF_EXECUTABLE_UNIX = "acdiffgui";

  static
  {
    // This runs once when the class loads, before any instance or reader thread exists.
    StringUtilities.replaceInvalidCharacters(null);
    if (Constants.IS_WINDOWS_OS)
    {
      mivarexExecutable = MIVAREX_EXECUTABLE_WINDOWS;
      diffExecutable = MIVAREX_DIFF_EXECUTABLE_WINDOWS;
      diffToolExecutable = DIFF_TOOL_EXECUTABLE_WINDOWS;
    }
    else
    {
      mivarexExecutable = MIVAREX_EXECUTABLE_UNIX;
      diffExecutable = MIVAREX_DIFF_EXECUTABLE_UNIX;
      diffToolExecutable = DIFF_TOOL_EXECUTABLE_UNIX;
    }
  }

  /**
   * RunProcess constructor
   */
  public RunProcess()
  {
    runRuntime = Runtime.getRuntime();
    responseText = new StringBuffer();
    errorText = new StringBuffer();
  }

  /**
   * Gets the input stream to allow the main process to read information from
   * the running process.
   * 
   * @return A <code>BufferedInputStream</code> object that can read input from
   *         the running process.
   */
  public BufferedInputStream getInputStream()
  {
    return input;
  }

  /**
   * Gets the error stream to allow the main process to read information from
   * the running process which has thrown error.
   * 
   * @return A <code>BufferedInputStream</code> object that can read the error
   *         output of the running process.
   */
  public BufferedInputStream getErrorStream()
  {
    return error;
  }

  /**
   * Gets the output stream to allow the main process to write information to
   * the running process.
   * 
   * @return A <code>BufferedOutputStream</code> object that can write to the
   *         running process.
   */
  public BufferedOutputStream getOutputStream()
  {
    return output;
  }

  /**
   * Gets the response text
   * 
   * @return The response text
   */
  public StringBuffer getResponseText()
  {
    return responseText;
  }

  /**
   * Gets the error text
   * 
   * @return The error text
   */
  public StringBuffer getErrorText()
  {
    return errorText;
  }

  /**
   * Gets the command status
   * 
   * @return The command status
   */
  public int getCommandStatus()
  {
    return commandStatus;
  }

  /**
   * Print the passed text to the log file if one is defined.
   * 
   * @param text
   *          Text to print
   */
  protected synchronized void printToLogFile(String text)
  {
    // Logging happens only when a path is set, and the file is opened in append mode. Without a
    // sessionToken the server and user are left out. A missing file or directory is ignored so
    // that logging never changes a command's result.
    if (logFilePath != null && !logFilePath.equals(""))
    {
      File logFile = new File(logFilePath);
      try
      {
        PrintStream out = new PrintStream(new FileOutputStream(logFile, true));
        out.println(new Date() + (sessionToken == null ? "" : " - " + sessionToken.getServer()
            + "/" + sessionToken.getUserID()));
        out.println(text);
        out.flush();
        out.close();
      }
      catch (FileNotFoundException e)
      {}
    }
  }

  /**
   * Runs a command as a separate process
   * 
   * @param cmdArray
   *          the command to run
   * @param workDir
   *          the working directory to run the command in (null for plugin
   *          working-directory)
   * 
   * @return The status of the operation
   */
  protected int exec(String[] cmdArray, String workDir)
  {
    return exec(cmdArray, workDir, false);
  }

  /**
   * Runs a command as a separate process
   * 
   * @param cmdArray
   *          the command to run
   * @param workDir
   *          the working directory to run the command in (null for plugin
   *          working-directory)
   * @param silent
   *          true to not show error messages
   * 
   * @return The status of the operation
   */
  protected int exec(String[] cmdArray, String workDir, boolean silent)
  {
	// The status and both buffers are reset on every call, so output from an earlier run is never
	// mixed in. The reader threads receive the new buffers.
	commandStatus = 0;
    File workDirFile;

    cmdArray = addSecurityArgsToCommand(cmdArray);

    responseText = new StringBuffer();
    errorText = new StringBuffer();

    if (enableDebug)
    {
      System.out.println("ACAPI: " + joinStringArray(cmdArray));
    }
    printToLogFile(joinStringArray(cmdArray));

    try
    {
      workDirFile = workDir == null ? null : new File(workDir);
      // A null environment passes on the JVM's environment, and a null directory uses the JVM's
      // working directory.
      runProcess = runRuntime.exec(cmdArray, null, workDirFile);

      // Get the streams
      input = new BufferedInputStream(runProcess.getInputStream());
      output = new BufferedOutputStream(runProcess.getOutputStream());
      error = new BufferedInputStream(runProcess.getErrorStream());

      inputThread = new InputStreamReaderThread(this, input, responseText);
      errorThread = new InputStreamReaderThread(this, error, errorText);
      inputThread.start();
      errorThread.start();

      // The reader threads are started before this wait because a process blocks once its output
      // pipe fills, so waiting without draining could hang. Joining them after the wait makes sure
      // both buffers hold all the output before they are inspected.
      runProcess.waitFor();
      commandStatus = runProcess.exitValue();

      inputThread.join();
      errorThread.join();

      if (commandStatus != ERR_SUCCESS)
      {
        // Standard output comes first and error output is appended after it, so both reach the
        // authentication and connection checks.
        String errorMessageText = responseText.toString() + errorText.toString();

        // The authentication check runs first and overrides the exit value. In that case no
        // message is shown, even when silent is false.
        if (!SecurityUtils.isUserAuthenticated(errorMessageText))
        {
          commandStatus = ERR_NOT_AUTHENTICATED;
        }
        else if (errorMessageText.length() > 0)
        {
          // The match is a case-sensitive substring search over the combined output. A connection
          // failure keeps its message, unless silent is set.
          if (errorMessageText.indexOf(SERVER_CONNECTION_FAILED) != -1)
          {
            commandStatus = ERR_CONNECTING_SERVER;
          }
          if (!silent)
          {
        	  MessageHandler.showErrorMessage(errorMessageText);
          }
        }
      }
    }
    catch (IOException e)
    {
      // This is reached when the executable cannot be started, and also on any stream IOException
      // during the run.
      commandStatus = ERR_PROCESS_RUN;
      MessageHandler.showErrorMessage("Error creating process.\nPlugin can't find executable path.");
    }
    catch (InterruptedException e)
    {
      commandStatus = ERR_PROCESS_WAIT_TERMINATED;
    }
    finally
    {
      closeProcess();
    }
    return commandStatus;
  }

  /**
   * Runs a command as a separate process
   * 
   * @param cmdArray
   *          the command to run
   * @param workDir
   *          the working directory to run the command in (null for plugin
   *          working-directory)
   * 
   * @return The status of the operation
   */
  protected int execNoWait(String[] cmdArray, String workDir)
  {
	// Unlike exec, this returns with the process still running and its streams open, and no reader
	// threads are started. The caller has to drain the streams and call closeProcess().
	commandStatus = 0;
    File workDirFile;

    cmdArray = addSecurityArgsToCommand(cmdArray);

    responseText = new StringBuffer();
    errorText = new StringBuffer();
    try
    {
      if (enableDebug)
      {
        System.out.println("ACAPI: " + joinStringArray(cmdArray));
      }
      printToLogFile(joinStringArray(cmdArray));
      workDirFile = workDir == null ? null : new File(workDir);
      runProcess = runRuntime.exec(cmdArray, null, workDirFile);

      // Get the streams
      input = new BufferedInputStream(runProcess.getInputStream());
      output = new BufferedOutputStream(runProcess.getOutputStream());
      error = new BufferedInputStream(runProcess.getErrorStream());
    }
    catch (IOException e)
    {
      commandStatus = ERR_PROCESS_RUN;
      MessageHandler.showErrorMessage("Error creating process.\nPlugin can't find executable path.");
    }
    catch (Exception e)
    {
      commandStatus = ERR_PROCESS_NON_SPECIFIC;
    }
    return commandStatus;
  }

  /**
   * Runs a command as a separate process
   * 
   * @param cmdArray
   *          the command to run
   * @param workDir
   *          the working directory to run the command in (null for plugin
   *          working-directory)
   * @param parseHandler
   *          the handler to handle parsing of the incoming XML
   * 
   * @return The status of the operation
   */
  protected int exec(String[] cmdArray, String workDir,
      MivaRexHandler parseHandler)
  {
	commandStatus = 0;
    File workDirFile;

    cmdArray = addSecurityArgsToCommand(cmdArray);

    responseText = new StringBuffer();
    errorText = new StringBuffer();

    this.parseHandler = parseHandler;

    if (enableDebug)
    {
      System.out.println("ACAPI: " + joinStringArray(cmdArray));
    }
    printToLogFile(joinStringArray(cmdArray));
    try
    {
      workDirFile = workDir == null ? null : new File(workDir);
      runProcess = runRuntime.exec(cmdArray, null, workDirFile);

      // Get the streams
      input = new BufferedInputStream(runProcess.getInputStream());
      output = new BufferedOutputStream(runProcess.getOutputStream());
      error = new BufferedInputStream(runProcess.getErrorStream());

      inputThread = new InputStreamReaderThread(this, input, responseText);
      errorThread = new InputStreamReaderThread(this, error, errorText);
      inputThread.start();
      errorThread.start();

      runProcess.waitFor();
      commandStatus = runProcess.exitValue();

      inputThread.join();
      errorThread.join();

      // Create SAX parser without external entity resolution
      SAXParserFactory parserFactory = SAXParserFactory.newInstance();
      // If setting a feature or creating the parser fails, the call ends before the response is
      // parsed, but the process has already exited by then.
      parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      SAXParser parser = parserFactory.newSAXParser();

      String responseStr = responseText.toString();
      // An empty response skips parsing, because a SAX parse of empty input throws.
      if (responseStr.length() > 0)
      {
        StringReader reader = new StringReader(responseStr);
        // Parsing happens only after the process has exited, working on the fully buffered text.
        parser.parse(new InputSource(reader), parseHandler);
      }

      // Only show error message when command don't succeed
      if (commandStatus != ERR_SUCCESS)
      {
        // Here only the error output is checked for authentication, because standard output is XML
        // that has already gone to the handler.
        String errorMessageText = errorText.toString();
        if (!SecurityUtils.isUserAuthenticated(errorMessageText))
        {
          commandStatus = ERR_NOT_AUTHENTICATED;
        }
        else
        {
          if (parseHandler != null && parseHandler.getMessageData() != null)
          {
            errorMessageText = errorMessageText + parseHandler.getMessageData();
          }
          if (errorMessageText.length() > 0)
          {
            if (errorMessageText.indexOf(SERVER_CONNECTION_FAILED) != -1)
            {
              commandStatus = ERR_CONNECTING_SERVER;
            }
            MessageHandler.showErrorMessage(errorMessageText);
          }
        }
      }
    }
    catch (SAXException e)
    {
    }
    catch (IOException e)
    {
      MessageHandler.showErrorMessage("Error creating process.\nPlugin can't find executable path.");
      commandStatus = ERR_PROCESS_RUN;
    }
    catch (InterruptedException e)
    {
      commandStatus = ERR_PROCESS_WAIT_TERMINATED;
    }
    catch (Exception e)
    {
      commandStatus = ERR_PROCESS_NON_SPECIFIC;
    }
    finally
    {
      closeProcess();
    }
    return commandStatus;
  }

  /**
   * Runs a command as a separate process
   * 
   * @param cmdArray
   *          the command to run
   * @param workDir
   *          the working directory to run the command in (null for plugin
   *          working-directory)
   * @param parseHandler
   *          the handler to handle parsing of the incoming XML
   * 
   * @return The status of the operation
   */
  public synchronized int execWithAsyncParsing(String[] cmdArray,
      String workDir, MivaRexHandler parseHandler)
  {
    File workDirFile;
    int retValue = 0;

    this.parseHandler = parseHandler;

    cmdArray = addSecurityArgsToCommand(cmdArray);

    responseText = new StringBuffer();
    errorText = new StringBuffer();

    printToLogFile(joinStringArray(cmdArray));

    try
    {
      workDirFile = workDir == null ? null : new File(workDir);
      runProcess = runRuntime.exec(cmdArray, null, workDirFile);

      // Get the streams
      input = new BufferedInputStream(runProcess.getInputStream());
      output = new BufferedOutputStream(runProcess.getOutputStream());
      error = new BufferedInputStream(runProcess.getErrorStream());

      // Create SAX parser without external entity resolution
      SAXParserFactory parserFactory = SAXParserFactory.newInstance();
      parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      SAXParser parser = parserFactory.newSAXParser();

      InputStreamReaderThread errorThread = new InputStreamReaderThread(this, error, errorText);
      errorThread.start();

      // The mark limit of 5 only needs to cover the single byte read to test for empty output. The
      // reset then hands that byte back, so the parser still sees the whole document.
      input.mark(5);
      if (input.read() != -1)
      {
        input.reset();

        // The parse reads standard output directly while the process is still running, so no
        // standard output reader thread is started here, only the error reader.
        parser.parse(new InputSource(input), parseHandler);
      }

      runProcess.waitFor();
      retValue = runProcess.exitValue();
      errorThread.join();

      if (retValue != ERR_SUCCESS)
      {
        // Only authentication and connection failures show a message in this method. Other
        // non-zero exits stay silent.
        String errorMessageText = errorText.toString();
        if (!SecurityUtils.isUserAuthenticated(errorMessageText))
        {
          commandStatus = retValue = ERR_NOT_AUTHENTICATED;
          MessageHandler.showErrorMessage(errorMessageText);
        }
        else
        {
          if (parseHandler != null && parseHandler.getMessageData() != null)
          {
            errorMessageText = errorMessageText + parseHandler.getMessageData();
          }
          if (errorMessageText.length() > 0)
          {
            if (errorMessageText.indexOf(SERVER_CONNECTION_FAILED) != -1)
            {
              commandStatus = retValue = ERR_CONNECTING_SERVER;
              MessageHandler.showErrorMessage(errorMessageText);
            }
          }
        }
      }
    }
    catch (SAXException e)
    {
    }
    catch (IOException e)
    {
      e.printStackTrace();
      retValue = ERR_PROCESS_RUN;
    }
    catch (Exception e)
    {
      e.printStackTrace();
      retValue = ERR_PROCESS_NON_SPECIFIC;
    }
    finally
    {
      closeProcess();
    }
    return retValue;
  }

  /**
   * Runs a command that MIGHT take some time and might send back progress
   * information as a separate process
   * 
   * @param cmdArray
   *          the command to run
   * @param parseHandler
   *          the handler to handle parsing of the incoming XML and keeping
   *          track of progress
   * 
   * @return The status of the operation
   */
  public synchronized int execWithProgress(String[] cmdArray,
      MivaRexHandler parseHandler)
  {
    int retValue = 0;
    this.parseHandler = parseHandler;

    try
    {
      boolean needToExecute = true;
      
	  while( needToExecute )
	  {
		runProcess = runRuntime.exec(cmdArray);

		// Get the streams
		input = new BufferedInputStream(runProcess.getInputStream());
		output = new BufferedOutputStream(runProcess.getOutputStream());
		error = new BufferedInputStream(runProcess.getErrorStream());

		// Clearing the flag at once means the loop body runs a single time.
		needToExecute = false;

        // Use this class's loader for the XML reader lookup
        Thread.currentThread().setContextClassLoader(RunProcess.class.getClassLoader());
        
        // Create XML reader without external entity resolution
        XMLReader parser = XMLReaderFactory.createXMLReader();
        parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
        parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

        parser.setContentHandler(parseHandler);
        parser.setErrorHandler(parseHandler);
        StringBuffer errorString = new StringBuffer();
        // This thread reads the error field of this instance, so that field must already be
        // assigned before start() is called.
        ErrorReaderThread errorThread = new ErrorReaderThread(this, errorString);
        errorThread.start();

        // Empty output skips parsing altogether, because a SAX parse of zero bytes fails. The
        // reset puts back the probed byte before parsing.
        input.mark(5);
        if (input.read() != -1)
        {
          input.reset();

          parser.parse(new InputSource(input));
        }

        runProcess.waitFor();
        retValue = runProcess.exitValue();
        errorThread.join();

        if (retValue != ERR_SUCCESS)
        {
          String errorMessageText = errorString.toString();
          if (!SecurityUtils.isUserAuthenticated(errorMessageText))
          {
            commandStatus = retValue = ERR_NOT_AUTHENTICATED;
            MessageHandler.showErrorMessage(errorMessageText);
          }
          else
          {
            if (parseHandler != null && parseHandler.getMessageData() != null)
            {
              errorMessageText = errorMessageText + parseHandler.getMessageData();
            }
            if (errorMessageText.length() > 0)
            {
              if (errorMessageText.indexOf(SERVER_CONNECTION_FAILED) != -1)
              {
                commandStatus = retValue = ERR_CONNECTING_SERVER;
                MessageHandler.showErrorMessage(errorMessageText);
              }
            }
          }
        }

        // The streams are closed here; closeProcess() in the finally block closes them when an
        // exception skips these lines.
        runProcess = null;
        input.close();
        output.close();
        error.close();
      }

    }
    catch (SAXException e)
    {
    }
    catch (IOException e)
    {
      retValue = ERR_PROCESS_RUN;
    }
    catch (Exception e)
    {
      retValue = ERR_PROCESS_NON_SPECIFIC;
    }
    finally
    {
      closeProcess();
    }
    return retValue;
  }

  /**
   * Method isCommandComplete.
   * 
   * @return boolean
   */
  public boolean isCommandComplete()
  {
    boolean status = true;
    // With no process, which is also the case after closeProcess(), the command counts as
    // complete.
    if (runProcess == null)
    {
      return status;
    }

    try
    {
      // exitValue() throws while the process is still running, and that is what marks the command
      // as incomplete.
      runProcess.exitValue();
    }
    catch (Exception e)
    {
      status = false;
    }

    return status;
  }

  /**
   * Call this if you want to interrupt the parsing of an xml stream, it will
   * attempt to cleanly kill the process
   * 
   * @return the status of the operation
   */
  public int destroyProcess()
  {

    try
    {
      // This relies on a process and reader threads from an earlier exec. If any of them is null,
      // the resulting exception is caught. Every path returns ERR_PROCESS_WAIT_TERMINATED.
      runProcess.destroy();
      runProcess.waitFor();
      inputThread.join();
      errorThread.join();
    }
    catch (InterruptedException e)
    {
      return ERR_PROCESS_WAIT_TERMINATED;
    }
    catch (Exception e)
    {
      return ERR_PROCESS_WAIT_TERMINATED;
    }
    finally
    {
      closeProcess();
    }
    return ERR_PROCESS_WAIT_TERMINATED;
  }

  /**
   * Cleanup this instance.
   */
  protected void closeProcess()
  {
    // Every field is nulled after closing, so the stream getters return null afterwards. Close
    // errors are ignored so that the remaining streams are still closed.
    this.runProcess = null;
    if (this.input != null)
    {
      try
      {
        this.input.close();
      }
      catch (IOException e)
      {
      }
      this.input = null;
    }

    if (this.output != null)
    {
      try
      {
        this.output.close();
      }
      catch (IOException e)
      {
      }
      this.output = null;
    }
    if (this.error != null)
    {
      try
      {
        this.error.close();
      }
      catch (IOException e)
      {
      }
      this.error = null;
    }
  }

  /**
   * Call this if you want to interrupt the parsing of an xml stream, it will
   * attempt to cleanly kill the process
   * 
   * @return the status of the operation
   */
  protected int interruptParsing()
  {
    // The handler is interrupted before the process is destroyed, so it stops acting on input
    // before the stream closes. An earlier exec must have set parseHandler.
    this.parseHandler.interrupt();
    return destroyProcess();
  }

  /**
   * Call this if you want to interrupt the parsing of an xml stream, it will
   * attempt to cleanly kill the process
   * 
   * @param taskID
   *          the task to kill
   * 
   * @return the status of the operation
   */
  public int interruptParsing(String taskID)
  {
    this.parseHandler.interrupt();
    // A task is killed only when a non-empty ID is given.
    if (taskID != null && !taskID.equals(""))
    {
      TaskProcess taskProcess = new TaskProcess();
      taskProcess.killTask(taskID);
    }
    return destroyProcess();
  }

  /**
   * Tool method to show the java.lang.Runtime.exec() command arguments in a
   * more readable manner
   * 
   * @param cArray
   *          arguments array to be converted to string
   * @return converted string
   */
  protected String joinStringArray(String[] cArray)
  {
    // the session security token is masked so it is not written out
    String securityToken = sessionToken == null ? null : sessionToken.getSecurityToken();
    StringBuffer buffer = new StringBuffer();
    for (int i = 0; i < cArray.length; i++)
    {
      buffer.append("'");
      // Only an argument exactly equal to the token is masked. For example
      // {"mivarex","stat","-A",tok} is logged as 'mivarex' 'stat' '-A' '********'. An empty or
      // null token masks nothing.
      if (securityToken != null && securityToken.length() > 0 && securityToken.equals(cArray[i]))
      {
        buffer.append("********");
      }
      else
      {
        buffer.append(cArray[i]);
      }
      buffer.append("' ");
    }
    // trim removes the trailing space left after the last quoted argument.
    return buffer.toString().trim();
  }

  /**
   * Gets the current MivaRex executable
   * 
   * @return the current MivaRex executable
   * @see {@link #setMivaRexExecutable}
   */
  public static String getMivaRexExecutable()
  {
    return mivarexExecutable;
  }

  /**
   * Sets the MivaRex executable
   * 
   * @param executable
   *          The MivaRex executable
   * @see {@link #getMivaRexExecutable}
   */
  public static void setMivaRexExecutable(String executable)
  {
    // A null or blank value falls back to the platform default. Other values are trimmed, and
    // commands must then use that trimmed string to get security arguments.
    if (executable == null || executable.trim().length() == 0)
    {
      mivarexExecutable = getDefaultMivaRexExecutable();
    }
    else
    {
      mivarexExecutable = executable.trim();
    }
  }

  /**
   * Gets the default MivaRex executable
   * 
   * @return the default MivaRex executable
   * @see {@link #getDefaultDiffExecutable}
   * @see {@link #setDiffExecutable}
   */
  public static String getDefaultMivaRexExecutable()
  {
    String executable = MIVAREX_EXECUTABLE_UNIX;

    if (Constants.IS_WINDOWS_OS)
    {
      executable = MIVAREX_EXECUTABLE_WINDOWS;
    }
    return executable;
  }

  /**
   * Checks an MivaRex executable
   * 
   * @param executable
   *          The full path and executable to check (ie.
   *          /usr/mivarex/bin/mivarex)
   * @return ERR_SUCCESS if it's a valid MivaRex executable, ERR_FAILURE if it
   *         is not, or negative value from exec method.
   */
  public static int checkMivaRexExecutable(String executable)
  {
    RunProcess process = new RunProcess();
    String[] commandArray = new String[]
    {executable};
    // Silent mode suppresses the error dialog. The new instance has no session token, so the
    // one-element array is left unchanged and cmdArray[1] is never read.
    int status = process.exec(commandArray, null, true);

    if (status == ERR_SUCCESS)
    {
      String response = process.getResponseText().toString();
      // A zero exit alone is not enough; the output must also begin with "MivaRex".
      if (!response.startsWith("MivaRex"))
      {
        status = ERR_FAILURE;
      }
    }
    return status;
  }

  /**
   * Gets the current MivaRex diff tool executable
   * 
   * @return the current MivaRex diff tool executable
   * @see {@link #setDiffExecutable}
   */
  public static String getDiffExecutable()
  {
    return diffExecutable;
  }

  /**
   * Sets the MivaRex diff tool executable
   * 
   * @param executable
   *          The MivaRex diff tool executable
   * @see {@link #getDiffExecutable}
   */
  public static void setDiffExecutable(String executable)
  {
    // A null or blank value falls back to the platform default, and other values are trimmed.
    if (executable == null || executable.trim().length() == 0)
    {
      diffExecutable = getDefaultDiffExecutable();
    }
    else
    {
      diffExecutable = executable.trim();
    }
  }

  /**
   * Gets the default MivaRex diff tool executable
   * 
   * @return the default MivaRex diff tool executable
   * @see {@link #getDiffExecutable}
   * @see {@link #setDiffExecutable}
   */
  public static String getDefaultDiffExecutable()
  {
    String executable = MIVAREX_DIFF_EXECUTABLE_UNIX;

    if (Constants.IS_WINDOWS_OS)
    {
      executable = MIVAREX_DIFF_EXECUTABLE_WINDOWS;
    }
    return executable;
  }

  /**
   * @param sessionToken
   *          The sessionToken to set.
   */
  public void setSessionToken(SessionToken sessionToken)
  {
    this.sessionToken = sessionToken;
  }

  /**
   * Add the -H (server name) and -A (auth token) arguments to the command
   * 
   * @param cmdArray
   *          command without -H and -A arguments
   * @return the command array with -H and -A arguments
   */
  public String[] addSecurityArgsToCommand(String[] cmdArray)
  {
    // if this command is not run against the MivaRex server there is no need
    // to modify the command
    if (!cmdArray[0].equals(RunProcess.mivarexExecutable))
    {
      return cmdArray;
    }

    // With a token set, the result is executable, subcommand, -H server, -A token, then the
    // remaining arguments. For example {"mivarex","stat","-a"} becomes
    // {"mivarex","stat","-H",server,"-A",token,"-a"}. This path reads cmdArray[1], so such a
    // command needs at least two elements.
    if (sessionToken != null)
    {
      List cmdVector = new ArrayList();
      cmdVector.add(cmdArray[0]);
      cmdVector.add(cmdArray[1]);
      cmdVector.add("-H");
      cmdVector.add(sessionToken.getServer());
      if (!sessionToken.getSecurityToken().equals(""))
      {
        cmdVector.add("-A");
        cmdVector.add(sessionToken.getSecurityToken());
      }
      else if (cmdArray[1].equals("login"))
      {
        cmdVector.add("-A");
      }
      // Add rest of command arguments to new array
      for (int i = 2; i < cmdArray.length; i++)
      {
        cmdVector.add(cmdArray[i]);
      }
      // The typed empty array makes toArray return a String[] that the cast accepts.
      cmdArray = (String[])cmdVector.toArray(new String[]
      {});
    }
    return cmdArray;
  }

  /**
   * Gets the path of the ACAPI log file
   * 
   * @return the log file path
   * @see {@link #setLogFilePath}
   */
  public static String getLogFilePath()
  {
    return logFilePath;
  }

  /**
   * Sets the path of the ACAPI log file
   * 
   * @param filePath
   *          The log file path
   * @see {@link #getLogFilePath}
   */
  public static void setLogFilePath(String filePath)
  {
    logFilePath = filePath;
  }

  protected static class InputStreamReaderThread extends Thread
  {
    private BufferedInputStream is;

    private StringBuffer text;

    private final RunProcess process;

    /**
     * A thread that continually monitors a stream and stores the results in a
     * buffer, used to monitor the standard and error output streams of the
     * process being run
     * 
     * @param process
     *          The owning RunProcess
     * @param is
     *          The input stream to monitor
     * @param text
     *          The string buffer to place the results into
     */
    public InputStreamReaderThread(RunProcess process, BufferedInputStream is,
        StringBuffer text)
    {
      this.process = process;
      this.is = is;
      this.text = text;
    }

    public void run()
    {
      String inputLine;
      try
      {
        LineNumberReader lineReader = new LineNumberReader(
            new InputStreamReader(is));
        // readLine drops every line terminator and a single '\n' is appended instead, so "a\r\nb"
        // is stored as "a\nb\n". Any exception ends the read silently, keeping the lines already
        // appended.
        while ((inputLine = lineReader.readLine()) != null)
        {
          text.append(StringUtilities.replaceInvalidCharacters(inputLine))
              .append('\n');
        }
      }
      catch (Exception e)
      {
      }
    }
  }

  protected static class InputReaderThread extends Thread
  {
    private StringBuffer text;

    private final RunProcess process;

    /**
     * A thread that continually reads the input stream of the owning process
     * and stores the results in a buffer
     * 
     * @param process
     *          The owning RunProcess whose input stream is read
     * @param text
     *          The string buffer to place the results into
     */
    public InputReaderThread(RunProcess process, StringBuffer text)
    {
      this.process = process;
      this.text = text;
    }

    public void run()
    {
      byte[] buffer = new byte[Constants.READ_BUFFER_SIZE];

      try
      {
        int bytesRead;
        // The thread reads the input field of the owning instance at run time, so that field must
        // be set before start(). A read returning 0 or -1 ends the loop.
        while ((bytesRead = this.process.input.read(buffer)) > 0)
        {
          String sub = new String(buffer, 0, bytesRead);
          // Carriage returns and tabs become spaces, so a chunk "a\r\n\tb" is stored as "a \n b".
          sub = sub.replace('\r', ' ');
          sub = sub.replace('\t', ' ');
          this.text.append(sub);
        }
      }
      catch (IOException e)
      {
      }
    }
  }

  protected static class ErrorReaderThread extends Thread
  {
    private StringBuffer errorText;

    private final RunProcess process;

    /**
     * A thread that continually reads the error stream of the owning process
     * and stores the results in a buffer
     * 
     * @param process
     *          The owning RunProcess whose error stream is read
     * @param errorText
     *          The string buffer to place the results into
     */
    public ErrorReaderThread(RunProcess process, StringBuffer errorText)
    {
      this.process = process;
      this.errorText = errorText;
    }

    public void run()
    {
      byte[] buffer = new byte[Constants.READ_BUFFER_SIZE];

      try
      {
        int bytesRead;
        // The same rules as the standard output reader apply here. The error field must be set
        // before start(), and carriage returns and tabs become spaces.
        while ((bytesRead = this.process.error.read(buffer)) > 0)
        {
          String sub = new String(buffer, 0, bytesRead);
          sub = sub.replace('\r', ' ');
          sub = sub.replace('\t', ' ');
          this.errorText.append(sub);
        }
      }
      catch (IOException e)
      {
      }
    }
  }
}
