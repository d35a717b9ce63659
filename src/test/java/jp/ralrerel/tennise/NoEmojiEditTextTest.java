/*
 * Checks under Robolectric that NoEmojiEditText drops an appended emoji surrogate pair and a
 * symbol character but keeps ordinary text.
 */
package jp.ralrerel.tennise;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NoEmojiEditTextTest {
    @Test
    public void typedEmojiIsRefused() {
        NoEmojiEditText field = new NoEmojiEditText(RuntimeEnvironment.getApplication());
        field.setText("Nice game");
        field.getText().append("\uD83D\uDE00");
        field.getText().append("\u2665");
        // The "!" added after the refused characters is kept, so refusing one character does not
        // block later input.
        field.getText().append("!");
        assertEquals("Nice game!", field.getText().toString());
    }
}
