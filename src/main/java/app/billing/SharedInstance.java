package app.billing;

public final class SharedInstance implements g.b.a.a.b_2 {
    /**
     * Has no fields, so this one shared instance can serve every caller.
     */
    public static final SharedInstance instance = new SharedInstance();
}
