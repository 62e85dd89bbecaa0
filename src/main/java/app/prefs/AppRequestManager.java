package app.prefs;

import android.content.Context;

import com.bumptech.glide.manager.RequestManagerTreeNode;

/**
 * 앱 전용 Glide Request Manager
 *
 */
public class AppRequestManager extends com.bumptech.glide.RequestManager {
    public AppRequestManager(com.bumptech.glide.Glide arg0, com.bumptech.glide.manager.Lifecycle arg1, RequestManagerTreeNode arg2, Context arg3) {
        super(arg0, arg1, arg2, arg3);
    }

    @Override
    public AppRequestBuilder asBitmap() {
        return (AppRequestBuilder) super.asBitmap();
    }

    @Override
    public AppRequestBuilder asDrawable() {
        return (AppRequestBuilder) super.asDrawable();
    }

    @Override
    public AppRequestBuilder load(Integer arg0) {
        return (AppRequestBuilder) super.load(arg0);
    }

    @Override
    public AppRequestBuilder load(String arg0) {
        return (AppRequestBuilder) super.load(arg0);
    }

    /**
     * Options that are not already AppRequestOptions are applied onto a fresh AppRequestOptions
     * before being stored.
     */
    @Override
    protected void setRequestOptions(com.bumptech.glide.request.RequestOptions arg0) {
        if (arg0 instanceof AppRequestOptions) {
            super.setRequestOptions(arg0);
            return;
        }
        super.setRequestOptions(new AppRequestOptions().apply(arg0));
    }

    /**
     * Every builder created here is an AppRequestBuilder, whatever the resource class. The casts
     * in asBitmap(), asDrawable() and load() hold only if the base creates its builders through this method.
     */
    @Override
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public<ResourceType> AppRequestBuilder as(Class<ResourceType> arg0) {
        return new AppRequestBuilder(this.glide, this, arg0, this.context);
    }

}
