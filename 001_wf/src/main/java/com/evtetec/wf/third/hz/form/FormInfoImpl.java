package com.evtetec.wf.third.hz.form;

import com.evtetec.wf.rule.form.FormInfo;
import com.evtetec.wf.rule.form.IFormInfo;
import com.evtetec.wf.tools.AccessUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Default form information, from TW_HZ_FORM_FIELD: one row per field or button (FIELDTYPE
 * "button") of a form, each row carrying its form's FORMNAME, TABLEID, FORMTYPE and VERSION.
 */
public class FormInfoImpl implements IFormInfo {

	/**
	 * The forms of the data source named by the argument (the designer passes its identifier).
	 */
	public List<FormInfo> loadFormList(String identifier) {
		List<FormInfo> forms = new ArrayList<FormInfo>();
		for (Map<String, Object> row : AccessUtil.getInstance().getMultiMap(
				"SELECT DISTINCT FORMID, FORMNAME, TABLEID, FORMTYPE, VERSION FROM TW_HZ_FORM_FIELD ORDER BY FORMID", null, identifier)) {
			FormInfo f = new FormInfo();
			f.setFormId(text(row.get("formid")));
			f.setFormName(text(row.get("formname")));
			f.setTableId(text(row.get("tableid")));
			f.setFormType(text(row.get("formtype")));
			f.setVersion(text(row.get("version")));
			forms.add(f);
		}
		return forms;
	}

	/**
	 * Buttons and fields of the forms: "F1~b1=Save;b2=Send,F2~...^F1~f1=Title;...,F2~...".
	 */
	public String getFiledAndActionByFormId(List<String> formIds, String identifier) {
		String sql = "SELECT FORMID, FIELDTYPE, FIELDID, FIELDNAME FROM TW_HZ_FORM_FIELD WHERE FORMID IN("
				+ String.join(",", Collections.nCopies(formIds.size(), "?")) + ") ORDER BY FORMID, FIELDID";
		Map<String, StringBuilder> buttons = new LinkedHashMap<String, StringBuilder>();
		Map<String, StringBuilder> fields = new LinkedHashMap<String, StringBuilder>();
		for (Map<String, Object> row : AccessUtil.getInstance().getMultiMap(sql, formIds, identifier)) {
			Map<String, StringBuilder> part = "button".equals(row.get("fieldtype")) ? buttons : fields;
			part.computeIfAbsent(text(row.get("formid")), k -> new StringBuilder())
					.append(text(row.get("fieldid"))).append('=').append(text(row.get("fieldname"))).append(';');
		}
		return join(buttons) + "^" + join(fields);
	}

	private static String join(Map<String, StringBuilder> part) {
		List<String> forms = new ArrayList<String>();
		part.forEach((formId, items) -> forms.add(formId + "~" + items));
		return String.join(",", forms);
	}

	private static String text(Object o) {
		return o == null ? "" : String.valueOf(o);
	}
}
