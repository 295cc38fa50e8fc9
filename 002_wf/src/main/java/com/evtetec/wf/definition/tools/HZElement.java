/*
 * Serializable view of a dom4j element that exposes its raw node and text accessors.
 */
package com.evtetec.wf.definition.tools;

import java.io.Serializable;

public interface HZElement extends Serializable {
   long serialVersionUID = 1L;

   org.dom4j.Element getElement();

   String asXML();

   String getName();

   String getText();

   String getTextTrim();
}
