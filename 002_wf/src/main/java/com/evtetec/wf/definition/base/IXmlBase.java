/*
 * Contract for serializable definition objects that report emptiness and render their data as a
 * string.
 */
package com.evtetec.wf.definition.base;

import java.io.Serializable;

public interface IXmlBase extends Serializable {
    abstract public boolean isNull();

    abstract public String getDataString();
}
