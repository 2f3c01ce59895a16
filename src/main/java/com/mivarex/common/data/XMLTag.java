/*
 * Models one XML element in memory, with a name, a parent link, an attribute table, ordered child
 * tags and text content added in pieces. toXML writes the subtree out recursively. The constructor
 * only records the parent, so a caller must also call parent.addTag to make the child appear in
 * the parent's output.
 */
package com.mivarex.common.data;

import com.mivarex.common.utils.StringUtilities;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

public class XMLTag
{
  public XMLTag(String name, XMLTag parent)
  {
    this.content = new StringBuffer();
    this.attributes = new Hashtable();
    this.tags = new ArrayList();

    this.name = name;
    this.parent = parent;
  }

  public String getName()
  {
    return this.name;
  }

  public XMLTag getParent()
  {
    return this.parent;
  }

  /**
   * Leading and trailing whitespace from the appended pieces is removed, so "  ok \n" reads as
   * "ok".
   */
  public String getContent()
  {
    return this.content.toString().trim();
  }

  public void appendToContent(String data)
  {
    this.content.append(data);
  }

  public void appendToContent(char[] data, int offset, int length)
  {
    this.content.append(data, offset, length);
  }

  public String getAttributeValue(String name)
  {
    return name == null ? null : (String)this.attributes.get(name);
  }

  public void addAttribute(String name, String value)
  {
    // A null name or value is ignored without error. A repeated name replaces the earlier value.
    if (name == null) return; if (value == null) return;
    this.attributes.put(name, value);
  }

  /**
   * Returns a copy of the list, so callers can't add or remove children this way, but the child
   * tags themselves are shared.
   */
  public List getTags()
  {
    return new ArrayList(this.tags);
  }

  public List getTags(String tagName)
  {
    ArrayList tagList = new ArrayList();
    if (tagName == null) return tagList;

    for (int i = 0; i < this.tags.size(); i++)
    {
      XMLTag childTag = (XMLTag)this.tags.get(i);
      if (tagName.equals(childTag.name))
        tagList.add(childTag);
    }
    return tagList;
  }
  
  /**
   * Returns only the first child with a matching name, or null when none matches.
   */
  public XMLTag getTag(String tagName)
  {
    XMLTag foundTag = null;
    if (tagName == null) return foundTag;

    for (int i = 0; i < this.tags.size(); i++)
    {
      XMLTag childTag = (XMLTag)this.tags.get(i);
      if (tagName.equals(childTag.name))
      {
        foundTag = childTag;
        break;
      }
    }
    return foundTag;
  }

  public void addTag(XMLTag tag)
  {
    if (tag == null) return;
    this.tags.add(tag);
  }

  public String toXML()
  {
    StringBuffer xmlBuffer = new StringBuffer();
    xmlBuffer.append("<");
    xmlBuffer.append(this.name);

    // Hashtable enumeration order is unspecified, so attributes may be written in a different
    // order from the one they were added in.
    Enumeration keys = this.attributes.keys();
    while (keys.hasMoreElements())
    {
      String key = (String)keys.nextElement();
      String value = (String)this.attributes.get(key);

      xmlBuffer.append(" ");
      xmlBuffer.append(key);
      xmlBuffer.append("=");
      xmlBuffer.append("\"");
      xmlBuffer.append(StringUtilities.toXMLString(value));
      xmlBuffer.append("\"");
    }

    xmlBuffer.append(">");
    xmlBuffer.append("\n");

    // All children are written before the text content, so text that came between child elements
    // ends up after them.
    for (int i = 0; i < this.tags.size(); i++)
    {
      XMLTag childTag = (XMLTag)this.tags.get(i);
      xmlBuffer.append(childTag.toXML());
    }
    String contentXML = contentToXML();
    if (contentXML.length() != 0)
    {
      xmlBuffer.append(contentXML);
      xmlBuffer.append("\n");
    }
    xmlBuffer.append("</");
    xmlBuffer.append(this.name);
    xmlBuffer.append(">");
    xmlBuffer.append("\n");
    return xmlBuffer.toString();
  }

  /**
   * Normalises the trimmed content with toStandardString and then escapes it for XML. toXML leaves
   * out the content line when the result is empty.
   */
  public String contentToXML()
  {
    String standardContent = StringUtilities.toStandardString(getContent());
    return StringUtilities.toXMLString(standardContent);
  }

  protected String name;
  protected XMLTag parent;
  protected StringBuffer content;
  protected Hashtable attributes;
  protected List tags;
}
