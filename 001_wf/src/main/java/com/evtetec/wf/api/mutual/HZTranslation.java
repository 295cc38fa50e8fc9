/*
 * Sends mutual-recognition data to another engine in a single HTTP POST and reports whether that
 * engine accepted it. executeRule reads the target address from the rule parameter "Server" and
 * the payload from "SendData", so both must be set before the rule runs. It serialises the payload
 * to JSON and posts it as UTF-8.
 */
package com.evtetec.wf.api.mutual;

import com.alibaba.fastjson.JSON;
import com.evtetec.wf.core.rule.BaseRuleImpl;
import com.evtetec.wf.core.rule.IBaseRule;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 互认传送类:把封装的数据(SendData:[业务数据,实例数据])以JSON数组POST到对方引擎(Server).
 * 对方的web层把两项交给HZInstance.unpackageInstanceData,并以其返回文本作应答:200且为空表示接收成功.
 */
public class HZTranslation extends BaseRuleImpl implements IBaseRule {
	private final static Logger LOGGER = LoggerFactory.getLogger(HZTranslation.class);

	@Override
	public boolean executeRule() {
		// A null or malformed address makes URI.create throw, and that exception is caught below,
		// so it ends in false rather than escaping.
		String server = (String) getParameter("Server");
		try {
			HttpRequest req = HttpRequest.newBuilder(URI.create(server))
					.header("Content-Type", "application/json;charset=UTF-8")
					.POST(HttpRequest.BodyPublishers.ofString(JSON.toJSONString(getParameter("SendData")), StandardCharsets.UTF_8)).build();
			HttpResponse<String> resp = HttpClient.newHttpClient().send(req, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
			// Acceptance needs both status 200 and an empty body. Any other status, or a 200 that
			// carries text such as an error returned by the receiver, is logged and the rule
			// returns false.
			if (resp.statusCode() == 200 && resp.body().isEmpty()) {
				return true;
			}
			LOGGER.warn("mutual data not received by {}: {} {}", server, resp.statusCode(), resp.body());
		} catch (Exception e) {
			// Network failures and interruptions are reported here as well, so executeRule never
			// throws on a failed send.
			LOGGER.warn("mutual data not sent to {}: {}", server, e.toString());
		}
		return false;
	}
}
