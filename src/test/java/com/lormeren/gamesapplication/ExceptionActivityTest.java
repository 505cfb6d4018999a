/*
 * Opens ExceptionActivity through Robolectric with an "exception" string extra and checks that
 * exception_text_view shows that string unchanged.
 */
package com.lormeren.gamesapplication;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExceptionActivityTest {

    @Test
    public void showsTheExceptionText() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExceptionActivity.class)
                .putExtra("exception", "java.lang.IllegalStateException: boom");
        // setup() takes the activity through create, start and resume, so its layout is inflated
        // before findViewById runs.
        ExceptionActivity activity = Robolectric.buildActivity(ExceptionActivity.class, intent).setup().get();

        assertEquals("java.lang.IllegalStateException: boom",
                ((TextView) activity.findViewById(R.id.exception_text_view)).getText().toString());
    }
}
