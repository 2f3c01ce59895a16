package com.mivarex.common.process.thread;

import com.mivarex.common.parsers.LogParser;

/**
 * Runs an update command on its own thread and keeps the exit code, the parsed log and whether any
 * element tag was seen.
 */
public class LogProcessThread extends ProcessThread {

  private String[] cmds;
  private String workingDir;

  private String processTitle = "";
  private String operationName = "";

  private int retValue = ERR_FAILURE;

  private String logString;

  private boolean elementsChanged = false;

  /**
   * Return a LogProcessThread to do process an update.
   * 
   * @param workspace
   * @param workspaceDir
   * @param listener
   *          listener for process status
   * @throws IllegalArgumentException if listener is null
   */
  public static LogProcessThread getUpdateProcessThread(String workspace, String workspaceDir, ProcessStatusListener listener) {

    // Same as the preview command minus "-i"; the workspace directory is both the last argument
    // and the process working directory.
    String[] cmds = {mivarexExecutable, "update", "-fx", "-Z", "-G", "-L", workspaceDir};
    if (listener == null)
      throw new IllegalArgumentException("ProcessStatusListener is null");

    LogProcessThread updateProcessThread = new LogProcessThread(cmds, workspaceDir, listener);
    updateProcessThread.processTitle = workspace;
    updateProcessThread.operationName = "Update";

    return updateProcessThread;
  }

  /**
   * Return a LogProcessThread to do process an update preview.
   * 
   * @param workspace
   * @param workspaceDir
   * @param listener
   *          listener for process status
   * @throws IllegalArgumentException if listener is null
   */
  public static LogProcessThread getUpdatePreviewProcessThread(String workspace, String workspaceDir, ProcessStatusListener listener) {

    String[] cmds = {mivarexExecutable, "update", "-fx", "-i", "-Z", "-G", "-L", workspaceDir};
    if (listener == null)
      throw new IllegalArgumentException("ProcessStatusListener is null");

    LogProcessThread updateProcessThread = new LogProcessThread(cmds, workspaceDir, listener);
    updateProcessThread.processTitle = workspace;
    updateProcessThread.operationName = "Update Preview";

    return updateProcessThread;
  }

  /**
   * Reachable only through the factories, which reject a null listener; setProgressListener can
   * still clear it later, hence the null checks in run.
   */
  private LogProcessThread(String[] cmds, String workingDir, ProcessStatusListener listener) {

    super();

    this.cmds = cmds;
    this.workingDir = workingDir;
    this.progressListener = listener;

    this.thread.setPriority(Thread.MAX_PRIORITY);

  }

  @Override
  public void run() {

    LogParser logParser = new LogParser(operationName, progressListener, false);

    if (progressListener != null) {
      progressListener.initializeListener();
    }
    // Blocks until the process exits; retValue stays ERR_FAILURE until then.
    retValue = execWithAsyncParsing(cmds, workingDir, logParser);
    elementsChanged = logParser.isElementTagFound();
    // Stored before notifyProcessComplete, so a listener can call getLogString from that callback.
    logString = logParser.getLogBuffer();

    if (progressListener != null) {
      // Success means exit code zero and nothing else.
      progressListener.notifyProcessComplete(retValue == ERR_SUCCESS);
    }
  }

  @Override
  public String getTitle() {
    return processTitle;
  }

  public int getReturnValue() {
    return retValue;
  }

  public String getLogString() {
    return logString;
  }

  public boolean elementsChanged() {
    return elementsChanged;
  }
}
