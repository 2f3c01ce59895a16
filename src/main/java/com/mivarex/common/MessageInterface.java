/*
 * Contract for clearing and showing a console, showing success and error messages, and asking the
 * user for an issue number, a comment or a yes/no answer.
 */
package com.mivarex.common;

import java.util.List;

public interface MessageInterface {

	void clearMessageConsole();

	void showMessageConsole();

	void displaySuccessMessage(String message);

	void displayErrorMessage(String message);

	String promptForIssueNumber(String message);

	String promptForIssueNumber(List columnData, List tableData, String contextInfo);

	String promptForComment(String title, String message);

	void dispatchDisplayEvents();

	boolean showYesNoDialog(String message, String title, String messageType);

}
