package com.google.android.gms.d;

import com.google.android.gms.c.j;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class e<T extends e> {
    private final f b;
    private final List<c> c_3;
    protected final b_2 a;

    /**
     * The settings are checked by common.internal.c.a before they are stored, and the state is
     * built and has k() run on it before it is published in a.
     */
    protected e(f settings, j source) {
        com.google.android.gms.common.internal.c.a(settings);
        this.b = settings;
        this.c_3 = new ArrayList();
        b_2 state = new b_2(this, source);
        state.k();
        this.a = state;
    }

    protected void a(b_2 state) {
    }

    /**
     * Runs every entry of c_3 against the given state, in list order; with an empty list the state
     * passes through unchanged.
     */
    protected void b(b_2 state) {
        Iterator iterator = this.c_3.iterator();

        while(iterator.hasNext()) {
            ((c)iterator.next()).a(this, state);
        }

    }

    public b_2 l() {
        // l() runs the c_3 entries on the result of a.a(), never on a itself; m() returns a as
        // held.
        b_2 copy = this.a.a();
        this.b(copy);
        return copy;
    }

    public b_2 m() {
        return this.a;
    }

    public List<h> n() {
        return this.a.c();
    }

    protected f o() {
        return this.b;
    }
}
