/*
 * Callbacks for reporting a running process's status. LogProcessThread.run calls
 * initializeListener before the external command starts and notifyProcessComplete after the
 * command exits.
 */
package com.mivarex.common.process.thread;

import java.io.File;

public interface ProcessStatusListener {
	
	public void initializeListener();
	
	/**
	 * LogProcessThread passes true only when the command's return value equals ERR_SUCCESS.
	 */
	public void notifyProcessComplete(boolean success);
	
	public void notifyParsingComplete(String parsedName, File parsedFile);
	
	public void notifyErrorMessage(String errorMessage);
	
	public void notifyProcessId(String processId);
	
	public void notifyPhaseChange(String operationName);
	
	public void notifyProcessMaxSize(double maxSize);
	
	public void notifyProgressUpdate(double loadSize);

  public void notifyElementProcessed(String element);

}
