package com.galrelio.util.popup;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.dornevex.sueca.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PopupYesNoTest {

    private final StringBuilder heard = new StringBuilder();

    private final IPopupActions actions = new IPopupActions() {
        @Override public void onShow() { heard.append("show "); }
        @Override public void onClose() { heard.append("close "); }
        @Override public void onConfirm() { heard.append("yes "); }
        @Override public void onCancel() { heard.append("no "); }
    };

    @Test
    public void eachButtonClosesThePopupOnceAndSaysWhichItWas() {
        PopupYesNo popup = new PopupYesNo(RuntimeEnvironment.getApplication(), R.string.dialog_exit_title,
                R.string.dialog_exit_message, R.string.dialog_exit_confirm, R.string.dialog_exit_denied, actions);
        assertEquals(View.GONE, popup.getVisibility());

        popup.show();
        assertEquals(View.VISIBLE, popup.getVisibility());
        popup.findViewById(R.id.buttonYes).performClick();
        popup.findViewById(R.id.buttonNo).performClick();     // already closed: ignored
        assertEquals(View.GONE, popup.getVisibility());

        popup.show();
        popup.findViewById(R.id.buttonNo).performClick();
        assertEquals("show close yes show close no ", heard.toString());
    }

    @Test
    public void theInfoButtonCloses() {
        PopupInfo popup = new PopupInfo(RuntimeEnvironment.getApplication(), R.string.dialog_exit_title,
                R.string.dialog_exit_message, android.R.string.ok, actions);
        popup.show();
        popup.findViewById(R.id.buttonOk).performClick();
        assertEquals(View.GONE, popup.getVisibility());
        assertEquals("show close ", heard.toString());
    }
}
