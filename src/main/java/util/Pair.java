package util;

/**
 * A key with a value. Pairs sort by value in ascending order, so a list of (revision, time gap)
 * sorted with Collections.sort starts with the smallest gap.
 */
public class Pair<K, V extends Comparable<V>> implements Comparable<Pair<K, V>> {

    private final K key;
    private final V value;

    public Pair(K key, V value) {
        this.key = key;
        this.value = value;
    }

    public K getKey() {
        return key;
    }

    public V getValue() {
        return value;
    }

    @Override
    public int compareTo(Pair<K, V> other) {
        return value.compareTo(other.value);
    }
}
