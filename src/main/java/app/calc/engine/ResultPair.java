package app.calc.engine;

import l.h.a.a.a.d.b0.r;

/**
 * Pairs two values; both fields are final, set only by the constructor.
 */
public class ResultPair {
    public final r first;
    public final l.h.a.a.a.d.r second;

    public ResultPair(r first, l.h.a.a.a.d.r second) {
        this.first = first;
        this.second = second;
    }
}
