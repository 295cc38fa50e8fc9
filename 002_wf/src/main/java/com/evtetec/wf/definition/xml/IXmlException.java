/*
 * Exception entry listed by IXmlNode.getExceptions, giving name, code, message, send-user, deal
 * type and deal value, all as strings.
 */
package com.evtetec.wf.definition.xml;

import com.evtetec.wf.definition.base.IXmlBase;

public interface IXmlException extends IXmlBase {

    public String getExceptionName();

    public String getExceptionCode();

    public String getExceptionMsg();

    public String getExceptionSendUser();

    public String getExceptionDealType();

    public String getExceptionDeal();

}
