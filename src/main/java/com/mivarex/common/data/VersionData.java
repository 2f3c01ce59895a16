/*
 * Holds the descriptive strings for one version of an element: its path, status, EID, virtual and
 * real version references, ancestor, and merge, patch and revert relations, each with a companion
 * name, plus a directory flag and a vector of issue numbers. Every string field starts as "", so a
 * getter returns empty text, not null, until a value is set. Reference strings such as verVirtual
 * hold a stream number and a version number joined by '/' or '\', and the paired getters split
 * them at that separator. clone rebuilds the object through the full constructor and gives the
 * copy its own issue vector.
 */
package com.mivarex.common.data;

import java.io.File;
import java.util.Vector;

public class VersionData implements Cloneable
{
    /**
     * The parameter order differs from the field order: targetName and targetEID come right after
     * verRevertBasis and before the name fields, and clone passes its arguments in this same
     * order. verIsDir and issueNumVector are not parameters, so they stay false and a fresh empty
     * Vector.
     */
    public VersionData(String verPath,
                       String verStatus,
                       String verEID,
                       String verVirtual,
                       String verReal,
                       String verAncestor,
                       String verElemType,
                       String verMergedAgainst,
                       String verPatchedFrom,
                       String verPatchBasis,
                       String verRevertedFrom,
                       String verRevertBasis,
                       String targetName,
                       String targetEID,
                       String verVirtualName,
                       String verRealName,
                       String verAncestorName,
                       String verMergedAgainstName,
                       String verPatchedFromName,
                       String verPatchBasisName,
                       String verRevertedFromName,
                       String verRevertBasisName)
    {
        this.verPath = verPath;
        this.verStatus = verStatus;
        this.verEID = verEID;
        this.verVirtual = verVirtual;
        this.verReal = verReal;
        this.verAncestor = verAncestor;
        this.verElemType = verElemType;
        this.verMergedAgainst = verMergedAgainst;
        this.verPatchedFrom = verPatchedFrom;
        this.verPatchBasis = verPatchBasis;
        this.verRevertedFrom = verRevertedFrom;
        this.verRevertBasis = verRevertBasis;
        this.verVirtualName = verVirtualName;
        this.verRealName = verRealName;
        this.verAncestorName = verAncestorName;
        this.verMergedAgainstName = verMergedAgainstName;
        this.verPatchedFromName = verPatchedFromName;
        this.verPatchBasisName = verPatchBasisName;
        this.verRevertedFromName = verRevertedFromName;
        this.verRevertBasisName = verRevertBasisName;
        this.targetEID = targetEID;
        this.targetName = targetName;
    }

    /**
     * Leaves every string as "", verIsDir false and the issue vector empty, so callers fill the
     * object through the setters.
     */
    public VersionData()
    {
    }

    /**
     * Builds the copy through the constructor instead of super.clone(), so only the values the
     * constructor takes, plus the issue vector below, are carried over.
     */
    public Object clone()
    {
        VersionData clonedVersionData = new VersionData(verPath,
                                               verStatus,
                                               verEID,
                                               verVirtual,
                                               verReal,
                                               verAncestor,
                                               verElemType,
                                               verMergedAgainst,
                                               verPatchedFrom,
                                               verPatchBasis,
                                               verRevertedFrom,
                                               verRevertBasis,
                                               targetName,
                                               targetEID,
                                               verVirtualName,
                                               verRealName,
                                               verAncestorName,
                                               verMergedAgainstName,
                                               verPatchedFromName,
                                               verPatchBasisName,
                                               verRevertedFromName,
                                               verRevertBasisName);
        // Vector.clone is shallow: the copy gets a new vector holding the same element references,
        // so adding or removing issue numbers on one object leaves the other unchanged. If
        // setIssueNumVector(null) was called earlier, this line throws NullPointerException.
        Vector newIssueNumVector = (Vector)issueNumVector.clone();
        clonedVersionData.setIssueNumVector(newIssueNumVector);
        return clonedVersionData;
    }

    public void setVerPath(String verPath)
    {
        this.verPath = verPath;
    }
    public void setVerStatus(String verStatus)
    {
        this.verStatus = verStatus;
    }
    public void setVerEID(String verEID)
    {
        this.verEID = verEID;
    }
    public void setVerVirtual(String verVirtual)
    {
        this.verVirtual = verVirtual;
    }
    public void setVerReal(String verReal)
    {
        this.verReal = verReal;
    }
    public void setVerAncestor(String verAncestor)
    {
        this.verAncestor = verAncestor;
    }
    public void setVerVirtualName(String verVirtualName)
    {
        this.verVirtualName = verVirtualName;
    }
    public void setVerRealName(String verRealName)
    {
        this.verRealName = verRealName;
    }
    public void setVerAncestorName(String verAncestorName)
    {
        this.verAncestorName = verAncestorName;
    }
    public void setVerElemType(String verElemType)
    {
        this.verElemType = verElemType;
    }
    public void setVerMergedAgainst(String verMergedAgainst)
    {
        this.verMergedAgainst = verMergedAgainst;
    }
    public void setVerPatchedFrom(String verPatchedFrom)
    {
        this.verPatchedFrom = verPatchedFrom;
    }
    public void setVerPatchBasis(String verPatchBasis)
    {
        this.verPatchBasis = verPatchBasis;
    }
    public void setVerMergedAgainstName(String verMergedAgainstName)
    {
        this.verMergedAgainstName = verMergedAgainstName;
    }
    public void setVerPatchedFromName(String verPatchedFromName)
    {
        this.verPatchedFromName = verPatchedFromName;
    }
    public void setVerPatchBasisName(String verPatchBasisName)
    {
        this.verPatchBasisName = verPatchBasisName;
    }
    public void setVerRevertBasisName(String verRevertBasisName)
    {
        this.verRevertBasisName = verRevertBasisName;
    }
    public void setVerRevertedFromName(String verRevertedFromName)
    {
        this.verRevertedFromName = verRevertedFromName;
    }
    /**
     * Stores the caller's vector itself, so later changes the caller makes to that vector show up
     * here.
     */
    public void setIssueNumVector(Vector newIssueNumVector)
    {
        this.issueNumVector = newIssueNumVector;
    }
    public void setVerRevertBasis(String verRevertBasis)
    {
        this.verRevertBasis = verRevertBasis;
    }
    public void setVerRevertedFrom(String verRevertedFrom)
    {
        this.verRevertedFrom = verRevertedFrom;
    }
    public void setVerIsDir(boolean verIsDir)
    {
        this.verIsDir = verIsDir;
    }


    /**
     * Returns the whole stored path, while getVerPath returns only its directory part.
     */
    public String getVerFullPath()
    {
        return verPath;
    }

    public String getVerStatus()
    {
        return verStatus;
    }

    public String getVerEID()
    {
        return verEID;
    }

    public String getVerVirtual()
    {
        return verVirtual;
    }

    public String getVerReal()
    {
        return verReal;
    }

    public String getVerAncestor()
    {
        return verAncestor;
    }

    public String getVerVirtualName()
    {
        return verVirtualName;
    }

    public String getVerRealName()
    {
        return verRealName;
    }

    public String getVerAncestorName()
    {
        return verAncestorName;
    }

    public String getVerElemType()
    {
        return verElemType;
    }

    public String getVerMergedAgainst()
    {
        return verMergedAgainst;
    }

    public String getVerPatchedFrom()
    {
        return verPatchedFrom;
    }

    public String getVerPatchBasis()
    {
        return verPatchBasis;
    }

    public String getVerRevertedFrom()
    {
        return verRevertedFrom;
    }

    public String getVerRevertBasis()
    {
        return verRevertBasis;
    }

    public String getVerMergedAgainstName()
    {
        return verMergedAgainstName;
    }

    public String getVerPatchedFromName()
    {
        return verPatchedFromName;
    }

    public String getVerPatchBasisName()
    {
        return verPatchBasisName;
    }

    public String getVerRevertedFromName()
    {
        return verRevertedFromName;
    }

    public String getVerRevertBasisName()
    {
        return verRevertBasisName;
    }

    /**
     * Takes everything after the last File.separator. With '/' as separator, "/src/lib/util.c"
     * gives "util.c". With no separator, lastIndexOf is -1, so -1 + 1 = 0 and the whole path is
     * returned. Only the platform separator is searched.
     */
    public String getVerName()
    {
        return verPath.substring(verPath.lastIndexOf(File.separator)+1);
    }

    /**
     * Keeps everything up to and including the last File.separator, so "/src/lib/util.c" gives
     * "/src/lib/" with its trailing separator. A path without a separator gives "", because the
     * end index is -1 + 1 = 0.
     */
    public String getVerPath()
    {
        return verPath.substring(0, verPath.lastIndexOf(File.separator)+1);
    }

    /**
     * Math.max picks whichever separator is present, since the absent one's indexOf is -1. For
     * "5/12", indexOf("/") is 1 and indexOf("\\") is -1, so the result is "5". If neither
     * separator occurs, as with the default "", the end index is -1 and substring throws
     * StringIndexOutOfBoundsException.
     */
    public String getPatchedFromStreamNum()
    {
        return verPatchedFrom.substring(0, Math.max(verPatchedFrom.indexOf("/"), verPatchedFrom.indexOf("\\")));
    }

    /**
     * Starts just past the separator found as in getPatchedFromStreamNum: "5/12" gives index 1,
     * then 2, so "12". With no separator the index is -1 + 1 = 0 and the whole string comes back,
     * without an exception.
     */
    public String getPatchedFromVersionNum()
    {
        return verPatchedFrom.substring(Math.max(verPatchedFrom.indexOf("/"), verPatchedFrom.indexOf("\\")) + 1);
    }

    /**
     * Splits verRevertedFrom with the same rule as getPatchedFromStreamNum, so it throws when no
     * separator is present.
     */
    public String getRevertedFromStreamNum()
    {
        return verRevertedFrom.substring(0, Math.max(verRevertedFrom.indexOf("/"), verRevertedFrom.indexOf("\\")));
    }

    public String getRevertedFromVersionNum()
    {
        return verRevertedFrom.substring(Math.max(verRevertedFrom.indexOf("/"), verRevertedFrom.indexOf("\\")) + 1);
    }

    /**
     * Same stream-number split, applied to verPatchBasis.
     */
    public String getPatchBasisStreamNum()
    {
        return verPatchBasis.substring(0, Math.max(verPatchBasis.indexOf("/"), verPatchBasis.indexOf("\\")));
    }

    public String getPatchBasisVerisonNum()
    {
        return verPatchBasis.substring(Math.max(verPatchBasis.indexOf("/"), verPatchBasis.indexOf("\\")) + 1);
    }

    /**
     * Same stream-number split, applied to verVirtual.
     */
    public String getStreamNum()
    {
        return verVirtual.substring(0, Math.max(verVirtual.indexOf("/"), verVirtual.indexOf("\\")));
    }

    public String getVersionNum()
    {
        return verVirtual.substring(Math.max(verVirtual.indexOf("/"), verVirtual.indexOf("\\")) + 1);
    }

    /**
     * Same stream-number split, applied to verReal.
     */
    public String getRealStreamNum()
    {
        return verReal.substring(0, Math.max(verReal.indexOf("/"), verReal.indexOf("\\")));
    }

    public String getRealVersionNum()
    {
        return verReal.substring(Math.max(verReal.indexOf("/"), verReal.indexOf("\\")) + 1);
    }

    public boolean getVerIsDir()
    {
        return verIsDir;
    }

    /**
     * Returns the live vector, not a copy, so callers that change it change this object.
     */
    public Vector getIssueNumVector()
    {
        return issueNumVector;
    }

    public String getTargetName()
    {
        return targetName;
    }

    public void setTargetName(String targetName)
    {
        this.targetName = targetName;
    }

    public String getTargetEID()
    {
        return targetEID;
    }

    public void setTargetEID(String targetEID)
    {
        this.targetEID = targetEID;
    }

    /**
     * The string fields default to "" so getters and getVerName work on a newly created object,
     * although the stream-number splitters still throw on "".
     */
    private String verPath = "";
    private String verStatus = "";
    private String verEID = "";
    private String verVirtual = "";
    private String verReal = "";
    private String verAncestor = "";
    private String verElemType = "";
    private String verMergedAgainst = "";
    private String verPatchedFrom = "";
    private String verPatchBasis = "";
    private String verRevertedFrom = "";
    private String verRevertBasis = "";
    private String targetName = "";
    private String targetEID = "";
    private String verVirtualName = "";
    private String verRealName = "";
    private String verAncestorName = "";
    private String verMergedAgainstName = "";
    private String verPatchedFromName = "";
    private String verPatchBasisName = "";
    private String verRevertedFromName = "";
    private String verRevertBasisName = "";
    private boolean verIsDir;
    /**
     * Each instance starts with its own empty vector, so instances never share one unless
     * setIssueNumVector hands the same vector to several.
     */
    private Vector issueNumVector = new Vector();
}
