package com.google.android.gms.e;

import com.google.android.gms.common.e;

import java.lang.reflect.Method;

public class a_2 {
    /**
     * c starts null; a is taken from e.a() once, when the class loads.
     */
    private static Method c = null;
    private static final Object b = new Object();
    private static final e a = e.a();
}
