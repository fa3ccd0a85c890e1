/*
 * Fastjson serializer for springfox Json objects: it writes the object's value() text straight to
 * the output writer, so the stored JSON is inlined instead of serialized as a string.
 */
package json;

import java.lang.reflect.Type;

import com.alibaba.fastjson.serializer.JSONSerializer;
import com.alibaba.fastjson.serializer.ObjectSerializer;

import springfox.documentation.spring.web.json.Json;

public class JsonValueSerializer implements ObjectSerializer {
    public static final JsonValueSerializer INSTANCE = new JsonValueSerializer();

    @Override
    public void write(JSONSerializer serializer, Object object, Object fieldName, Type fieldType, int features) {
        Json json = (Json) object;
        serializer.getWriter().write(json.value());
    }
}
