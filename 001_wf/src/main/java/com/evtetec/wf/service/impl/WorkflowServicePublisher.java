/*
 * Standalone entry point: builds the address from the configured port, publishes a new
 * WorkflowServiceImpl through the JAX-WS Endpoint API, then prints the WSDL address.
 */
package com.evtetec.wf.service.impl;

import com.evtetec.profile.AppConfig;

import javax.xml.ws.Endpoint;

/**
 * 在本机发布WorkflowService: http://localhost:<service.port>/wf/WorkflowService (WSDL: 同一地址加 ?wsdl).
 * 端口取自 wf.properties 的 service.port, 同名的系统属性优先.
 */
public class WorkflowServicePublisher {

	public static void main(String[] args) {
		String address = "http://localhost:" + System.getProperty("service.port", AppConfig.get("service", "port")) + "/wf/WorkflowService";
		Endpoint.publish(address, new WorkflowServiceImpl());
		System.out.println("WorkflowService published, WSDL: " + address + "?wsdl");
	}
}
