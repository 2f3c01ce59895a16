/*
 * Holds a depot's name, number, slice, exclusive-locking setting, letter case and location width
 * as strings, stored exactly as set; with no constructor of its own, every field reads null until
 * its setter is called.
 */
package com.mivarex.common.data;

public class DepotData
{
   /**
    * No field is checked or converted, so a numeric value such as the number stays text and
    * callers must compare or parse it themselves.
    */
   private String name;
   private String number;
   private String slice;
   private String exclusiveLocking;
   private String letterCase;
   private String locWidth;

   public String getExclusiveLocking()
   {
      return exclusiveLocking;
   }

   public void setExclusiveLocking(String exclusiveLocking)
   {
      this.exclusiveLocking = exclusiveLocking;
   }

   public String getLetterCase()
   {
      return letterCase;
   }

   public void setLetterCase(String letterCase)
   {
      this.letterCase = letterCase;
   }

   public String getLocWidth()
   {
      return locWidth;
   }

   public void setLocWidth(String locWidth)
   {
      this.locWidth = locWidth;
   }

   public String getName()
   {
      return name;
   }

   public void setName(String name)
   {
      this.name = name;
   }

   public String getNumber()
   {
      return number;
   }

   public void setNumber(String number)
   {
      this.number = number;
   }

   public String getSlice()
   {
      return slice;
   }

   public void setSlice(String slice)
   {
      this.slice = slice;
   }
}
