/*
 * Checks that CurtainTitle holds back a program title until it is made visible. The text stays
 * empty after setProgramTitle and shows the title once setVisibility makes the view VISIBLE.
 */
package com.sn.ott.cinema.view;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CurtainTitleTest {

    @Test
    public void showsTheProgramTitleWhenShown() {
        CurtainTitle title = new CurtainTitle(RuntimeEnvironment.getApplication());
        title.setProgramTitle("Final: A vs B");
        assertEquals("", title.getText().toString());

        title.setVisibility(View.VISIBLE);
        assertEquals("Final: A vs B", title.getText().toString());
    }
}
