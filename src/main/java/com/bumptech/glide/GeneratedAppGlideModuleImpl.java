/*
 * Bridges Glide's generated-module hooks to one MyGlideModule instance, which is created in the
 * constructor. Options and component registration are passed straight to it, manifest parsing
 * follows its choice, and no library modules are excluded. The request manager factory makes Glide
 * build AppRequestManager instances instead of its default class.
 */
package com.bumptech.glide;

import android.content.Context;

import com.mellavik.riroschool.util.MyGlideModule;

import java.util.Collections;
import java.util.Set;

import app.prefs.AppRequestManager;

/**
 * What Glide's annotation processor generates: Glide loads this by name. It applies MyGlideModule
 * and builds the app's own request managers.
 */
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
  private final MyGlideModule appGlideModule;

  public GeneratedAppGlideModuleImpl(Context context) {
    appGlideModule = new MyGlideModule();
  }

  @Override
  public void applyOptions(Context context, GlideBuilder builder) {
    appGlideModule.applyOptions(context, builder);
  }

  @Override
  public void registerComponents(Context context, Glide glide, Registry registry) {
    appGlideModule.registerComponents(context, glide, registry);
  }

  @Override
  public boolean isManifestParsingEnabled() {
    return appGlideModule.isManifestParsingEnabled();
  }

  @Override
  public Set<Class<?>> getExcludedModuleClasses() {
    return Collections.emptySet();
  }

  @Override
  com.bumptech.glide.manager.RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
    // The constructor reference matches the factory's single method, so Glide's arguments go
    // straight to AppRequestManager.
    return AppRequestManager::new;
  }
}
