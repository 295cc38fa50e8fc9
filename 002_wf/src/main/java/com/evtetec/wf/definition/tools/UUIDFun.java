/*
 * Static access to one shared UUIDGenerator, whose string form is returned as an id.
 */
package com.evtetec.wf.definition.tools;

public class UUIDFun {

    private static UUIDGenerator uuidGenerator = new UUIDGenerator();

    public static String getUnid() {
        return uuidGenerator.toString();
    }
}
