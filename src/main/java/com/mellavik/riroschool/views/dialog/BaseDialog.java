package com.mellavik.riroschool.views.dialog;

import android.app.Dialog;

public abstract class BaseDialog extends Dialog {
    protected BaseDialog() {
        super(null);
    }
}
