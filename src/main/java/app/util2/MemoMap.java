/*
 * Wraps a Map with compute-if-absent, get-or-default and put-if-absent helpers. getOrCompute and
 * putIfAbsent treat a null stored value as absent.
 */
package app.util2;

import app.helper.callback.Mapper;

import java.util.Map;

public class MemoMap<K, V> {

    public Map<K, V> map;

    public MemoMap(Map<K, V> map) {
        this.map = map;
    }

    public V getOrCompute(K key, Mapper<? super K, ? extends V> mappingFunction) {
        if (mappingFunction == null) {
            throw null;
        } else {
            // For example, with the map {a=null}, calling getOrCompute("a", f) where f returns 5
            // stores and returns 5. If f returns null instead, nothing is stored and null is
            // returned.
            V oldValue = map.get(key);
            if (oldValue == null) {
                V newValue = mappingFunction.apply(key);
                if (newValue != null) {
                    map.put(key, newValue);
                    return newValue;
                }
            }

            return oldValue;
        }
    }

    public V getOrDefault(K key, V defaultValue) {
        Object value = this.map.get(key);
        // A key that is present but mapped to null returns null, not the default; only a missing
        // key gets the default.
        if (value == null && !map.containsKey(key)) {
            value = defaultValue;
        }
        return (V) value;
    }

    public V putIfAbsent(K key, V value) {
        Object oldValue = this.map.get(key);
        // The result is the old non-null value, or otherwise whatever put returned for the key.
        if (oldValue == null) {
            oldValue = map.put(key, value);
        }

        return (V) oldValue;
    }

}
