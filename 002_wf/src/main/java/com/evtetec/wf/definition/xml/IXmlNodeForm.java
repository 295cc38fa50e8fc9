package com.evtetec.wf.definition.xml;

import com.evtetec.wf.definition.base.IXmlBase;

public interface IXmlNodeForm extends IXmlBase {
    /**
     * This id can be the placeholder FormList-0; in that case use getRealFormid for the form to
     * show.
     */
    public String getFormid();

    public String getFormButton();

    /**
     *  当 id 为 FormList-0 时，定义了 RealFormId ，
     *  那么这个时候，是显示多条内容的表单时，获取显示表单对应的 formID
     * @return
     */
    public String getRealFormid();
    public int getSort();
}
