package com.mivarex.common.process;

import com.mivarex.common.parsers.DiffHTMLParser;

import java.io.IOException;

/**
 * Runs the diff tool on two versions of a file and collects
 * the result as side-by-side HTML content.
 *
 */
public class DiffProcess extends RunProcess {
    private DiffHTMLParser diffHTMLParser;

    /**
     * Compares two versions of a file and generates the HTML content of the result.
     *
     * @param depotName the name of the MivaRex depot
     * @param version1 the first version to compare
     * @param version2 the second version to compare
     * @param fileEID the element id of the file
     */
    public void fileDiffHTML(String depotName,
                             String version1, String version2,
                             String fileEID) {

        CatProcess catProcess = new CatProcess();

        // catFile yields null when the requested version does not exist, and errorText then
        // reports which version is missing.
        String filePath1 = catProcess.catFile(version1, fileEID, "", depotName, true);
        if( filePath1 == null ){
            errorText = new StringBuffer( "There is no version \"" + version1 + "\" for a file with id =\"" +  fileEID + "\"");
            return;
        }
        String filePath2 = catProcess.catFile(version2, fileEID, "", depotName, true);
        if( filePath2 == null ){
            errorText = new StringBuffer( "There is no version \"" + version2 + "\" for a file with id =\"" +  fileEID + "\"");
            return;
        }


        // Set up the command that is to be used to call the diff tool
        String[] commandArray = { diffToolExecutable,
                                  "--fx", filePath1, filePath2};
        // The parser reads both files as it is constructed, so it is created before exec, which
        // passes it the diff tool's XML output.
        try {
            diffHTMLParser = new DiffHTMLParser(filePath1, filePath2);
        }
        catch (IOException ioe) {
            errorText = new StringBuffer(ioe.toString());
            return;
        }

        exec(commandArray, null, diffHTMLParser);
    }

    /**
     * Meaningful only after fileDiffHTML has run to exec. After an early return, diffHTMLParser is
     * not assigned.
     */
    public String getFirstDiffHTML() {
        return diffHTMLParser.getFirstHTMLContent();
    }

    public String getSecondDiffHTML() {
        return diffHTMLParser.getSecondHTMLContent();
    }
}
