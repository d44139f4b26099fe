/*
 * Parses one home page answer with Gson and walks its nesting: page, screen, block, element, link
 * package and the link's action parameters, each list holding one entry. The snake_case field
 * names match the JSON keys, and values arrive as strings, so block_index is "10" rather than the
 * number 10.
 */
package com.ixraren.tvsports.home.result;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeResultTest {

    @Test
    public void parsesTheHomePageTree() {
        String answer = "{\"code\":\"0\",\"success\":\"true\",\"data\":{\"template_code\":\"tv\","
                + "\"list_navigation_page\":[{\"page_id\":\"p1\",\"page_name\":\"Live\","
                + "\"list_navigation_screen\":[{\"screen_id\":\"s1\",\"list_navigation_block\":["
                + "{\"block_id\":\"b1\",\"block_index\":\"10\",\"list_block_element\":[{\"element_id\":\"e1\","
                + "\"element_title\":\"Final\",\"link_package\":{\"is_uri\":\"1\","
                + "\"action_uri\":\"sports://live\",\"action_para\":{\"section_id\":\"99\"}}}]}]}]}]}}";

        // A plain Gson instance with no adapters or naming policy does the parsing, so the model
        // fields must carry the JSON names as they are.
        HomeResult home = new Gson().fromJson(answer, HomeResult.class);

        HomeResult.ListNavigationPage page = home.data.list_navigation_page.get(0);
        assertEquals("Live", page.page_name);
        HomeResult.ListNavigationBlock block =
                page.list_navigation_screen.get(0).list_navigation_block.get(0);
        assertEquals("10", block.block_index);
        HomeResult.ListBlockElement element = block.list_block_element.get(0);
        assertEquals("Final", element.element_title);
        assertEquals("sports://live", element.link_package.action_uri);
        // section_id is read from the parameter object nested inside the link package, not from
        // the element itself.
        assertEquals("99", element.link_package.action_para.section_id);
    }
}
