package com.evtetec.wf.config;

/**
 * Source of the language type (e.g. "zh_CN", "en_US") of the texts.
 */
public interface IGetLang {
	String getLangType();
}
