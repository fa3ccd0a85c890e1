package json;

import java.lang.reflect.Type;

import s0.k0_2;
import s0.v0_2;

import springfox.documentation.spring.web.json.Json;

public class JsonValueSerializer implements v0_2 {
    public static final JsonValueSerializer INSTANCE = new JsonValueSerializer();

    /**
     * Casts without a check, so register this only for Json; fieldName, fieldType and features are
     * ignored.
     */
    @Override
    public void e(k0_2 serializer, Object object, Object fieldName, Type fieldType, int features) {
        Json json = (Json) object;
        serializer.y().write(json.value());
    }
}
