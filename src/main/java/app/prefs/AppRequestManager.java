package app.prefs;

import android.content.Context;

import b2.m_2;

/**
 * 앱 전용 Glide Request Manager
 *
 */
public class AppRequestManager extends com.bumptech.glide.RequestManager {
    public AppRequestManager(com.bumptech.glide.Glide arg0, b2.h_2 arg1, m_2 arg2, Context arg3) {
        super(arg0, arg1, arg2, arg3);
    }

    @Override
    public AppRequestBuilder j() {
        return (AppRequestBuilder) super.j();
    }

    @Override
    public AppRequestBuilder k() {
        return (AppRequestBuilder) super.k();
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
    protected void setRequestOptions(e2.f_2 arg0) {
        if (arg0 instanceof AppRequestOptions) {
            super.setRequestOptions(arg0);
            return;
        }
        super.setRequestOptions(new AppRequestOptions().a(arg0));
    }

    /**
     * Every builder created here is an AppRequestBuilder, whatever the resource class. The casts
     * in j(), k() and load() hold only if the base creates its builders through this method.
     */
    @Override
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public<ResourceType> AppRequestBuilder as(Class<ResourceType> arg0) {
        return new AppRequestBuilder(this.glide, this, arg0, this.context);
    }

}
