package unnamed;

import com.alibaba.fastjson.serializer.SimplePropertyPreFilter;

/**
 * fastjson filter for error beans: only the properties of the given bean class are written.
 */
public class ErrorBeanSerializer extends SimplePropertyPreFilter {

    /**
     * Only the properties of this class are written.
     */
    public ErrorBeanSerializer(Class<?> clazz) {
        super(clazz);
    }
}
