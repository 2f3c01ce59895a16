/*
 * Holds a location with its parent ID and link target. toString returns the location, so the
 * object displays as that text.
 */
package com.mivarex.common.data;

public class NameData {

  public NameData() {
  }

  public NameData(String location, String parentID, String linkTarget) {
    this.location = location;
    this.parentID = parentID;
    this.linkTarget = linkTarget;
  }

  public String toString() {
    return location;
  }

  public void setLocation(String location) {
    this.location = location;
  }

  public void setParentID(String parentID) {
    this.parentID = parentID;
  }

  public void setLinkTarget(String linkTarget) {
    this.linkTarget = linkTarget;
  }

  public String getLocation() {
    return location;
  }

  public String getParentID() {
    return parentID;
  }
  public String getLinkTarget() {
    return linkTarget;
  }

  private String location = "";
  /**
   * Defaults to "0" when the no-argument constructor is used.
   */
  private String parentID = "0";
  private String linkTarget = "";
}
