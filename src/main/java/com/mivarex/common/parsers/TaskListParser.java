/*
 * Turns a SAX stream of task records into a list of seven-string lists and, for one chosen task
 * ID, captures that task's progress counters. startElement resets the per-task fields and clears
 * the text buffer, characters appends text to that buffer, and endElement copies the buffer into
 * the field named by the closing tag, adding the finished record to taskList when the task tag
 * closes. A progress_counter is compared with the taskID recorded so far, so it only counts when
 * it follows the task_id tag in the same task.
 */
package com.mivarex.common.parsers;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class TaskListParser extends MivaRexHandler
  {
    public TaskListParser()
    {

    }

    /**
     * With a task ID given, progress_counter elements of that task are recorded; the no-argument
     * constructor leaves parseTaskID null, so none are.
     */
    public TaskListParser (String parseTaskID)
      {
        this.parseTaskID = parseTaskID;
      }

	public void startElement (String uri, String localName, String name, Attributes attrs) throws SAXException
	  {
		super.startElement (uri, localName, name, attrs);

		if (attrs != null)
		  {
			if (name.equalsIgnoreCase ("task"))
			  {
                // The per-task fields are reset here so a task missing some child tag stores ""
                // rather than the previous task's value, and so onReplica is non-null for the
                // progress check below.
                task = new ArrayList(7);
                this.taskID = "";
                this.taskName = "";
                this.user = "";
                this.host = "";
                this.status = "";
                this.startTime = "";
                this.secondsOnServer = "";
                this.onReplica = "";
              }
            else
              if ((name.equals("progress_counter")) && (parseTaskID != null) && (parseTaskID.equals(this.taskID)) && (!this.onReplica.equals("true")))
                {
                  // Counter "0" feeds the task totals and "1" the phase totals; any other counter
                  // value only updates taskProgressName.
                  String counter = attrs.getValue("counter");

                  if (counter.equals("0"))
                    {
                      this.taskProgressValue = attrs.getValue("count");
                      this.taskProgressMaximum = attrs.getValue("max_count");
                    }
                  else
                    if (counter.equals("1"))
                      {
                        this.phaseProgressValue = attrs.getValue("count");
                        this.phaseProgressMaximum = attrs.getValue("max_count");
                      }
                  this.taskProgressName = this.taskName;
                }
            else
                this.value = "";
		   }
    }

  /**
   * The text buffer holds the characters that arrived since the last start tag, so closing each
   * leaf tag copies just its own text.
   */
  public void endElement (String uri, String localName, String name) throws SAXException
    {
      if (name.equalsIgnoreCase ("task_id"))
        this.taskID = this.value;
      else
        if (name.equalsIgnoreCase ("task_name"))
          this.taskName = this.value;
        else
          if (name.equalsIgnoreCase ("user"))
            this.user = this.value;
          else
            if (name.equalsIgnoreCase ("host"))
              this.host = this.value;
            else
              if (name.equalsIgnoreCase ("status"))
                this.status = this.value;
              else
                if (name.equalsIgnoreCase ("starttime"))
                  this.startTime = this.value;
                else
                  if (name.equalsIgnoreCase ("seconds_on_server"))
                    this.secondsOnServer = this.value;
                  else
                    if (name.equalsIgnoreCase ("on_replica"))
                      this.onReplica = this.value;
                    else
                      if (name.equalsIgnoreCase ("task"))
                        {
                          // onReplica is left out, so each stored record has seven entries: ID,
                          // name, user, host, status, start time and seconds on server.
                          task.add(this.taskID);
                          task.add(this.taskName);
                          task.add(this.user);
                          task.add(this.host);
                          task.add(this.status);
                          task.add(this.startTime);
                          task.add(this.secondsOnServer);
                          this.taskList.add(task);
                        }
    }

  public void characters (char[] ch, int start, int length) throws SAXException
    {
      super.characters(ch, start, length);
      this.value = this.value + new String(ch, start, length);
    }

  public List getTaskList()
    {
      return taskList;
    }

  /**
   * Returns null while both maxima are still "0"; otherwise counter 0 with count "3" and max_count
   * "10" gives ["3", "10", "0", "0", task name].
   */
  public List getTaskProgress()
    {
      if ((this.taskProgressMaximum.equals("0")) && (this.phaseProgressMaximum.equals("0")) )
        return null;

      List taskProgress = new ArrayList(5);
      taskProgress.add(0, this.taskProgressValue);
      taskProgress.add(1, this.taskProgressMaximum);
      taskProgress.add(2, this.phaseProgressValue);
      taskProgress.add(3, this.phaseProgressMaximum);
      taskProgress.add(4, this.taskProgressName);
      return taskProgress;
    }

	private List taskList = new ArrayList();
    private List task;
    private String taskID;
    private String taskName;
    private String onReplica;
    private String user;
    private String host;
    private String status;
    private String startTime;
    private String secondsOnServer;
    private String taskProgressName = "";
    private String taskProgressValue = "0";
    private String taskProgressMaximum = "0";
    private String phaseProgressValue = "0";
    private String phaseProgressMaximum = "0";

	private String value;
    private String parseTaskID;
  }
