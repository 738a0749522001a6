/*
 * Exercises EditTextWithCompound inside a Robolectric activity. Each setText runs its validation,
 * and the listener records the callbacks, in order, into calls. The tests cover the account type,
 * the intact-text mode and the input filters.
 */
package com.zenlavex.homemate.view.custom;

import android.app.Application;
import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EditTextWithCompoundTest {
    private EditTextWithCompound edit;
    private final List<String> calls = new ArrayList<String>();

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The activity only supplies a context; the view is never added to its layout.
        edit = new EditTextWithCompound(activity);
        edit.setOnInputListener(new EditTextWithCompound.OnInputListener() {
            @Override
            public void onRightful(EditTextWithCompound editText) {
                calls.add("rightful");
            }

            @Override
            public void onUnlawful(EditTextWithCompound editText) {
                calls.add("unlawful");
            }

            @Override
            public void onClearText(EditTextWithCompound editText) {
                calls.add("clear");
            }
        });
    }

    @Test
    public void accountTypeAcceptsPhoneOrEmail() {
        edit.setType(EditTextWithCompound.TYPE_ACCOUNT);
        edit.setText("not an account");
        edit.setText("user@example.com");
        edit.setText("");
        // Each change gives one callback: non-account text is unlawful, an email is rightful, and
        // empty text fires clear rather than unlawful.
        assertEquals("[unlawful, rightful, clear]", calls.toString());
        edit.setText("13800138000");
        // A mobile number also counts as an account.
        assertTrue(edit.isRightful());
    }

    @Test
    public void intactTextIsSilentThenClearedWholeOnFirstEdit() {
        final boolean[] cleared = {false};
        edit.setOnIntactClearListener(new EditTextWithCompound.OnIntactClearListener() {
            @Override
            public void onIntactClear() {
                cleared[0] = true;
            }
        });
        // Setting intact text fires none of the three input callbacks.
        edit.setIntactText("··········");
        assertTrue(calls.isEmpty());
        // Any edit to intact text empties the field whole and fires the intact-clear listener plus
        // onClearText, but no validation of "x".
        edit.append("x");
        assertTrue(cleared[0]);
        assertEquals("", edit.getText().toString());
        assertEquals("[clear]", calls.toString());
    }

    @Test
    public void filtersDropLeadingSpacesAndCapLength() {
        // With restriction off, the result below shows only space trimming and the cap: " a b c d"
        // loses its leading space and is cut to five characters, "a b c".
        edit.setNeedRestrict(false);
        edit.setMaxLength(5);
        edit.setText(" a b c d");
        assertEquals("a b c", edit.getText().toString());
        // With filtering off the leading space stays, and " a b" is four characters, under the
        // cap.
        edit.isNeedFilter(false);
        edit.setText(" a b");
        assertEquals(" a b", edit.getText().toString());
    }
}
