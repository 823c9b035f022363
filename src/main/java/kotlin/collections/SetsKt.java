package kotlin.collections;

import java.util.Set;

/**
 * Static facade forwarding to SetsKt__SetsJVMKt, SetsKt__SetsKt or SetsKt___SetsKt. The qualified
 * calls keep each method from recursing into itself.
 */
public final class SetsKt extends SetsKt___SetsKt {
    private SetsKt() {}

    public static Set a(Set set) {
        return SetsKt__SetsJVMKt.a(set);
    }

    public static Set b() {
        return SetsKt__SetsJVMKt.b();
    }

    public static Set c(Object obj) {
        return SetsKt__SetsJVMKt.c(obj);
    }

    public static Set d() {
        return SetsKt__SetsKt.d();
    }

    /**
     * e and g are varargs, so a call with no arguments passes an empty array.
     */
    public static Set e(Object... objArr) {
        return SetsKt__SetsKt.e(objArr);
    }

    public static Set g(Object... objArr) {
        return SetsKt__SetsKt.g(objArr);
    }

    public static Set h(Set set, Object obj) {
        return SetsKt___SetsKt.h(set, obj);
    }

    public static Set i(Set set, Iterable iterable) {
        return SetsKt___SetsKt.i(set, iterable);
    }

    public static Set j(Set set, Object obj) {
        return SetsKt___SetsKt.j(set, obj);
    }
}
