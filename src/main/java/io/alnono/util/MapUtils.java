/*
 * Insertion order keeps the form fields and the token text in put order.
 */
package io.alnono.util;

import java.util.LinkedHashMap;
import java.util.Map;

public class MapUtils {
    public static Map newMap() {
        return new LinkedHashMap();
    }
}
