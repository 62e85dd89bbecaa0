package app.prefs;

import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

/**
 * Re-declares each chainable option method of the base with AppRequestOptions as the return type.
 * Chained calls then keep this type without casts at the call site. Every override only delegates
 * to super and casts the result.
 */
public final class AppRequestOptions extends e2.f_2 implements Cloneable {

    @Override
    public AppRequestOptions a(e2.a_2 arg0) {
        return (AppRequestOptions) super.a(arg0);
    }

    @Override
    public AppRequestOptions c() {
        return (AppRequestOptions) super.c();
    }

    /**
     * The cast succeeds only if the base copy keeps this runtime class. Otherwise it throws
     * ClassCastException.
     */
    @Override
    public AppRequestOptions clone() {
        return (AppRequestOptions) super.clone();
    }

    @Override
    public AppRequestOptions e(Class<?> arg0) {
        return (AppRequestOptions) super.e(arg0);
    }

    @Override
    public AppRequestOptions g(p1.a_2 arg0) {
        return (AppRequestOptions) super.g(arg0);
    }

    @Override
    public AppRequestOptions h(DownsampleStrategy arg0) {
        return (AppRequestOptions) super.h(arg0);
    }

    @Override
    public AppRequestOptions L() {
        return (AppRequestOptions) super.L();
    }

    @Override
    public AppRequestOptions M() {
        return (AppRequestOptions) super.M();
    }

    @Override
    public AppRequestOptions N() {
        return (AppRequestOptions) super.N();
    }

    @Override
    public AppRequestOptions O() {
        return (AppRequestOptions) super.O();
    }

    @Override
    public AppRequestOptions R(int arg0, int arg1) {
        return (AppRequestOptions) super.R(arg0, arg1);
    }

    @Override
    public AppRequestOptions S(com.bumptech.glide.Priority arg0) {
        return (AppRequestOptions) super.S(arg0);
    }

    @Override
    public AppRequestOptions W(m1.f_2 arg0, Object arg1) {
        return (AppRequestOptions) super.W(arg0, arg1);
    }

    @Override
    public AppRequestOptions X(m1.e_2 arg0) {
        return (AppRequestOptions) super.X(arg0);
    }

    @Override
    public AppRequestOptions Y(float arg0) {
        return (AppRequestOptions) super.Y(arg0);
    }

    @Override
    public AppRequestOptions Z(boolean arg0) {
        return (AppRequestOptions) super.Z(arg0);
    }

    @Override
    public AppRequestOptions c0(m1.k_2 arg0) {
        return (AppRequestOptions) super.c0(arg0);
    }

    @Override
    public AppRequestOptions e0(boolean arg0) {
        return (AppRequestOptions) super.e0(arg0);
    }
}
