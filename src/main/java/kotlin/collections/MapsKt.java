package kotlin.collections;

import java.util.List;
import java.util.Map;

import kotlin.Pair;
import kotlin.sequences.Sequence;

/**
 * Static facade. Each method forwards unchanged to MapsKt__MapsJVMKt, MapsKt__MapsKt or
 * MapsKt___MapsKt, always through the qualified name so that it cannot call itself.
 */
public final class MapsKt extends MapsKt___MapsKt {
    private MapsKt() {}

    public static Map b(Map map) {
        return MapsKt__MapsJVMKt.b(map);
    }

    public static Map c() {
        return MapsKt__MapsJVMKt.c();
    }

    public static int d(int i) {
        return MapsKt__MapsJVMKt.d(i);
    }

    public static Map g() {
        return MapsKt__MapsKt.g();
    }

    public static Object h(Map map, Object obj) {
        return MapsKt__MapsKt.h(map, obj);
    }

    /**
     * Varargs: with no pairs, Java passes an empty array.
     */
    public static Map i(Pair... pairArr) {
        return MapsKt__MapsKt.i(pairArr);
    }

    public static Map k(Map map, Pair pair) {
        return MapsKt__MapsKt.k(map, pair);
    }

    public static Map n(Iterable iterable) {
        return MapsKt__MapsKt.n(iterable);
    }

    public static Map p(Map map) {
        return MapsKt__MapsKt.p(map);
    }

    public static Map r(Map map) {
        return MapsKt__MapsKt.r(map);
    }

    public static Sequence s(Map map) {
        return MapsKt___MapsKt.s(map);
    }

    public static List t(Map map) {
        return MapsKt___MapsKt.t(map);
    }
}
