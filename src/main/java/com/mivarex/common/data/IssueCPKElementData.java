package com.mivarex.common.data;

/**
 *  Class to house the MivaRex Element information to store in a CPK field.
 * 
 */
public class IssueCPKElementData extends ElementStatusData {
  // Data
  protected String namedBasisVersion = "";
  /**
   * Both basis versions start as empty strings. The setters store whatever they are given, null
   * included.
   */
  protected String basisVersion = "";
  /**
   * Defaults to false, so an element counts as having its named version until setMissing(true) is
   * called.
   */
  protected boolean missing = false;

  /**
   * Set the named basis version for this element.
   * 
   * @param namedBasisVersion -
   *            String version name based on basis stream
   */
  public void setNamedBasisVersion(String namedBasisVersion) {
    this.namedBasisVersion = namedBasisVersion;
  }

  /**
   * Set the basis version for this element.
   * 
   * @param basisVersion -
   *            String version value based on basis stream
   */
  public void setBasisVersion(String basisVersion) {
    this.basisVersion = basisVersion;
  }

  /**
   * Get the named basis version for this element.
   * 
   * @return String containing the named version name based on basis stream
   */
  public String getNamedBasisVersion() {
    return namedBasisVersion;
  }

  /**
   * Get the basis version for this element.
   * 
   * @return String containing the version value based on basis stream
   */
  public String getBasisVersion() {
    return basisVersion;
  }

  /**
   * Set the flag indicate if there is a missing named version corresponding to this element
   * 
   * @param missing - indicates whether named version for this element is missing
   */
  public void setMissing(boolean missing) {
    this.missing = missing;
  }

  /**
   * if there is a missing named version return true otherwise return false
   * 
   * @return boolean -
   *         if a named version is missing for this element then return true otherwise return false
   */
  public boolean isMissing() {
    return missing;
  }

}
