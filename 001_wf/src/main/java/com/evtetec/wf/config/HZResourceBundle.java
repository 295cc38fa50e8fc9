/*
 * Loads the settings once per JVM into a shared Properties object and answers each getter with a
 * fresh lookup. Because of that, a system property set later still takes effect on the next call.
 * Flags are parsed as booleans, the pool size as an int, and the plug-in getters return class
 * names for a loader to build.
 */
package com.evtetec.wf.config;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * Engine switches and plug-in class names, read once from the classpath file wf.properties
 * (keys "engine.*" and "plugin.*"). A system property of the same name overrides a key. A missing
 * key takes the default given here.
 */
public class HZResourceBundle {
	/**
	 * Created eagerly when the class initialises. If reading the file fails, the
	 * IllegalStateException thrown at that point surfaces as an ExceptionInInitializerError, and
	 * the class is then unusable.
	 */
	private static final HZResourceBundle INSTANCE = new HZResourceBundle();

	private final Properties props = new Properties();

	private HZResourceBundle() {
		try (InputStream in = HZResourceBundle.class.getClassLoader().getResourceAsStream("wf.properties")) {
			// A missing file is not an error, so every getter then falls back to its default.
			if (in != null) {
				props.load(new InputStreamReader(in, StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			throw new IllegalStateException("wf.properties", e);
		}
	}

	public static HZResourceBundle getInstance() {
		return INSTANCE;
	}

	private String get(String key, String def) {
		// The lookup order is the system property, then the file, then the default. The result is
		// trimmed, so " 8 " in the file reads as "8".
		return System.getProperty(key, props.getProperty(key, def)).trim();
	}

	private boolean is(String key) {
		// Only "true", in any letter case, gives true. Any other text, or a missing key, gives
		// false.
		return Boolean.parseBoolean(get(key, "false"));
	}

	public boolean isVerUseJson() {
		// This switch is the only boolean that defaults to true.
		return Boolean.parseBoolean(get("engine.ver.use.json", "true"));
	}

	public boolean isSaveToDBWhenStartInstance() {
		return is("engine.save.to.db.when.start.instance");
	}

	public boolean IsClearVersion() {
		return is("engine.clear.version");
	}

	public String getSendReaderAction() {
		return get("engine.send.reader.action", "");
	}

	public boolean isDoneAuthFormAuthorNode() {
		return is("engine.done.auth.form.author.node");
	}

	public boolean isMoveEndInstanceDataToOtherTable() {
		return is("engine.move.end.instance.data.to.other.table");
	}

	public int getCorePoolSize() {
		// A value that is not a number throws NumberFormatException on every call. With no
		// setting, the pool size is 4.
		return Integer.parseInt(get("engine.core.pool.size", "4"));
	}

	public String getOrganizationClassName() {
		return get("plugin.organization.class", "com.evtetec.wf.third.def.organization.OrganizationImpl");
	}

	public String getCalendarClassName() {
		return get("plugin.calendar.class", "com.evtetec.wf.third.def.calendar.HZCalendarImpl");
	}

	public String getAuthorityClassName() {
		return get("plugin.authority.class", "com.evtetec.wf.third.def.authority.AuthorityImpl");
	}

	public String getTodoClassName() {
		return get("plugin.todo.class", "com.evtetec.wf.third.hz.todo.TodoImpl");
	}

	public String getAppClassName() {
		return get("plugin.app.class", "com.evtetec.wf.third.hz.application.AppImpl");
	}

	public String getMessageMoudleClassName() {
		return get("plugin.message.mould.class", "com.evtetec.wf.third.hz.message.MessageMouldImpl");
	}

	public String getFormInfoClassName() {
		return get("plugin.form.info.class", "com.evtetec.wf.third.hz.form.FormInfoImpl");
	}

	public String getTrackLogClassName() {
		return get("plugin.track.log.class", "com.evtetec.wf.rule.defa.TrackLogDefault");
	}

	public String getFlowExtendCfgClassName() {
		// An empty default means no extension configuration class is named unless one is
		// configured.
		return get("plugin.flow.extend.cfg.class", "");
	}

	public String getTaskClassName() {
		return get("plugin.task.class", "com.evtetec.wf.third.hz.task.TaskImpl");
	}

	public String getTransactionClassName() {
		return get("plugin.transaction.class", "com.evtetec.wf.third.hz.transaction.HZTransactionImpl");
	}

	public String getRuleEngineClassName() {
		return get("plugin.rule.engine.class", "com.evtetec.wf.third.hz.rule.RuleEngineImpl");
	}
}
