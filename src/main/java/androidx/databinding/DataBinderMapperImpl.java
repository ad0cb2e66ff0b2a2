package androidx.databinding;

/**
 * The app's merged mapper, which DataBindingUtil asks for every layout: one mapper for each module
 * that binds layouts.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  /**
   * Each module's mapper returns null for layouts it does not own, so the next mapper can answer.
   */
  DataBinderMapperImpl() {
    addMapper(new com.branevan.page29.DataBinderMapperImpl());
    addMapper(new com.branevan.page29_tab1.DataBinderMapperImpl());
    addMapper(new com.branevan.page29_tab2.DataBinderMapperImpl());
    addMapper(new com.branevan.page29_tab3.DataBinderMapperImpl());
  }
}
