package app.prefs;

import android.content.Context;

import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

/**
 * Builder counterpart of AppRequestOptions: each override delegates to super and narrows the
 * return type to AppRequestBuilder. It extends the raw RequestBuilder type, so the resource type
 * is not checked at compile time.
 */
public class AppRequestBuilder extends com.bumptech.glide.RequestBuilder implements Cloneable {
    /**
     * The constructor is package-private, so only code in app.prefs creates builders, such as
     * AppRequestManager.as().
     */
    AppRequestBuilder(com.bumptech.glide.Glide glide, com.bumptech.glide.RequestManager requestManager, Class<?> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    public AppRequestBuilder e(Class<?> arg0) {
        return (AppRequestBuilder) super.e(arg0);
    }

    @Override
    public AppRequestBuilder g(p1.a_2 arg0) {
        return (AppRequestBuilder) super.g(arg0);
    }

    @Override
    public AppRequestBuilder h(DownsampleStrategy arg0) {
        return (AppRequestBuilder) super.h(arg0);
    }

    /**
     * Both load overloads keep the chain typed as AppRequestBuilder. Each cast needs the base to
     * return this builder or another AppRequestBuilder.
     */
    @Override
    public AppRequestBuilder load(Integer arg0) {
        return (AppRequestBuilder) super.load(arg0);
    }

    @Override
    public AppRequestBuilder t0(Object arg0) {
        return (AppRequestBuilder) super.t0(arg0);
    }

    @Override
    public AppRequestBuilder load(String arg0) {
        return (AppRequestBuilder) super.load(arg0);
    }

    @Override
    public AppRequestBuilder M() {
        return (AppRequestBuilder) super.M();
    }

    @Override
    public AppRequestBuilder N() {
        return (AppRequestBuilder) super.N();
    }

    @Override
    public AppRequestBuilder O() {
        return (AppRequestBuilder) super.O();
    }

    @Override
    public AppRequestBuilder R(int arg0, int arg1) {
        return (AppRequestBuilder) super.R(arg0, arg1);
    }

    @Override
    public AppRequestBuilder S(com.bumptech.glide.Priority arg0) {
        return (AppRequestBuilder) super.S(arg0);
    }

    @Override
    public AppRequestBuilder W(m1.f_2 arg0, Object arg1) {
        return (AppRequestBuilder) super.W(arg0, arg1);
    }

    @Override
    public AppRequestBuilder X(m1.e_2 arg0) {
        return (AppRequestBuilder) super.X(arg0);
    }

    @Override
    public AppRequestBuilder Y(float arg0) {
        return (AppRequestBuilder) super.Y(arg0);
    }

    @Override
    public AppRequestBuilder Z(boolean arg0) {
        return (AppRequestBuilder) super.Z(arg0);
    }

    @Override
    public AppRequestBuilder c0(m1.k_2 arg0) {
        return (AppRequestBuilder) super.c0(arg0);
    }

    @Override
    public AppRequestBuilder e0(boolean arg0) {
        return (AppRequestBuilder) super.e0(arg0);
    }

    @Override
    public AppRequestBuilder f0(e2.e_2 arg0) {
        return (AppRequestBuilder) super.f0(arg0);
    }

    @Override
    public AppRequestBuilder a(e2.a_2 arg0) {
        return (AppRequestBuilder) super.a(arg0);
    }

    /**
     * The cast succeeds only if the base clone keeps the runtime class of this builder.
     */
    @Override
    public AppRequestBuilder clone() {
        return (AppRequestBuilder) super.clone();
    }

}
