/*
 * Button definition that hands its XML element to XmlButtonImpl without adding behaviour.
 */
package com.evtetec.wf.definition.api;

import com.evtetec.wf.definition.impl.XmlButtonImpl;
import com.evtetec.wf.definition.tools.HZElement;

public class XMLButton extends XmlButtonImpl {

	private static final long serialVersionUID = 1L;

	/**
	 * 굳뫘字뺏綠格鑒앴
	 */
	public XMLButton(HZElement XML) {
		super(XML);
	}

}
