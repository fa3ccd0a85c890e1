/*
 * Checks that fastjson, once JsonValueSerializer is registered for springfox's Json type, writes a
 * Json holding object text inline as nested JSON rather than quoting it as a string.
 */
package json;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializeConfig;

import java.util.Collections;

import org.junit.Test;

import springfox.documentation.spring.web.json.Json;

public class JsonValueSerializerTest {
    @Test
    public void writesTheRawJsonValue() {
        SerializeConfig config = new SerializeConfig();
        config.put(Json.class, JsonValueSerializer.INSTANCE);
        String text = JSON.toJSONString(Collections.singletonMap("doc", new Json("{\"a\":1}")), config);
        assertEquals("{\"doc\":{\"a\":1}}", text);
    }
}
