/*
 * Puts the update popup in a plain activity with an IPopupActions that records each callback by
 * name. The popup starts GONE. show makes it appear, and the yes button closes it and then
 * confirms. A second tap on yes adds no calls.
 */
package com.galrelio.util.popup;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.dornevex.sueca.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PopupAppUpdateTest {

    @Test
    public void yesClosesThenConfirmsAndASecondTapDoesNothing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> calls = new ArrayList<>();
        // Any valid string ids will do, since only visibility and the callbacks are checked.
        PopupAppUpdate popup = new PopupAppUpdate(activity, R.string.app_name, R.string.app_name,
                android.R.string.ok, android.R.string.cancel, new IPopupActions() {
                    @Override public void onShow() { calls.add("show"); }
                    @Override public void onClose() { calls.add("close"); }
                    @Override public void onConfirm() { calls.add("confirm"); }
                    @Override public void onCancel() { calls.add("cancel"); }
                });
        activity.setContentView(popup);
        // Setting it as the content view alone leaves it hidden until show is called.
        assertEquals(View.GONE, popup.getVisibility());

        popup.show();
        View yes = popup.findViewById(R.id.buttonYes);
        yes.performClick();
        // The second tap comes after the popup has closed and must not add to the recorded calls.
        yes.performClick();

        assertEquals(View.GONE, popup.getVisibility());
        // Close is recorded before confirm, each once, and cancel is never called.
        assertEquals(List.of("show", "close", "confirm"), calls);
    }
}
