/*
 * Routes user-facing messages and prompts through one MessageInterface held in a static field; the
 * static helpers all delegate to it, so swapping that field changes output for every caller. The
 * default instance prints success text to standard output and errors to standard error, does
 * nothing for console calls, and answers every prompt with null or false.
 */
package com.mivarex.common;

import com.mivarex.common.utils.StringUtilities;

import java.util.List;

public class MessageHandler implements MessageInterface {

	/**
	 * Shared by all static helpers; set at class load to a plain MessageHandler.
	 */
	protected static MessageInterface messageHandler = new MessageHandler();

	public MessageHandler() {
	}

	public void clearMessageConsole() {
	}

	public void showMessageConsole() {
	}

	public void displaySuccessMessage(String message) {
		System.out.println(message);
	}

	public void displayErrorMessage(String message) {
		System.err.println(message);
	}

	public String promptForIssueNumber(String message) {
		// The default handler cannot ask anything, so callers get null for every prompt here and
		// below.
		return null;
	}

	public String promptForIssueNumber(List columnData, List tableData, String contextInfo) {
		return null;
	}

	public String promptForComment(String title, String message) {
		return null;
	}

	public void dispatchDisplayEvents() {
	}

	public boolean showYesNoDialog(String message, String title, String messageType) {
		// Yes/no questions are always answered no by the default handler.
		return false;
	}

	public static final void setMessageHandler(MessageInterface mHandler) {
		// A null argument keeps the current handler, so this method never leaves the field null.
		messageHandler = (mHandler == null ? messageHandler : mHandler);
	}

	public static final void clearConsole() {
		messageHandler.clearMessageConsole();
	}

	public static final void showConsole() {
		messageHandler.showMessageConsole();
	}

	public static final void showSuccessMessage(String message) {
		//Check for replacement of invalid characters.
		message = StringUtilities.replaceInvalidCharacters(message);
		// Only the single-message helpers run replaceInvalidCharacters first; the table prompt,
		// comment and yes/no helpers pass their text unchanged.
		messageHandler.displaySuccessMessage(message);
	}

	public static final void showErrorMessage(String message) {
		//Check for replacement of invalid characters.
		message = StringUtilities.replaceInvalidCharacters(message);
		messageHandler.displayErrorMessage(message);
	}

	public static final String getIssueNumber(String message) {
		//Check for replacement of invalid characters.
		message = StringUtilities.replaceInvalidCharacters(message);
		return (messageHandler.promptForIssueNumber(message));
	}

	public static final String getIssueNumber(List columnData, List tableData, String contextInfo) {
		return (messageHandler.promptForIssueNumber(columnData, tableData, contextInfo));
	}

	public static final String getComment(String title) {
		// The prompt text is fixed; only the title comes from the caller.
		return (messageHandler.promptForComment(title, "Enter the comment for the transaction:"));
	}

	public static final void processDisplayEvents() {
		messageHandler.dispatchDisplayEvents();
	}

	public static final boolean showUserYesNoDialog(String message, String title, String messageType) {
		return (messageHandler.showYesNoDialog(message, title, messageType));
	}

}
