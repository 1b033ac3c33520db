/*
 * Reformats an EditText as Brazilian-real currency after every edit, treating all the typed digits
 * as cents.
 */
package com.midevex.vistoria2.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Locale;

public class MoneyTextWatcher implements TextWatcher {

    // the editText we are watching
    private final WeakReference<EditText> editTextWeakReference;

    public MoneyTextWatcher(EditText editText) {
        editTextWeakReference = new WeakReference<EditText>(editText);
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    public void afterTextChanged(Editable s) {
        // The view is held weakly; once it has been collected, edits are ignored.
        EditText editText = editTextWeakReference.get();
        if (editText == null) return;
        String old = s.toString();

        // Detached while setText runs so that the change does not call this method again. It is
        // reattached on both exits.
        editText.removeTextChangedListener(this);

        String str = old.toString().replaceAll("\\D", "");
        if(str == null || str.trim().isEmpty()){
            editText.addTextChangedListener(this);
            return;
        }

        // The digits are read as cents: "1234" becomes 1234.00, and dividing by 100 at scale 2
        // gives 12.34. Likewise, "5" gives 0.05.
        BigDecimal parsed = new BigDecimal(str).setScale(2, BigDecimal.ROUND_FLOOR).divide(new BigDecimal(100), BigDecimal.ROUND_FLOOR);

        String formatted = NumberFormat.getCurrencyInstance(new Locale("pt","BR")).format(parsed);

        editText.setText(formatted);
        // The cursor moves to the end so that further typing appends digits.
        editText.setSelection(formatted.length());

        editText.addTextChangedListener(this);
    }

}
