package com.mivarex.common.parsers;

import com.mivarex.common.utils.StringUtilities;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Parses the XML output of the DiffProcess class and produces
 * first and second HTML content streams for use
 * in a graphical HTML browser.
 *
 */
public class DiffHTMLParser extends MivaRexHandler {
    /**
     * The first file's String Factory
     */
    private StringFactory firstStringFactory;

    /**
     * The second file's String Factory
     */
    private StringFactory secondStringFactory;

    /**
     * First HTML content field.
     */
    private StringBuffer firstHTMLContent;

    /**
     * Second HTML content field.
     */
    private StringBuffer secondHTMLContent;

    /**
     * First HTML content line count.
     */
    private int firstHTMLContentLineCount;

    /**
     * Second HTML content line count.
     */
    private int secondHTMLContentLineCount;

    /**
     * The number of lines within the first changed paragraph.
     */
    private int firstChangedParagraphSize;

    /**
     * The number of lines within the second changed paragraph.
     */
    private int secondChangedParagraphSize;

    /**
     * Represents the type of modification.
     */
    private String type;

    /**
     * Represents the changed line state.
     */
    private final static int CHANGED_STATE = 1;

    /**
     * Represents the created line state.
     */
    private final static int CREATED_STATE = 2;

    /**
     * Represents the deleted line state.
     */
    private final static int DELETED_STATE = 3;

    /**
     * Represents the no changes line state.
     */
    private final static int NO_CHANGES_STATE = 4;

    /**
     * Represents the changed line state color.
     */
    private final static String CHANGED_STATE_COLOR = "#B3CAED";

    /**
     * Represents the created line state color.
     */
    private final static String CREATED_STATE_COLOR = "#B3EDCA";

    /**
     * Represents the deleted line state color.
     */
    private final static String DELETED_STATE_COLOR = "#FFB098";

    /**
     * Represents the no changes line state color.
     */
    private final static String NO_CHANGES_STATE_COLOR = "#FFFFFF";

    /**
     * Represents the line number background color.
     */
    private final static String LINE_NUMBER_BACKGROUND_COLOR = "#FFFFE6";

    /**
     * Constructor
     *
     * @param firstFileName the name of the first file
     * @param secondFileName the name of the second file
     * @throws IOException if either file cannot be read
     */
    public DiffHTMLParser(String firstFileName, String secondFileName) throws IOException {
        firstStringFactory = new StringFactory(firstFileName);
        secondStringFactory = new StringFactory(secondFileName);
    }

    public void startDocument() throws SAXException {
        super.startDocument();

        // Resets both buffers and counts, so content always starts from the first line of each
        // file.
        firstHTMLContent = new StringBuffer("<html><table cellspacing=\"0\" cellpadding=\"0\">");
        secondHTMLContent = new StringBuffer("<html><table cellspacing=\"0\" cellpadding=\"0\">");

        firstHTMLContentLineCount = 0;
        secondHTMLContentLineCount = 0;
    }

    public void endDocument() throws SAXException {
        super.endDocument();
        // add the rest of the unchanged text in the current paragraph
        addUnchangedParagraph(firstHTMLContent,
                              firstStringFactory.getLineCount(),
                              firstStringFactory);

        addUnchangedParagraph(secondHTMLContent,
                              secondStringFactory.getLineCount(),
                              secondStringFactory);

        // close HTML tag
        firstHTMLContent.append("</table></html>");
        secondHTMLContent.append("</table></html>");

        // release the file contents and request garbage collection
        firstStringFactory = null;
        secondStringFactory = null;
        System.gc();
    }

    public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, name, attributes);

        // parse modification tag that encapsulates information about the changes
        if(name.equals("modification")) {
            // The type attribute must arrive before the file1 or file2 tags it governs. file1 is
            // acted on only for change and delete, and file2 only for change and add.
            type = attributes.getValue("type");
        }
        // the tag for the first file content description
        else if(name.equals("file1")) {
            if(type.equals("change"))
                firstChangedParagraphSize =
                    processDiffChangeTag(attributes,
                                         firstHTMLContent,
                                         firstStringFactory);
            else if(type.equals("delete"))
                processDiffDeleteTag(attributes);
        }
        // the tag for the second file content description
        else if(name.equals("file2")) {
            if(type.equals("change"))
                secondChangedParagraphSize =
                    processDiffChangeTag(attributes,
                                         secondHTMLContent,
                                         secondStringFactory);
            else if(type.equals("add"))
                processDiffAddTag(attributes);
        }
    }

    public void endElement(String uri, String localName, String name) throws SAXException {
        super.endElement(uri, localName, name);
        // parse modification tag
        if(name.equals("modification")) {
            // modify the changed paragraph size if there new/deleted line count is larger
            // then the old one (they should be equal to display changed text properly)
            if(firstChangedParagraphSize > secondChangedParagraphSize) {
                // Both columns must end each modification with the same number of rows to stay
                // side by side. If file1 changed 5 lines and file2 changed 3, two blank changed
                // rows are added to the second column.
                for(int i = 0; i < (firstChangedParagraphSize - secondChangedParagraphSize); i++)
                    addHTMLLine(secondHTMLContent," ", 0,CHANGED_STATE);
            }
            else if(secondChangedParagraphSize > firstChangedParagraphSize) {
                for(int i = 0; i < (secondChangedParagraphSize - firstChangedParagraphSize); i++)
                    addHTMLLine(firstHTMLContent," ", 0,CHANGED_STATE);
            }
            // Reset after every modification so that delete and add modifications, which never set
            // these sizes, add no padding.
            firstChangedParagraphSize = 0;
            secondChangedParagraphSize = 0;
        }
    }

    private void addHTMLLine(StringBuffer htmlContent, String lineContent, int lineNumber, int paragraphState) {
        String rowColor = NO_CHANGES_STATE_COLOR;

        if(paragraphState == NO_CHANGES_STATE)
            rowColor = NO_CHANGES_STATE_COLOR;
        else if(paragraphState == CHANGED_STATE)
            rowColor = CHANGED_STATE_COLOR;
        else if(paragraphState == CREATED_STATE)
            rowColor = CREATED_STATE_COLOR;
        else if(paragraphState == DELETED_STATE)
            rowColor = DELETED_STATE_COLOR;
        htmlContent.append("<tr>");
        htmlContent.append("<td nowrap bgcolor=\"" + LINE_NUMBER_BACKGROUND_COLOR + "\" align=\"right\">");
        // A line number of 0 marks a padding row and leaves the number cell blank.
        htmlContent.append(lineNumber == 0 ? " " : ("&nbsp;" + Integer.toString(lineNumber) + "&nbsp;"));
        htmlContent.append("</td>");
        htmlContent.append("<td nowrap bgcolor=\"" + rowColor + "\">");
        htmlContent.append(StringUtilities.convertToHTML(lineContent));
        htmlContent.append("</td>");
        htmlContent.append("</tr>");

        // Keep track of how many lines have been added
        if(lineNumber != 0) {
            // The buffer is identified by reference. A buffer that is neither field updates no
            // counter.
            if(htmlContent == firstHTMLContent)
                firstHTMLContentLineCount++;
            else if(htmlContent == secondHTMLContent)
                secondHTMLContentLineCount++;
        }
    }

    /**
     * Adds unchanged text line part to the HTML output and returns
     * it's size.
     *
     * @param htmlContent the StringBuffer field where the HTML content is stored
     * @param newParagraphEndLineNum the line number in which the unchanged text part ends
     * @param stringFactory the String Factory that will return every line's content
     * @return int the size of the unchanged text part
     */
    private int addUnchangedParagraph(StringBuffer htmlContent, int newParagraphEndLineNum,
                                      StringFactory stringFactory) {
        // get current start line in the html content to know from where to continue
        int startLine = 0;

        if(htmlContent == firstHTMLContent) {
            startLine = firstHTMLContentLineCount + 1;
        }
        else if(htmlContent == secondHTMLContent) {
            startLine = secondHTMLContentLineCount + 1;
        }

        int endLine = newParagraphEndLineNum;

        // add all the HTML lines to the current content with unchanged state
        for(int i = startLine; i <= endLine; i++) {
            addHTMLLine(htmlContent, stringFactory.getLine(i), i, NO_CHANGES_STATE);
        }
        // return the size of the unchanged paragraph
        return endLine - startLine + 1;
    }

    /**
     * Adds unchanged text line part by size to the HTML output.
     *
     * @param htmlContent the StringBuffer field where the HTML content is stored
     * @param unchangedSize the number of lines to add
     * @param stringFactory the String Factory that will return every line's content
     */
    private void addUnchangedParagraphBySize(StringBuffer htmlContent, int unchangedSize,
                                             StringFactory stringFactory) {
        // get current start line in the html content to know from where to continue
        int startLine = 0;

        if(htmlContent == firstHTMLContent) {
            startLine = firstHTMLContentLineCount + 1;
        }
        else if(htmlContent == secondHTMLContent) {
            startLine = secondHTMLContentLineCount + 1;
        }

        // For a start of 6 and a size of 5, lines 6 to 10 are emitted.
        int endLine = startLine + unchangedSize - 1;

        // add all the HTML lines to the current content with unchanged state
        for(int i = startLine; i <= endLine; i++) {
            addHTMLLine(htmlContent, stringFactory.getLine(i), i, NO_CHANGES_STATE);
        }
    }

    /**
     * Adds HTML line from the processed delete tag
     *
     * @param attributes the Attributes object from the delete tag
     */
    private void processDiffDeleteTag(Attributes attributes) {
        int startLine = Integer.parseInt(attributes.getValue("start"));
        int endLine = Integer.parseInt(attributes.getValue("end"));

        // add the text that doesn't contain any changes before the deleted lines
        int unchangedParagraphSize = addUnchangedParagraph(firstHTMLContent,
                                                           startLine - 1,
                                                           firstStringFactory);
        // mimic the size of the unchanged paragraph in the other file
        addUnchangedParagraphBySize(secondHTMLContent,
                                    unchangedParagraphSize,
                                    secondStringFactory);
        // display the deleted lines with the appropriate markers
        for(int i = startLine; i <= endLine; i++) {
            // The deleted text is shown in the first column with the changed colour, next to an
            // unnumbered row in the second column with the deleted colour.
            addHTMLLine(firstHTMLContent, firstStringFactory.getLine(i), i,
                        CHANGED_STATE);
            addHTMLLine(secondHTMLContent, " ", 0, DELETED_STATE);
        }
    }

    /**
     * Adds HTML line from the processed add tag
     *
     * @param attributes the Attributes object from the add tag
     */
    private void processDiffAddTag(Attributes attributes) {
        int startLine = Integer.parseInt(attributes.getValue("start"));
        int endLine = Integer.parseInt(attributes.getValue("end"));

        // add the text that doesn't contain any changes before the created lines
        int unchangedParagraphSize = addUnchangedParagraph(secondHTMLContent,
                                                           startLine - 1,
                                                           secondStringFactory);
        // mimic the size of the unchanged paragraph in the other file
        addUnchangedParagraphBySize(firstHTMLContent,
                                    unchangedParagraphSize,
                                    firstStringFactory);
        //display the created lines with the appropriate markers
        for(int i = startLine; i <= endLine; i++) {
            // The first column gets an unnumbered placeholder, so file1's position does not
            // advance.
            addHTMLLine(firstHTMLContent, " ", 0, CHANGED_STATE);
            addHTMLLine(secondHTMLContent,
                        secondStringFactory.getLine(i), i, CREATED_STATE);
        }
    }

    /**
     * Adds HTML line from the processed change tag
     *
     * @param attributes the Attributes object from the change tag
     * @param htmlContent the StringBuffer field where the HTML content is stored
     * @param stringFactory the String Factory that will return every line's content
     * @return int the number of changed lines
     */
    private int processDiffChangeTag(Attributes attributes,
                                      StringBuffer htmlContent,
                                      StringFactory stringFactory ) {
        int startLine = Integer.parseInt(attributes.getValue("start"));
        int endLine = Integer.parseInt(attributes.getValue("end"));

        // add the text that doesn't contain any changes before the changed lines
        addUnchangedParagraph(htmlContent,
                              startLine - 1,
                              stringFactory);
        // display the changed lines with the appropriate markers
        for(int i = startLine; i <= endLine; i++) {
            addHTMLLine(htmlContent, stringFactory.getLine(i), i,
                        CHANGED_STATE);
        }
        // return the number of changed lines in the processed paragraph
        return endLine - startLine + 1;
    }

    /**
     * Complete only after endDocument. Before startDocument the buffer is unset.
     */
    public String getFirstHTMLContent() {
        return firstHTMLContent.toString();
    }

    public String getSecondHTMLContent() {
        return secondHTMLContent.toString();
    }

    class StringFactory {
        private List fileLines = new ArrayList();

        public StringFactory(String fileName) throws IOException {
            // The reader uses the platform default charset. The whole file is kept in memory, and
            // getLine takes 1-based indexes.
            BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(fileName)));

            String currentLine;
            while((currentLine = in.readLine()) != null) {
                fileLines.add(currentLine);
            }
            in.close();
        }

        public String getLine(int index) {
            String retLine = null;
            if(index > 0 || index <= fileLines.size()) {
                retLine = (String)fileLines.get(index - 1);

                // Every line except the file's last gets a newline appended.
                if(index != fileLines.size())
                    retLine += "\n";
            }
            return retLine;
        }

        public int getLineCount() {
            return fileLines.size();
        }
    }
}
