/*
 * Holds one annotated line of content with the transaction number, time and user name tied to it,
 * as a mutable bean filled through setters and read back through getters.
 */
package com.mivarex.common.data;

public class AnnotateData
{
   private long   lineNumber   = 0;
   private String content;
   private String tranNumber;
   private String tranTime;
   private String tranUserName;

   public AnnotateData()
   {
      // Text fields start empty and the transaction number starts at "0", so getters return
      // non-null values until a setter is given null.
      content = "";
      tranNumber = "0";
      tranUserName = "";
      tranTime = "";
   }

   public void setLineNumber(long lineNumber)
   {
      this.lineNumber = lineNumber;
   }

   public long getLineNumber()
   {
      return lineNumber;
   }

   public void setContent(String content)
   {
      this.content = content;
   }

   public String getContent()
   {
      return content;
   }

   public void setTranNumber(String tranNumber)
   {
      this.tranNumber = tranNumber;
   }

   public String getTranNumber()
   {
      return tranNumber;
   }

   public void setTranTime(String tranTime)
   {
      this.tranTime = tranTime;
   }

   public String getTranTime()
   {
      return tranTime;
   }

   public void setTranUserName(String tranUserName)
   {
      this.tranUserName = tranUserName;
   }

   public String getTranUserName()
   {
      return tranUserName;
   }
}
