/*
 * Builds a 4x3 grid of buttons in code from KEYS and reports each press, as its key string, to a
 * single listener. KeyboardJsExecutor sets that listener so that presses call back the page.
 */
package net.drarara.pay.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/** 数字键盘：0-9与删除键，按键交给一个监听者 */
public class NumberKeyboardView extends LinearLayout implements View.OnClickListener {

    public static final String KEY_DELETE = "delete";
    /**
     * Keys fill the rows left to right. The empty entry is an invisible spacer that keeps 0 in the
     * middle column of the last row.
     */
    private static final String[] KEYS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", KEY_DELETE};

    /** 按键监听 */
    public interface OnKeyListener {
        void onKey(String key);
    }

    private OnKeyListener onKeyListener;

    public NumberKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout row = null;
        for (int i = 0; i < KEYS.length; i++) {
            // A new row starts at every third key, so indexes 0, 3, 6 and 9 open rows 1 to 4.
            if (i % 3 == 0) {
                row = new LinearLayout(context);
                addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            Button key = new Button(context);
            key.setText(KEY_DELETE.equals(KEYS[i]) ? "删除" : KEYS[i]);
            // Listeners receive the tag, not the label, so the delete key reports "delete" even
            // though it shows a different label.
            key.setTag(KEYS[i]);
            key.setOnClickListener(this);
            key.setVisibility(KEYS[i].length() == 0 ? INVISIBLE : VISIBLE);
            // Zero width with weight 1 gives the three buttons in a row equal width.
            row.addView(key, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    public void setOnKeyListener(OnKeyListener listener) {
        this.onKeyListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Presses made before any listener is set are ignored.
        if (onKeyListener != null) {
            onKeyListener.onKey((String) v.getTag());
        }
    }
}
