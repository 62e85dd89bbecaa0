/*
 * The constructor registers the app package's own generated mapper, so layout lookups made through
 * DataBindingUtil fall through to the app's bindings.
 */
package androidx.databinding;

/**
 * What the data binding compiler generates: the mapper DataBindingUtil creates, merging the app's.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.mellavik.riroschool.DataBinderMapperImpl());
  }
}
