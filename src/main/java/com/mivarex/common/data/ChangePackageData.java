package com.mivarex.common.data;

import com.mivarex.common.process.StreamProcess;
import com.mivarex.common.utils.FileUtilities;
import com.mivarex.common.utils.StringUtilities;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Reperesents information regarding a depot's change package.
 * 
 */
public class ChangePackageData
{
   // the depot name
   protected String   depotName               = "";
   // the stream name
   protected String   streamName              = "";
   // the current user data
   protected UserData userData                = null;
   // is the trigger enabled?
   protected boolean  enabled                 = false;
   // the columns to display on the dialog
   protected List     columnNames             = new ArrayList();
   // is date query? i.e. CUR_DATE
   protected boolean  queryContainsCurrentDate= false;
   // the accuWork issue query path
   protected String   accuWorkIssueQueryPath  = null;
   // tag and attirbute names
   private static final String actionsKey          = "actions";
   private static final String andKey              = "AND";
   private static final String conditionKey        = "condition";
   private static final String docKey              = "doc";
   private static final String fieldKey            = "field";
   private static final String ifKey               = "if";
   private static final String issueDBKey          = "issueDB";
   private static final String issueNumberKey      = "issueNum";
   private static final String orKey               = "OR";
   private static final String queryKey            = "query";
   private static final String queryIssueKey       = "queryIssue";
   private static final String termKey             = "term";
   private static final String useAltKey           = "useAlt";
   private static final String useAltQueryKey      = "useAltQuery";
   private static final String validationKey       = "validation";
   private static final String equalsCondition     = "==";
   private static final String notEqualsCondition  = "!=";
   private static final String isInHierarchyCondition    = "isInHierarchy";
   private static final String isNotInHierarchyCondition = "isNotInHierarchy";


   /*
    *  C O N S T R U C T O R S
    */


   /**
    * Creates the depot change package
    */
   public ChangePackageData(String depotName, String streamName, UserData userData)
   {
      // The fields must be set before extraction, because extractChangePackageInformation reads
      // depotName, streamName and userData.
      this.depotName = depotName;
      this.streamName = streamName;
      this.userData = userData;

      StreamProcess process = new StreamProcess();
      // The returned list is expected to start with the <doc> tag. A null or empty list leaves the
      // package disabled with no columns.
      List tagList = process.runGetConfigChangePackage(depotName);
      extractChangePackageInformation(tagList);
   }


   /*
    *  G E T T E R   M E T H O D S
    */


   /**
    * Returns the depot name that this change package data represents.
    * 
    * @return the depot name.
    */
   public String getDepotName()
   {
      return this.depotName;
   }


   /**
    * Indicates if the change package is enabled.
    * 
    * @return the enabled flag.
    */
   public boolean isEnabled()
   {
      return this.enabled;
   }


   /**
    * Returns the column names for the query.
    * 
    * @return the column names.
    */
   public List getColumnNames()
   {
      return this.columnNames;
   }


   /**
    * Indicates if the query contains a current date.
   
    * @return true, if a query was successfully created and contains CUR_DATE.
    */
   public boolean getQueryContainsCurrentDate()
   {
      return this.queryContainsCurrentDate;
   }


   /**
    * Returns the accuWork query file path.
    * 
    * @return the file path.
    */
   public String getAccuWorkIssueQueryPath()
   {
      return accuWorkIssueQueryPath;
   }


   /**
    * Indicates if the query file was found.
    * 
    * @return if a valid query file was found.
    */
   public boolean isQueryValid()
   {
      return (accuWorkIssueQueryPath != null);
   }


   /*
    *  H E L P E R   M E T H O D S
    */


   /**
    * Extracts the change package information from the <b>getconfigchange_package</b> command.
    * The enabled value is based on the existence of certain conditions and their value.
    * 
    * @param tagList - the list of tag objects containing the XML returned by <b>getconfigchange_package</b>
    */
   protected void extractChangePackageInformation(List tagList)
   {
      // check if list has any data
      if (tagList == null || tagList.size() == 0)
         return;
      XMLTag docTag = (XMLTag)tagList.get(0);
      if (!docTag.getName().equalsIgnoreCase(docKey))
         return;
      XMLTag validationTag = docTag.getTag(validationKey);
      if (validationTag == null)
         return;
      // Each <if> holds an optional <condition> and an <actions><query>. They are checked in
      // document order, and the first one whose condition holds decides enabled and the query
      // file.
      List ifKeyList = validationTag.getTags(ifKey);
      if (ifKeyList.isEmpty())
         return;

      // search query tag (<actions><query>)
      for (int ikIndex=0; ikIndex < ifKeyList.size(); ikIndex++)
      {
         XMLTag ifTag = (XMLTag)ifKeyList.get(ikIndex);
         if (ifTag == null)
            continue;

         XMLTag actionsTag = ifTag.getTag(actionsKey);
         if (actionsTag == null)
            continue;
         XMLTag queryTag = actionsTag.getTag(queryKey);
         if (queryTag == null)
            continue;

         // get field data (column names)
         if (columnNames.size() == 0)
         {
            List fieldList = queryTag.getTags(fieldKey);
            if (fieldList.size() > 0)
               columnNames.addAll(FieldData.getColumnInformation(fieldList, depotName));
         }

         // need to validate the change package conditions and determine if we should be enabled
         XMLTag conditionTag = ifTag.getTag(conditionKey);
         if (conditionTag == null)
            continue;
         XMLTag andTag = conditionTag.getTag(andKey);
         XMLTag orTag = conditionTag.getTag(orKey);
         if (andTag == null && orTag == null)
            continue;

         // When a condition has both <AND> and <OR>, only <AND> is evaluated.
         boolean result = false;
         if (andTag != null)
            result = compareCondition(andTag, depotName, streamName);
         else if (orTag != null)
            result = compareCondition(orTag, depotName, streamName);
         if (result)
         {
            enabled = true;
            // extract query but first check for issue queries (<queryIssue> tag)
            XMLTag queryIssueTag = queryTag.getTag(queryIssueKey);
            // The attributes are added before toXML so they appear in the written query file. An
            // enabled package without <queryIssue> leaves the path null, so isQueryValid returns
            // false.
            if (queryIssueTag != null)
            {
               queryIssueTag.addAttribute(issueDBKey, depotName);
               queryIssueTag.addAttribute(useAltKey, "false");
               queryIssueTag.addAttribute(useAltQueryKey, "false");
               String xmlBuffer = queryIssueTag.toXML();
               // userData must be non-null here. CUR_USER is replaced by the user number before
               // the CUR_DATE check, so only CUR_DATE survives as a marker.
               xmlBuffer = StringUtilities.replaceAll(xmlBuffer, "CUR_USER", userData.getNumber());
               queryContainsCurrentDate = (xmlBuffer.indexOf("CUR_DATE") >= 0);
               accuWorkIssueQueryPath = FileUtilities.createTemporaryFile(xmlBuffer);
            }
            // Stops at the first matching <if>, so later ones cannot change the query or enabled.
            break;
         }
      }

      // check if we must add issueNum to columnNames
      checkForQueryColumns();
   }


   /**
    * Compares the condition and returns true if everything matches.  Child tags
    * other than <b>term</b>, <b>AND</b> or <b>OR</b> are ignored.
    * 
    * @param conditionTag - the condition tag
    * @param depotName    - the depot name
    * @param streamName   - the stream name
    * 
    * @return - true if condition is met.
    */
   protected boolean compareCondition(XMLTag conditionTag, String depotName, String streamName)
   {
      // A condition with no children counts as met.
      List tagList = conditionTag.getTags();
      if (tagList.size() == 0)
         return true;

      // AND starts true and OR starts false, so each identity value is unchanged by the first
      // child. If no child is a term, AND or OR, AND returns true and OR returns false.
      boolean isAndCondition = conditionTag.getName().equalsIgnoreCase(andKey);
      // initialize result (depends if we are checking an AND or OR)
      boolean result = isAndCondition;

      // iterate through tag list
      for (int findx=0; findx < tagList.size(); findx++ )
      {
         boolean lResult   = false;
         XMLTag tag = (XMLTag)tagList.get(findx);
         // evaluate the term tag
         if (tag.getName().equalsIgnoreCase(termKey))
            lResult = compareTerm(tag, depotName, streamName);
         // evaluate the AND or OR tags recursively
         else if (tag.getName().equalsIgnoreCase(andKey) || tag.getName().equalsIgnoreCase(orKey))
            lResult = compareCondition(tag, depotName, streamName);
         else
            continue;

         // check for loop exit
         if (isAndCondition)
         {
            result = (result && lResult);
            if (!result)
               return result;
         }
         else
         {
            result = (result || lResult);
            if (result)
               return result;
         }
      }
      return result;
   }


   /**
    * Compares a term condition and returns true if condition is met.
    * 
    * @param termTag    - the term tag
    * @param depotName  - the depot name
    * @param streamName - the stream name
    * 
    * @return - true if condition is met
    */
   protected boolean compareTerm(XMLTag termTag, String depotName, String streamName)
   {
      boolean result = false;

      // Space, tab and double quote all split tokens, so a term like <x == "5"> gives the tokens
      // x, ==, 5. Fewer than three tokens makes nextToken throw NoSuchElementException.
      StringTokenizer tokenizer = new StringTokenizer(termTag.getContent(), " \t\"");
      // the first token is skipped
      tokenizer.nextToken();
      String operation = tokenizer.nextToken();
      String streamNumber = tokenizer.nextToken();
      StreamProcess wsProcess = new StreamProcess();
      // A hierarchy lookup runs for every term evaluated. The code treats element 0 as the stream
      // itself.
      List shList = wsProcess.getStreamHierarchy(depotName, streamName);

      // now do the compare (only for equal, not equal and isInHierarchy, isNotInHierarchy)
      if (operation.equalsIgnoreCase(equalsCondition))
      {
         // == and != need a non-empty hierarchy; get(0) throws IndexOutOfBoundsException on an
         // empty list.
         StreamData basis = (StreamData)shList.get(0);
         result = streamNumber.equalsIgnoreCase(basis.getNumber());
      }
      else if (operation.equalsIgnoreCase(notEqualsCondition))
      {
         StreamData basis = (StreamData)shList.get(0);
         result = !streamNumber.equalsIgnoreCase(basis.getNumber());
      }
      else if (operation.equalsIgnoreCase(isInHierarchyCondition))
      {
         result = withinHierarchy(streamNumber, shList);
      }
      else if (operation.equalsIgnoreCase(isNotInHierarchyCondition))
      {
         result = !withinHierarchy(streamNumber, shList);
      }
      return result;      
   }


   /**
    * Returns true if the streamNumber is found in the shList
    * 
    * @param streamNumber - the stream number to search
    * @param shList       - the stream hierarchy list
    * 
    * @return - true, if streamNumber is found in the hierarchy
    */
   protected boolean withinHierarchy(String streamNumber, List shList)
   {
      boolean result = false;
      StreamData sData;
      // The loop stops on the first match. An empty list returns false.
      for (int findx = 0; findx < shList.size() && !result; findx++)
      {
         sData = (StreamData)shList.get(findx);
         result = streamNumber.equalsIgnoreCase(sData.getNumber());
      }
      return result;
   }


   /**
    * Adds issueNum to the columns if the change package is enabled and no columns are defined.
    *
    */
   protected void checkForQueryColumns()
   {
      // Columns fall back to issueNum only for an enabled package. A disabled one keeps an empty
      // column list.
      if (isEnabled() && columnNames.size() == 0 )
      {
         FieldData fData = new FieldData();
         fData.setFieldName(issueNumberKey);
         fData.setColumnName(issueNumberKey);
         columnNames.add(fData);
         FieldData.getColumnLabels(columnNames, depotName);
      }
   }
}
