// Stand-in for Realm's io.realm.DynamicRealmObject, for runs on the JVM (see README).
package io.realm;

import java.util.Map;

/**
 * One stored row as field values by name, as seen by a migration. Read-only.
 */
public class DynamicRealmObject {
    private final Map<String, Object> values;

    DynamicRealmObject(Map<String, Object> values) {
        this.values = values;
    }

    /**
     * The value of the field (String, Long, Integer or Boolean, or null).
     */
    public Object get(String fieldName) {
        if (!values.containsKey(fieldName)) {
            throw new IllegalArgumentException("No field '" + fieldName + "' in this row");
        }
        return values.get(fieldName);
    }
}
