package com.evtetec.wf.definition.tools;

import java.util.UUID;

/**
 * Gives a new unique id of 32 characters each time its string form is read.
 */
class UUIDGenerator {

    @Override
    public String toString() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
