package com.mivarex.common.process.thread;

import com.mivarex.common.process.RunProcess;

public abstract class ProcessThread extends RunProcess implements Runnable {

	/**
	 * A thread so that we can create a long running operation.
	 */
	protected Thread thread = null;
	
	/**
	 * A listener so that we can display progress.
	 */
	protected ProcessStatusListener progressListener = null;
	
	/**
	 * The thread wraps this instance but is not started here; callers start it through
	 * getThread(), and run() then executes on that thread.
	 */
	public ProcessThread() {
		thread = new Thread(this);
	}
	
	/**
	 * @return Returns the progressListener.
	 */
	public ProcessStatusListener getProgressListener() {
		return progressListener;
	}

	/**
	 * @param progressListener The progressListener to set.
	 */
	public void setProgressListener(ProcessStatusListener progressListener) {
		this.progressListener = progressListener;
	}

	abstract public String getTitle();	
	
	/**
	 * @return Returns the thread.
	 */
	public Thread getThread() {
		return thread;
	}

}
