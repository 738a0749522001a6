/*
 * Every text change, typed or set in code, runs through onInput. onInput first handles the intact
 * state, then updates the delete icon, the background and the listeners, in that order. Focus
 * changes also drive the delete icon, and a tap on the icon empties the text and so runs onInput
 * again. applyFilters rebuilds the filters as a whole whenever one of their settings changes, and
 * the look setters replace the two stored backgrounds that onInput chooses between.
 */
package com.zenlavex.homemate.view.custom;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * An input field with a delete icon on the right, a check of its text by type (each change tells
 * the OnInputListener whether the text is rightful), optional input filters, and an "intact" text
 * (such as a stored password shown as dots) that is cleared whole on the first edit.
 */
public class EditTextWithCompound extends EditText {
    /**
     * Any non-empty text.
     */
    public static final int TYPE_TEXT = 0;
    public static final int TYPE_PHONE = 1;
    public static final int TYPE_EMAIL = 2;
    /**
     * An account: a phone number or an email address.
     */
    public static final int TYPE_ACCOUNT = 3;

    /**
     * Chooses the check in isRightful; an unknown value falls to the non-empty text check.
     */
    private int type = TYPE_TEXT;
    private boolean needRestrict = true;
    private boolean needFilter = true;
    private int maxLength;
    private boolean deleteHidden;
    /**
     * intact holds from setIntactText until the next change of the text. settingIntact holds only
     * during setIntactText's own setText, so that change is not taken for a user edit.
     */
    private boolean intact;
    private boolean settingIntact;
    private Drawable deleteDrawable;
    private Drawable rightfulBackground;
    private Drawable unlawfulBackground;
    private OnInputListener onInputListener;
    private OnEditFocusChangeListener onEditFocusChangeListener;
    private OnIntactClearListener onIntactClearListener;
    private OnTextChangeListener onTextChangeListener;

    public interface OnInputListener {
        void onRightful(EditTextWithCompound editText);

        void onUnlawful(EditTextWithCompound editText);

        void onClearText(EditTextWithCompound editText);
    }

    public interface OnEditFocusChangeListener {
        void onEditFocusChange(View v, boolean hasFocus);
    }

    /**
     * The intact text was cleared by the user's first edit.
     */
    public interface OnIntactClearListener {
        void onIntactClear();
    }

    public interface OnTextChangeListener {
        void afterTextChanged(Editable editable);
    }

    public EditTextWithCompound(Context context) {
        this(context, null);
    }

    public EditTextWithCompound(Context context, AttributeSet attrs) {
        super(context, attrs);
        // setCompoundDrawables uses a drawable's bounds as they are, so the icon is given its own
        // size here.
        deleteDrawable = ContextCompat.getDrawable(context, R.drawable.icon_edit_delete);
        deleteDrawable.setBounds(0, 0, deleteDrawable.getIntrinsicWidth(), deleteDrawable.getIntrinsicHeight());
        // The background from the layout becomes the rightful look.
        rightfulBackground = getBackground();
        unlawfulBackground = ContextCompat.getDrawable(context, R.drawable.edit_unlawful_bg);
        // This runs after the superclass constructor, so it replaces any filters set earlier, such
        // as a length limit from the layout.
        applyFilters();
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                onInput(s);
            }
        });
        // This takes the view's only focus listener slot. Callers use
        // setOnEditFocusChangeListener, because setOnFocusChangeListener would replace this one
        // and the delete icon would stop following focus.
        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                updateDeleteDrawable();
                if (onEditFocusChangeListener != null) {
                    onEditFocusChangeListener.onEditFocusChange(v, hasFocus);
                }
            }
        });
    }

    private void onInput(Editable s) {
        if (settingIntact) {
            return;
        }
        if (intact) {
            intact = false;
            if (onIntactClearListener != null) {
                onIntactClearListener.onIntactClear();
            }
            // setText("") runs onInput again with empty text and intact already false, so that
            // nested call updates the icon and background and reports onClearText. Returning skips
            // the checks on the text that was just replaced.
            if (s.length() > 0) {
                // The first edit of the intact text clears it whole.
                setText("");
                return;
            }
        }
        updateDeleteDrawable();
        boolean rightful = isRightful(s.toString());
        // With no unlawful drawable the rightful one is used either way; for TYPE_TEXT an empty
        // text is not rightful and so shows the unlawful look.
        setBackground(rightful || unlawfulBackground == null ? rightfulBackground : unlawfulBackground);
        if (onInputListener != null) {
            // Empty text reports onClearText whatever the check says; only non-empty text is
            // reported as rightful or unlawful.
            if (s.length() == 0) {
                onInputListener.onClearText(this);
            } else if (rightful) {
                onInputListener.onRightful(this);
            } else {
                onInputListener.onUnlawful(this);
            }
        }
        if (onTextChangeListener != null) {
            onTextChangeListener.afterTextChanged(s);
        }
    }

    private boolean isRightful(String text) {
        // Surrounding spaces are ignored, so "  abc " passes as TYPE_TEXT and "   " does not.
        String value = text.trim();
        switch (type) {
            case TYPE_PHONE:
                return StringUtil.isPhone(value);
            case TYPE_EMAIL:
                return StringUtil.isEmail(value);
            case TYPE_ACCOUNT:
                return StringUtil.isPhone(value) || StringUtil.isEmail(value);
            default:
                return !TextUtils.isEmpty(value);
        }
    }

    public boolean isRightful() {
        return isRightful(getText().toString());
    }

    /**
     * Shows the text as wrong (for instance after the server refused it).
     */
    public void setUnlawful() {
        if (unlawfulBackground != null) {
            setBackground(unlawfulBackground);
        }
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Shows text that the first edit clears whole (for instance a stored password).
     */
    public void setIntactText(String text) {
        settingIntact = true;
        setText(text);
        settingIntact = false;
        intact = true;
        // The icon is hidden here directly because onInput returned early for this text.
        hideDeleteDrawable();
    }

    // ------------------------------------------------------------------ filters

    /**
     * Whether emoji and other symbols outside the text planes are refused.
     */
    public void setNeedRestrict(boolean needRestrict) {
        this.needRestrict = needRestrict;
        applyFilters();
    }

    /**
     * Whether a space at the start of the text is refused (a name keeps its inner spaces).
     */
    public void isNeedFilter(boolean needFilter) {
        this.needFilter = needFilter;
        applyFilters();
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        applyFilters();
    }

    private void applyFilters() {
        List<InputFilter> filters = new ArrayList<InputFilter>();
        // One filter serves both settings. It reads needFilter and needRestrict each time it runs,
        // and it is added only while one of them is on.
        if (needRestrict || needFilter) {
            filters.add(new InputFilter() {
                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                    StringBuilder kept = new StringBuilder();
                    boolean changed = false;
                    // Each character of the inserted range is kept or dropped; with restriction
                    // on, both halves of a surrogate pair are dropped, so characters beyond the
                    // basic plane never get in.
                    for (int i = start; i < end; i++) {
                        char c = source.charAt(i);
                        // Whitespace is dropped only when the insertion starts at position 0 and
                        // nothing of it has been kept yet, so pasting "  ab" at the start gives
                        // "ab" while "a b" keeps its space.
                        if ((needFilter && Character.isWhitespace(c) && dstart == 0 && kept.length() == 0)
                                || (needRestrict && (Character.isSurrogate(c) || Character.getType(c) == Character.OTHER_SYMBOL))) {
                            changed = true;
                        } else {
                            kept.append(c);
                        }
                    }
                    // null tells the framework to take the insertion unchanged; otherwise the kept
                    // characters replace it.
                    return changed ? kept : null;
                }
            });
        }
        // This filter runs after the character filter, so the limit counts what is left after
        // dropping; 0 or less means no limit.
        if (maxLength > 0) {
            filters.add(new InputFilter.LengthFilter(maxLength));
        }
        setFilters(filters.toArray(new InputFilter[filters.size()]));
    }

    // ------------------------------------------------------------------ delete icon

    public void showDeleteDrawable() {
        if (!deleteHidden) {
            // Keeps the left drawable and drops the top and bottom ones.
            setCompoundDrawables(getCompoundDrawables()[0], null, deleteDrawable, null);
        }
    }

    public void hideDeleteDrawable() {
        setCompoundDrawables(getCompoundDrawables()[0], null, null, null);
    }

    /**
     * always: never show the delete icon again.
     */
    public void hideDeleteDrawable(boolean always) {
        // Passing false allows the icon again but does not show it; the next focus or text change
        // brings it back.
        deleteHidden = always;
        hideDeleteDrawable();
    }

    private void updateDeleteDrawable() {
        if (hasFocus() && length() > 0 && !intact) {
            showDeleteDrawable();
        } else {
            hideDeleteDrawable();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // getTotalPaddingRight includes the right drawable's width, so a release anywhere over the
        // icon or the right padding empties the text, and onInput then reports onClearText.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() >= getWidth() - getTotalPaddingRight()) {
            setText("");
            // Returning true keeps the superclass from also handling this release.
            return true;
        }
        return super.onTouchEvent(event);
    }

    // ------------------------------------------------------------------ look

    public void setRightfulBackgroundDrawable(Drawable drawable) {
        rightfulBackground = drawable;
        setBackground(drawable);
    }

    /**
     * The login screen's look: the same background whether the text is rightful or not.
     */
    public void setLoginBackgroundDrawable(Drawable drawable) {
        rightfulBackground = drawable;
        // With both backgrounds the same, setUnlawful and failed checks change nothing visible.
        unlawfulBackground = drawable;
        setBackground(drawable);
    }

    public void setWhiteBackground() {
        setRightfulBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.color.white));
    }

    public void setBackgroundTransparent() {
        // A null rightful background leaves rightful text with no background at all.
        setRightfulBackgroundDrawable(null);
    }

    public void setPaddingLeft(int left) {
        setPadding(left, getPaddingTop(), getPaddingRight(), getPaddingBottom());
    }

    public void setPaddingRight(int right) {
        setPadding(getPaddingLeft(), getPaddingTop(), right, getPaddingBottom());
    }

    // ------------------------------------------------------------------ listeners

    public void setOnInputListener(OnInputListener listener) {
        onInputListener = listener;
    }

    public void setOnEditFocusChangeListener(OnEditFocusChangeListener listener) {
        onEditFocusChangeListener = listener;
    }

    public void setOnIntactClearListener(OnIntactClearListener listener) {
        onIntactClearListener = listener;
    }

    public void setOnTextChangeListener(OnTextChangeListener listener) {
        onTextChangeListener = listener;
    }
}
