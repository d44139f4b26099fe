/*
 * Tests JsonUtils.fromJson, which fills a bean's fields from a JSONObject by converting each value
 * to the field's type. Strings become int, boolean or double, numbers become String, and nested
 * objects and lists of beans are filled too. Keys without a matching field are skipped. A value
 * that does not parse leaves its field at the default while other fields are still filled.
 * gsonFromJson reads an array into a list of beans, stops at the first non-object element, and
 * gives an empty list when the input is an object rather than an array.
 */
package com.mivaro.dpl.biz.utils;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonUtilsTest {

    public static class Item {
        String id;
    }

    public static class Conf {
        int interval;
        String name;
        boolean open;
        long size;
        double rate;
        Item main;
        List<Item> items;
    }

    @Test
    public void turnsJsonIntoBeansConvertingMismatchedValues() throws Exception {
        JSONObject json = new JSONObject("{\"interval\":\"30\",\"name\":12,\"open\":\"true\",\"size\":5,"
                + "\"rate\":\"0.5\",\"main\":{\"id\":\"m\"},\"items\":[{\"id\":\"a\"},{\"id\":7}],\"other\":1}");

        Conf conf = JsonUtils.fromJson(json, Conf.class);

        // The string "30" becomes the int 30, the number 12 becomes "12", and "true" becomes true.
        assertEquals(30, conf.interval);
        assertEquals("12", conf.name);
        assertEquals(true, conf.open);
        assertEquals(5L, conf.size);
        assertEquals(0.5, conf.rate, 0);
        assertEquals("m", conf.main.id);
        assertEquals(2, conf.items.size());
        // The numeric id 7 inside a list element becomes the string "7".
        assertEquals("7", conf.items.get(1).id);
    }

    @Test
    public void leavesAFieldWhoseValueDoesNotParseAtItsDefault() throws Exception {
        // "soon" cannot become an int, so interval stays 0, yet name is still filled.
        Conf conf = JsonUtils.fromJson(new JSONObject("{\"interval\":\"soon\",\"name\":\"n\"}"), Conf.class);
        assertEquals(0, conf.interval);
        assertEquals("n", conf.name);
    }

    @Test
    public void gsonReadsAnArrayUpToItsFirstBadElement() {
        // Elements a and b are read, and the 5 stops the read, so c after it is dropped, leaving
        // size 2.
        List<Item> items = JsonUtils.gsonFromJson("[{\"id\":\"a\"},{\"id\":\"b\"},5,{\"id\":\"c\"}]", Item.class);
        assertEquals(2, items.size());
        assertEquals("b", items.get(1).id);
        assertEquals(0, JsonUtils.gsonFromJson("{\"id\":\"a\"}", Item.class).size());
    }
}
