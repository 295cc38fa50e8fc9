/*
 * Evaluates a rule script in one of two ways. If InterfaceFactory turns the script text into an
 * IBaseRule, that rule runs with every stored parameter. Otherwise the text is executed as JEXL
 * against a context filled from form values, flow variables and the stored parameters. Parameters
 * set through setPara stay on the instance across exctu calls.
 */
package com.evtetec.wf.third.hz.rule.drools;

import com.evtetec.wf.core.factory.InterfaceFactory;
import com.evtetec.wf.core.rule.IBaseRule;
import com.evtetec.wf.core.runtime.RunningData;
import org.apache.commons.jexl3.JexlBuilder;
import org.apache.commons.jexl3.JexlContext;
import org.apache.commons.jexl3.JexlEngine;
import org.apache.commons.jexl3.MapContext;
import org.apache.commons.jexl3.introspection.JexlPermissions;

import java.util.HashMap;
import java.util.Map;

/**
 * 规则脚本的执行:脚本为IBaseRule的类名时执行该规则,否则作为JEXL表达式计算,
 * 变量为表单字段与流程变量(流程变量优先),函数F(a,..)为rulefun下的同名规则类
 */
public class DroolsImpl {

	/**
	 * Non-strict mode makes undefined variables evaluate as null rather than fail. silent(false)
	 * makes evaluation errors throw to the caller. Permissions start from JEXL's restricted set
	 * and also open this package, so scripts can call the Functions methods.
	 */
	private static final JexlEngine JEXL = new JexlBuilder().strict(false).silent(false)
			.permissions(JexlPermissions.RESTRICTED.compose("com.evtetec.wf.third.hz.rule.drools.*")).create();

	/**
	 * Used by both paths, as rule parameters or as JEXL variables. Entries are overwritten by key
	 * and never cleared.
	 */
	private final Map<String, Object> para = new HashMap<String, Object>();

	public DroolsImpl() {
	}

	public void setPara(String key, Object value) {
		para.put(key, value);
	}

	/**
	 * 空脚本视为通过;结果为"true"/"false"时转为Boolean
	 */
	public Object exctu(String script) throws Exception {
		if (script == null || script.trim().length() == 0) {
			return Boolean.TRUE;
		}
		RunningData rd = (RunningData) para.get("RunningData");
		// Every script is first tried as a class name. A JEXL expression reaches the second path
		// only when this lookup does not yield an IBaseRule.
		Object obj = InterfaceFactory.getNewInterface(script);
		if (obj instanceof IBaseRule) {
			IBaseRule br = (IBaseRule) obj;
			br.setRunningData(rd);
			for (Map.Entry<String, Object> e : para.entrySet()) {
				br.setParameter(e.getKey(), e.getValue());
			}
			return Boolean.valueOf(br.executeRule());
		}
		RuleContext ctx = new RuleContext(new Functions(rd));
		// Fill order matters, because each step overwrites same-named keys: form fields, then flow
		// variables, then parameters. A parameter named like a field therefore wins over both.
		if (rd != null) {
			putAll(ctx, rd.getInitData().getHashMap());
			putAll(ctx, rd.getInitData().getFlowVarMap());
		}
		putAll(ctx, para);
		// The script is compiled anew on every call, and nothing is cached between calls.
		return toBoolean(JEXL.createScript(script).execute(ctx));
	}

	private static void putAll(MapContext ctx, Map<String, ?> map) {
		if (map != null) {
			for (Map.Entry<String, ?> e : map.entrySet()) {
				ctx.set(e.getKey(), e.getValue());
			}
		}
	}

	private static Object toBoolean(Object value) {
		// Only the exact lowercase strings convert. "TRUE", a Boolean or null is returned
		// unchanged.
		return "true".equals(value) || "false".equals(value) ? Boolean.valueOf((String) value) : value;
	}

	/**
	 * 无前缀的函数由Functions提供
	 */
	private static class RuleContext extends MapContext implements JexlContext.NamespaceResolver {
		private final Functions functions;

		RuleContext(Functions functions) {
			this.functions = functions;
		}

		public Object resolveNamespace(String name) {
			// Only unprefixed calls, where the namespace is null, resolve to Functions, so scripts
			// write AllTrackReached() directly. Any prefixed call finds no namespace.
			return name == null ? functions : null;
		}
	}

	/**
	 * 脚本函数,各自交给com.evtetec.wf.third.hz.rule.rulefun下的同名规则(参数para={函数名,参数..})
	 */
	public static class Functions {
		private final RunningData rd;

		Functions(RunningData rd) {
			this.rd = rd;
		}

		public Object GetFieldValue(String field) {
			return call("GetFieldValue", field);
		}

		public Object GetFlowVarValue(String name) {
			return call("GetFlowVarValue", name);
		}

		public Object GetOrgSelected(String org) {
			return call("GetOrgSelected", org);
		}

		public Object SomeNodeTrackReached(String nodeid) {
			return call("SomeNodeTrackReached", nodeid);
		}

		public Object AllTrackReached() {
			return call("AllTrackReached");
		}

		/**
		 * Builds para as [name, args...]. For example, GetFieldValue("title") sends
		 * ["GetFieldValue", "title"]. The rule's own boolean return is ignored, and the script
		 * sees its result instead, with "true"/"false" turned into Boolean.
		 */
		private Object call(String name, String... args) {
			IBaseRule br = (IBaseRule) InterfaceFactory.getNewInterface("com.evtetec.wf.third.hz.rule.rulefun." + name);
			String[] p = new String[args.length + 1];
			p[0] = name;
			System.arraycopy(args, 0, p, 1, args.length);
			br.setParameter("para", p);
			// Running data must be present, because the current task node is read from it before
			// the rule runs.
			br.setParameter("taskNode", rd.getCurTaskNode());
			br.setRunningData(rd);
			br.executeRule();
			return toBoolean(br.getResult());
		}
	}
}
