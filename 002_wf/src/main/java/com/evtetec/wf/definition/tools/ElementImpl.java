/*
 * Package-private dom4j element wrapper that implements HZElement. The static factories are the
 * only way to create instances, so all wrappers come from XMLParseUtil and similar callers. Each
 * accessor reads the shared dom4j element directly, so edits made through any wrapper or through
 * the raw element show up at once.
 */
package com.evtetec.wf.definition.tools;

import java.util.ArrayList;
import java.util.List;

class ElementImpl implements HZElement {
   private static final long serialVersionUID = 1L;

   private ElementImpl() {
   }

   /**
    * Both constructors are private, which leaves getHZElement and getHZElementList as the only
    * ways to build a wrapper.
    */
   private ElementImpl(org.dom4j.Element element) {
      this.element = element;
   }

   private org.dom4j.Element element;

   @Override
   public org.dom4j.Element getElement() {
      return this.element;
   }

   @Override
   public String asXML() {
      // Every text accessor returns an empty string instead of failing when no element is wrapped.
      if (this.element == null)
         return "";
      return this.element.asXML();
   }

   @Override
   public String getName() {
      if (this.element == null)
         return "";
      return this.element.getName();
   }

   @Override
   public String getText() {
      if (this.element == null)
         return "";
      return this.element.getText();
   }

   @Override
   public String getTextTrim() {
      if (this.element == null)
         return "";
      return this.element.getTextTrim();
   }

   public static HZElement getHZElement(org.dom4j.Element element) {
      // A null element gives a null wrapper, so callers can test a lookup result for null.
      if (element == null)
         return null;
      return new ElementImpl(element);
   }

   public static List<HZElement> getHZElementList(List<org.dom4j.Element> lst) {
      // Builds a new list that holds one wrapper for each element, in the source order.
      List<HZElement> listResult = new ArrayList<>();
      int n = lst.size();
      org.dom4j.Element e;
      for (int i = 0; i < n; i++) {
         e = lst.get(i);
         listResult.add(new ElementImpl(e));
      }
      return listResult;
   }
}
