/*
 * Creates an instance of a generic type argument by reflection, walking up from the object's class
 * to the first class whose direct superclass is parameterized.
 */
package cn.garrotro.brisavan.sport.utils;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * 泛型工具：按子类声明的泛型参数创建实例
 */
public class TUtil {

    /**
     * 取对象所属类（或其父类）声明的第i个泛型参数，并用无参构造创建实例
     */
    @SuppressWarnings("unchecked")
    public static <T> T getT(Object o, int i) {
        Class<?> clazz = o.getClass();
        while (clazz != null && !(clazz.getGenericSuperclass() instanceof ParameterizedType)) {
            clazz = clazz.getSuperclass();
        }
        if (clazz == null) {
            return null;
        }
        try {
            // For class Foo extends Base<P, M>, i = 1 picks M; an argument such as List<String> is
            // reduced to its raw class before newInstance is called.
            Type type = ((ParameterizedType) clazz.getGenericSuperclass()).getActualTypeArguments()[i];
            if (type instanceof ParameterizedType) {
                type = ((ParameterizedType) type).getRawType();
            }
            return ((Class<T>) type).newInstance();
        } catch (Exception e) {
            // Any reflection failure, including an index out of range, is wrapped in a
            // RuntimeException.
            throw new RuntimeException("无法创建泛型参数" + i + "的实例: " + o.getClass().getName(), e);
        }
    }
}
