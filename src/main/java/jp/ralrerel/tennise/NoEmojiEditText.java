package jp.ralrerel.tennise;

import android.content.Context;
import android.text.InputFilter;
import android.widget.EditText;

/**
 * The comment field of the ranking upload. Text that holds an emoji (a surrogate pair or another
 * symbol character) is refused whole, so the comment sent to the server stays plain text.
 */
class NoEmojiEditText extends EditText {
    public NoEmojiEditText(Context context) {
        super(context);
        setFilters(new InputFilter[] {(source, start, end, dest, dstart, dend) -> {
            for (int i = start; i < end; i++) {
                int type = Character.getType(source.charAt(i));
                if (type == Character.SURROGATE || type == Character.OTHER_SYMBOL) {
                    return "";
                }
            }
            return null;
        }});
    }
}
