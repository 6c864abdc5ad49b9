/*
 * Makes new object ids: a random UUID with its dashes removed, which leaves 32 hex characters.
 */
package com.pelnenix.util;

import java.util.UUID;

public class OidGenerator {

    public static String generateOidString() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
