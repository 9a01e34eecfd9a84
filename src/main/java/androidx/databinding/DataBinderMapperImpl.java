/*
 * Registering the app module's generated mapper lets binding lookups for that module's layouts go
 * through this merged mapper.
 */
package androidx.databinding;

/**
 * What the data binding plugin generates: the mapper DataBindingUtil loads by name, merging the app's.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.calvoria.mobileaccess.DataBinderMapperImpl());
  }
}
