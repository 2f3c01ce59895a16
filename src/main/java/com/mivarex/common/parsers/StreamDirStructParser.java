/*
 * Collects one three-item Vector per Element tag seen by the SAX callbacks, holding its Name,
 * HasSubDirs and Id attribute values in that order, so getDirStruct returns the entries in
 * document order.
 */
package com.mivarex.common.parsers;

import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class StreamDirStructParser extends MivaRexHandler {

  private Vector dirStruct = new Vector();

  public StreamDirStructParser() {

  }

  public void startElement(String uri, String localName, String name,
                           Attributes attrs) throws
      SAXException {
    super.startElement(uri, localName, name, attrs);
    // Defaults apply when an attribute is absent; for example, an Element carrying only Id="7" is
    // stored as ["", "no", "7"].
    String elemName = "";
    String hasSubDirs = "no";
    String elemId = "0";
    if (attrs != null) {
      if (name.equalsIgnoreCase("Element")) {
        for (int i = 0; i < attrs.getLength(); i++) {
          if (attrs.getQName(i).equalsIgnoreCase("Name"))
            elemName = attrs.getValue(i);
          else if (attrs.getQName(i).equalsIgnoreCase("HasSubDirs"))
            hasSubDirs = attrs.getValue(i);
          else if (attrs.getQName(i).equalsIgnoreCase("Id"))
            elemId = attrs.getValue(i);
        }
        Vector data = new Vector(3);
        data.add(elemName);
        data.add(hasSubDirs);
        data.add(elemId);
        dirStruct.add(data);
      }

    }

  }

  public Vector getDirStruct() {
    return dirStruct;
  }
}
