package com.evtetec.wf.integration;

/**
 * The source an IData reads its data from; it carries nothing of its own.
 */
public class DataSource {
}
