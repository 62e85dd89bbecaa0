/*
 * Mirrors the fluent option setters of Glide's RequestOptions so that each one returns
 * AppRequestOptions, letting options built in the app chain without casts. Every method delegates
 * to the base class and casts its result back, adding no rules of its own.
 * AppRequestManager.setRequestOptions relies on this type: options of any other class are copied
 * into a new instance through apply() before they are stored.
 */
package app.prefs;

import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

/**
 * Final, so the narrowing casts in this class and in AppRequestManager meet only this exact class.
 */
public final class AppRequestOptions extends com.bumptech.glide.request.RequestOptions implements Cloneable {

    /**
     * AppRequestManager turns foreign options into this type by calling new
     * AppRequestOptions().apply(other), so this is the conversion path for every default option
     * set.
     */
    @Override
    public AppRequestOptions apply(com.bumptech.glide.request.BaseRequestOptions arg0) {
        return (AppRequestOptions) super.apply(arg0);
    }

    /**
     * lock() and autoClone() keep the narrowed type, so frozen or copy-on-change options still
     * chain as AppRequestOptions.
     */
    @Override
    public AppRequestOptions autoClone() {
        return (AppRequestOptions) super.autoClone();
    }

    @Override
    public AppRequestOptions clone() {
        return (AppRequestOptions) super.clone();
    }

    @Override
    public AppRequestOptions decode(Class<?> arg0) {
        return (AppRequestOptions) super.decode(arg0);
    }

    @Override
    public AppRequestOptions diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy arg0) {
        return (AppRequestOptions) super.diskCacheStrategy(arg0);
    }

    @Override
    public AppRequestOptions downsample(DownsampleStrategy arg0) {
        return (AppRequestOptions) super.downsample(arg0);
    }

    @Override
    public AppRequestOptions lock() {
        return (AppRequestOptions) super.lock();
    }

    @Override
    public AppRequestOptions optionalCenterCrop() {
        return (AppRequestOptions) super.optionalCenterCrop();
    }

    @Override
    public AppRequestOptions optionalCenterInside() {
        return (AppRequestOptions) super.optionalCenterInside();
    }

    @Override
    public AppRequestOptions optionalCircleCrop() {
        return (AppRequestOptions) super.optionalCircleCrop();
    }

    @Override
    public AppRequestOptions override(int arg0, int arg1) {
        return (AppRequestOptions) super.override(arg0, arg1);
    }

    @Override
    public AppRequestOptions priority(com.bumptech.glide.Priority arg0) {
        return (AppRequestOptions) super.priority(arg0);
    }

    /**
     * The value is a raw Object and is not checked here against the option's declared type.
     */
    @Override
    public AppRequestOptions set(com.bumptech.glide.load.Option arg0, Object arg1) {
        return (AppRequestOptions) super.set(arg0, arg1);
    }

    @Override
    public AppRequestOptions signature(com.bumptech.glide.load.Key arg0) {
        return (AppRequestOptions) super.signature(arg0);
    }

    @Override
    public AppRequestOptions sizeMultiplier(float arg0) {
        return (AppRequestOptions) super.sizeMultiplier(arg0);
    }

    @Override
    public AppRequestOptions skipMemoryCache(boolean arg0) {
        return (AppRequestOptions) super.skipMemoryCache(arg0);
    }

    @Override
    public AppRequestOptions transform(com.bumptech.glide.load.Transformation arg0) {
        return (AppRequestOptions) super.transform(arg0);
    }

    @Override
    public AppRequestOptions useAnimationPool(boolean arg0) {
        return (AppRequestOptions) super.useAnimationPool(arg0);
    }
}
