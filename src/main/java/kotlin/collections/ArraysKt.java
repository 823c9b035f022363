package kotlin.collections;

import java.io.IOException;
import java.util.List;

import kotlin.jvm.functions.Function1;

/**
 * Static facade. Every method forwards to ArraysKt___ArraysKt or ArraysKt___ArraysJvmKt with its
 * arguments unchanged and in the same order.
 */
public final class ArraysKt extends ArraysKt___ArraysKt {
    /**
     * The private constructor keeps the facade from being instantiated, so it is reached only
     * through static calls.
     */
    private ArraysKt() {}

    public static char A(char[] cArr) {
        // Keep the target class named here. An unqualified A(cArr) would bind to this very method
        // and recurse until the stack overflows.
        return ArraysKt___ArraysKt.A(cArr);
    }

    public static Object B(Object[] objArr) {
        return ArraysKt___ArraysKt.B(objArr);
    }

    public static List E(Object[] objArr) {
        return ArraysKt___ArraysKt.E(objArr);
    }

    public static List F(int[] iArr) {
        return ArraysKt___ArraysKt.F(iArr);
    }

    /**
     * From c through n the target is ArraysKt___ArraysJvmKt, not the superclass. Keep each method
     * paired with its own target.
     */
    public static List c(Object[] objArr) {
        return ArraysKt___ArraysJvmKt.c(objArr);
    }

    public static Object[] d(Object[] objArr, Object[] objArr2, int i, int i2, int i3) {
        return ArraysKt___ArraysJvmKt.d(objArr, objArr2, i, i2, i3);
    }

    public static Object[] e(Object[] objArr, Object[] objArr2, int i, int i2, int i3, int i4, Object obj) {
        return ArraysKt___ArraysJvmKt.e(objArr, objArr2, i, i2, i3, i4, obj);
    }

    public static Object[] f(Object[] objArr, int i, int i2) {
        return ArraysKt___ArraysJvmKt.f(objArr, i, i2);
    }

    public static void g(int[] iArr, int i, int i2, int i3) {
        ArraysKt___ArraysJvmKt.g(iArr, i, i2, i3);
    }

    public static void i(Object[] objArr, Object obj, int i, int i2, int i3, Object obj2) {
        ArraysKt___ArraysJvmKt.i(objArr, obj, i, i2, i3, obj2);
    }

    public static float[] j(float[] fArr, float[] fArr2) {
        return ArraysKt___ArraysJvmKt.j(fArr, fArr2);
    }

    public static int[] k(int[] iArr, int[] iArr2) {
        return ArraysKt___ArraysJvmKt.k(iArr, iArr2);
    }

    public static long[] l(long[] jArr, long[] jArr2) {
        return ArraysKt___ArraysJvmKt.l(jArr, jArr2);
    }

    public static Object[] m(Object[] objArr, Object[] objArr2) {
        return ArraysKt___ArraysJvmKt.m(objArr, objArr2);
    }

    public static boolean[] n(boolean[] zArr, boolean[] zArr2) {
        return ArraysKt___ArraysJvmKt.n(zArr, zArr2);
    }

    /**
     * From q through z the calls go back to ArraysKt___ArraysKt.
     */
    public static boolean q(Object[] objArr, Object obj) {
        return ArraysKt___ArraysKt.q(objArr, obj);
    }

    public static List r(Object[] objArr, int i) {
        return ArraysKt___ArraysKt.r(objArr, i);
    }

    public static List s(Object[] objArr) {
        return ArraysKt___ArraysKt.s(objArr);
    }

    public static Object v(Object[] objArr, int i) {
        return ArraysKt___ArraysKt.v(objArr, i);
    }

    /**
     * z declares IOException, so Java callers must catch it or declare it themselves.
     */
    public static String z(Object[] objArr, CharSequence charSequence, CharSequence charSequence2, CharSequence charSequence3, int i, CharSequence charSequence4, Function1 function1, int i2, Object obj) throws IOException {
        return ArraysKt___ArraysKt.z(objArr, charSequence, charSequence2, charSequence3, i, charSequence4, function1, i2, obj);
    }
}
