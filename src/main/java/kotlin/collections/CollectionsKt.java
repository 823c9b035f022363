package kotlin.collections;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import kotlin.jvm.functions.Function1;
import kotlin.sequences.Sequence;

/**
 * Static facade over six classes. Each method forwards to exactly one of them, with arguments
 * unchanged and in order. The target differs per method, so moving or adding one means checking
 * which class it should call.
 */
public final class CollectionsKt extends CollectionsKt___CollectionsKt {
    /**
     * The private constructor ensures the class is never instantiated.
     */
    private CollectionsKt() {}

    public static Object A(List list) {
        // Keep the class qualifier on every call. Unqualified, A(list) would bind to this method
        // itself and recurse until the stack overflows.
        return CollectionsKt__MutableCollectionsKt.A(list);
    }

    public static boolean B(Iterable iterable, Function1 function1) {
        return CollectionsKt__MutableCollectionsKt.B(iterable, function1);
    }

    public static List G(List list) {
        // G is the only method routed to CollectionsKt__ReversedViewsKt.
        return CollectionsKt__ReversedViewsKt.G(list);
    }

    public static Sequence L(Iterable iterable) {
        return CollectionsKt___CollectionsKt.L(iterable);
    }

    public static boolean M(Iterable iterable, Object obj) {
        return CollectionsKt___CollectionsKt.M(iterable, obj);
    }

    public static List N(Iterable iterable) {
        return CollectionsKt___CollectionsKt.N(iterable);
    }

    public static Object Q(List list) {
        return CollectionsKt___CollectionsKt.Q(list);
    }

    public static Object R(List list) {
        return CollectionsKt___CollectionsKt.R(list);
    }

    public static Object S(List list, int i) {
        return CollectionsKt___CollectionsKt.S(list, i);
    }

    public static Set U(Iterable iterable, Iterable iterable2) {
        return CollectionsKt___CollectionsKt.U(iterable, iterable2);
    }

    /**
     * W and Y pass every argument through without change, including the trailing int and Object.
     */
    public static Appendable W(Iterable iterable, Appendable appendable, CharSequence charSequence, CharSequence charSequence2, CharSequence charSequence3, int i, CharSequence charSequence4, Function1 function1, int i2, Object obj) {
        return CollectionsKt___CollectionsKt.W(iterable, appendable, charSequence, charSequence2, charSequence3, i, charSequence4, function1, i2, obj);
    }

    public static String Y(Iterable iterable, CharSequence charSequence, CharSequence charSequence2, CharSequence charSequence3, int i, CharSequence charSequence4, Function1 function1, int i2, Object obj) {
        return CollectionsKt___CollectionsKt.Y(iterable, charSequence, charSequence2, charSequence3, i, charSequence4, function1, i2, obj);
    }

    public static Object Z(List list) {
        return CollectionsKt___CollectionsKt.Z(list);
    }

    public static List a(List list) {
        // a, c, d and e go to CollectionsKt__CollectionsJVMKt rather than the superclass.
        return CollectionsKt__CollectionsJVMKt.a(list);
    }

    public static Object a0(List list) {
        return CollectionsKt___CollectionsKt.a0(list);
    }

    public static Comparable b0(Iterable iterable) {
        return CollectionsKt___CollectionsKt.b0(iterable);
    }

    public static List c() {
        return CollectionsKt__CollectionsJVMKt.c();
    }

    public static Comparable c0(Iterable iterable) {
        return CollectionsKt___CollectionsKt.c0(iterable);
    }

    public static List d(Object obj) {
        return CollectionsKt__CollectionsJVMKt.d(obj);
    }

    public static List d0(Collection collection, Iterable iterable) {
        return CollectionsKt___CollectionsKt.d0(collection, iterable);
    }

    /**
     * Here the int comes before the array, and that order is passed through as is.
     */
    public static Object[] e(int i, Object[] objArr) {
        return CollectionsKt__CollectionsJVMKt.e(i, objArr);
    }

    public static List e0(Collection collection, Object obj) {
        return CollectionsKt___CollectionsKt.e0(collection, obj);
    }

    public static List f0(Iterable iterable) {
        return CollectionsKt___CollectionsKt.f0(iterable);
    }

    public static List g() {
        return CollectionsKt__CollectionsKt.g();
    }

    public static Object g0(Iterable iterable) {
        return CollectionsKt___CollectionsKt.g0(iterable);
    }

    public static int h(List list) {
        return CollectionsKt__CollectionsKt.h(list);
    }

    /**
     * Varargs: Java callers may pass separate values or one array. With no values, an empty array
     * is passed.
     */
    public static List i(Object... objArr) {
        return CollectionsKt__CollectionsKt.i(objArr);
    }

    public static List i0(Iterable iterable) {
        return CollectionsKt___CollectionsKt.i0(iterable);
    }

    public static List j(Object... objArr) {
        return CollectionsKt__CollectionsKt.j(objArr);
    }

    public static List j0(Iterable iterable, Comparator comparator) {
        return CollectionsKt___CollectionsKt.j0(iterable, comparator);
    }

    public static List k(Object... objArr) {
        return CollectionsKt__CollectionsKt.k(objArr);
    }

    public static List k0(Iterable iterable, int i) {
        return CollectionsKt___CollectionsKt.k0(iterable, i);
    }

    /**
     * m and n take nothing and return nothing, so their whole effect lies in the target class.
     */
    public static void m() {
        CollectionsKt__CollectionsKt.m();
    }

    public static int[] m0(Collection collection) {
        return CollectionsKt___CollectionsKt.m0(collection);
    }

    public static void n() {
        CollectionsKt__CollectionsKt.n();
    }

    public static List n0(Iterable iterable) {
        return CollectionsKt___CollectionsKt.n0(iterable);
    }

    public static int o(Iterable iterable, int i) {
        // o is the only method routed to CollectionsKt__IterablesKt.
        return CollectionsKt__IterablesKt.o(iterable, i);
    }

    public static List p0(Collection collection) {
        return CollectionsKt___CollectionsKt.p0(collection);
    }

    public static Set q0(Iterable iterable) {
        return CollectionsKt___CollectionsKt.q0(iterable);
    }

    public static Set r0(Iterable iterable) {
        return CollectionsKt___CollectionsKt.r0(iterable);
    }

    public static boolean s(Collection collection, Iterable iterable) {
        return CollectionsKt__MutableCollectionsKt.s(collection, iterable);
    }

    public static List s0(Iterable iterable, Iterable iterable2) {
        return CollectionsKt___CollectionsKt.s0(iterable, iterable2);
    }

    public static boolean t(Collection collection, Object[] objArr) {
        return CollectionsKt__MutableCollectionsKt.t(collection, objArr);
    }

    public static boolean x(Iterable iterable, Function1 function1) {
        return CollectionsKt__MutableCollectionsKt.x(iterable, function1);
    }

    public static boolean y(List list, Function1 function1) {
        return CollectionsKt__MutableCollectionsKt.y(list, function1);
    }

    public static Object z(List list) {
        return CollectionsKt__MutableCollectionsKt.z(list);
    }
}
