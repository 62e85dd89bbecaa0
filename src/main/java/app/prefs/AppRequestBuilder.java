/*
 * Narrows the return type of Glide's request-builder calls to AppRequestBuilder, so a chain such
 * as load(url).override(w, h).priority(p) keeps the app type at every step. Each override only
 * calls the base method and casts its result, adding no behaviour of its own. The casts hold only
 * while the base method hands back an object of this runtime class. The raw base type leaves
 * arguments such as Class, Option and Transformation unchecked against any resource type.
 */
package app.prefs;

import android.content.Context;

import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

public class AppRequestBuilder extends com.bumptech.glide.RequestBuilder implements Cloneable {
    /**
     * Package-private, so only code in app.prefs, such as AppRequestManager.as(), creates
     * builders. transcodeClass is the resource class the request produces, for example Bitmap for
     * asBitmap().
     */
    AppRequestBuilder(com.bumptech.glide.Glide glide, com.bumptech.glide.RequestManager requestManager, Class<?> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    public AppRequestBuilder decode(Class arg0) {
        return (AppRequestBuilder) super.decode(arg0);
    }

    @Override
    public AppRequestBuilder diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy arg0) {
        return (AppRequestBuilder) super.diskCacheStrategy(arg0);
    }

    @Override
    public AppRequestBuilder downsample(DownsampleStrategy arg0) {
        return (AppRequestBuilder) super.downsample(arg0);
    }

    /**
     * The Integer and String overloads stay alongside load(Object) because the compiler picks the
     * most specific overload, and each one must return this type too.
     */
    @Override
    public AppRequestBuilder load(Integer arg0) {
        return (AppRequestBuilder) super.load(arg0);
    }

    @Override
    public AppRequestBuilder load(Object arg0) {
        return (AppRequestBuilder) super.load(arg0);
    }

    @Override
    public AppRequestBuilder load(String arg0) {
        return (AppRequestBuilder) super.load(arg0);
    }

    @Override
    public AppRequestBuilder optionalCenterCrop() {
        return (AppRequestBuilder) super.optionalCenterCrop();
    }

    @Override
    public AppRequestBuilder optionalCenterInside() {
        return (AppRequestBuilder) super.optionalCenterInside();
    }

    @Override
    public AppRequestBuilder optionalCircleCrop() {
        return (AppRequestBuilder) super.optionalCircleCrop();
    }

    @Override
    public AppRequestBuilder override(int arg0, int arg1) {
        return (AppRequestBuilder) super.override(arg0, arg1);
    }

    @Override
    public AppRequestBuilder priority(com.bumptech.glide.Priority arg0) {
        return (AppRequestBuilder) super.priority(arg0);
    }

    /**
     * The value is a raw Object and is not checked against the option's type here.
     */
    @Override
    public AppRequestBuilder set(com.bumptech.glide.load.Option arg0, Object arg1) {
        return (AppRequestBuilder) super.set(arg0, arg1);
    }

    @Override
    public AppRequestBuilder signature(com.bumptech.glide.load.Key arg0) {
        return (AppRequestBuilder) super.signature(arg0);
    }

    @Override
    public AppRequestBuilder sizeMultiplier(float arg0) {
        return (AppRequestBuilder) super.sizeMultiplier(arg0);
    }

    @Override
    public AppRequestBuilder skipMemoryCache(boolean arg0) {
        return (AppRequestBuilder) super.skipMemoryCache(arg0);
    }

    @Override
    public AppRequestBuilder transform(com.bumptech.glide.load.Transformation arg0) {
        return (AppRequestBuilder) super.transform(arg0);
    }

    @Override
    public AppRequestBuilder useAnimationPool(boolean arg0) {
        return (AppRequestBuilder) super.useAnimationPool(arg0);
    }

    @Override
    public AppRequestBuilder listener(com.bumptech.glide.request.RequestListener arg0) {
        return (AppRequestBuilder) super.listener(arg0);
    }

    /**
     * Merges the given options into this builder's options and returns the same narrowed type.
     */
    @Override
    public AppRequestBuilder apply(com.bumptech.glide.request.BaseRequestOptions arg0) {
        return (AppRequestBuilder) super.apply(arg0);
    }

    /**
     * Gives a separately configurable copy that still chains as AppRequestBuilder.
     */
    @Override
    public AppRequestBuilder clone() {
        return (AppRequestBuilder) super.clone();
    }

}
