package com.evtetec.wf.global;

import com.evtetec.wf.definition.tools.StaticVarBase;

/**
 * Runtime constants; StaticVarExtend adds the engine's own to the definition model's markers.
 */
public interface StaticVar extends StaticVarBase {
}
