/*
 * Abstract base for plain dialogs, built with the context's default dialog theme.
 */
package com.mellavik.riroschool.views.dialog;

import android.app.Dialog;
import android.content.Context;

public abstract class BaseDialog extends Dialog {
    protected BaseDialog(Context context) {
        super(context);
    }
}
