/*
 * Saving a URL in SetActivity must store it under "Url" and close the screen, and a new
 * SetActivity must show that URL. The default passed to SPUtils.get is a String, so the value is
 * read back as a string.
 */
package com.almebex.usay.malls.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.almebex.usay.malls.R;
import com.almebex.usay.malls.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SetActivityTest {

    @Test
    public void saveStoresUrlAndNextVisitShowsIt() {
        SetActivity activity = Robolectric.buildActivity(SetActivity.class).setup().get();
        EditText urlEdit = activity.findViewById(R.id.url_edit);
        assertEquals("", urlEdit.getText().toString());

        urlEdit.setText("http://shop.example/pay");
        activity.findViewById(R.id.btnSave).performClick();
        // The save button must also finish the activity.
        assertTrue(activity.isFinishing());
        assertEquals("http://shop.example/pay", SPUtils.get(RuntimeEnvironment.getApplication(), "Url", "String"));

        SetActivity again = Robolectric.buildActivity(SetActivity.class).setup().get();
        assertEquals("http://shop.example/pay", ((EditText) again.findViewById(R.id.url_edit)).getText().toString());
    }
}
