package app.face.capture.processor;

public final class ResultIgnorer<TResult> implements h.c.a.b.k.e {
    /**
     * Holds no state and ignores its type parameter, so one shared instance serves everywhere.
     */
    public static final ResultIgnorer INSTANCE = new ResultIgnorer<>();

    @Override
    public final void a(h.c.a.b.k.j_2 it) {
        // The completed detection task needs no further handling.
    }
}
