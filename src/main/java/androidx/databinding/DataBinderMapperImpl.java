package androidx.databinding;

/** What the data binding build generates: DataBindingUtil creates it by name and merges the app's mapper. */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.drabenia.pann.PannDataBinderMapper());
    }
}
