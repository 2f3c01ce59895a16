package com.mivarex.common.utils;

import com.mivarex.common.Constants;

/**
 * Static helpers for the text that passes between the library and the processes it runs.
 */
public class StringUtilities {

	/**
	 * Replaces each character that XML 1.0 does not allow with '?'. Null gives null.
	 */
	public static String replaceInvalidCharacters(String text) {
		if (text == null) {
			return null;
		}
		StringBuffer buffer = new StringBuffer(text.length());
		for (int i = 0; i < text.length(); i++) {
			char character = text.charAt(i);
			if (Character.isHighSurrogate(character) && i + 1 < text.length() && Character.isLowSurrogate(text.charAt(i + 1))) {
				buffer.append(character).append(text.charAt(++i));
			}
			else if (character == '\t' || character == '\n' || character == '\r'
					|| (character >= 0x20 && character <= 0xD7FF) || (character >= 0xE000 && character <= 0xFFFD)) {
				buffer.append(character);
			}
			else {
				buffer.append('?');
			}
		}
		return buffer.toString();
	}

	/**
	 * Returns the first length bytes of buffer as a string in the default charset.
	 */
	public static String getString(byte[] buffer, int length) {
		return new String(buffer, 0, length);
	}

	/**
	 * Replaces every occurrence of find, taken literally, with replacement.
	 */
	public static String replaceAll(String text, String find, String replacement) {
		if (text == null || find == null || find.length() == 0) {
			return text;
		}
		StringBuffer buffer = new StringBuffer();
		int start = 0;
		int index;
		while ((index = text.indexOf(find, start)) != -1) {
			buffer.append(text.substring(start, index)).append(replacement);
			start = index + find.length();
		}
		buffer.append(text.substring(start));
		return buffer.toString();
	}

	/**
	 * Escapes the characters of Constants.QUOTED_ARRAY, ampersand first.
	 */
	public static String toXMLString(String text) {
		for (int i = 0; i < Constants.NUM_QUOTED_CHARACTERS; i++) {
			text = replaceAll(text, Constants.QUOTED_ARRAY[i][Constants.SINGLE_CHARACTER_INDEX],
					Constants.QUOTED_ARRAY[i][Constants.QUOTED_CHARACTER_INDEX]);
		}
		return text;
	}

	/**
	 * The reverse of toXMLString, ampersand last.
	 */
	public static String toStandardString(String text) {
		for (int i = Constants.NUM_QUOTED_CHARACTERS - 1; i >= 0; i--) {
			text = replaceAll(text, Constants.QUOTED_ARRAY[i][Constants.QUOTED_CHARACTER_INDEX],
					Constants.QUOTED_ARRAY[i][Constants.SINGLE_CHARACTER_INDEX]);
		}
		return text;
	}

	/**
	 * Escapes the text as toXMLString does, then marks spaces and new lines for HTML.
	 */
	public static String convertToHTML(String text) {
		text = toXMLString(text);
		text = replaceAll(text, Constants.SPACE_STRING, Constants.QUOTED_SPACE);
		return replaceAll(text, Constants.NEW_LINE_STRING, Constants.QUOTED_NEW_LINE);
	}
}
