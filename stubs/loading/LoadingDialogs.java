// Stand-in for the spinner loading-dialog library: an AlertDialog showing a progress spinner in the given theme.
package loading;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.ProgressBar;

/**
 * Builds an AlertDialog whose only view is a ProgressBar, cancelable unless the builder is told
 * otherwise.
 */
public class LoadingDialogs {
    public static class Builder {
        private Context context;
        private int theme;
        private boolean cancelable = true;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setTheme(int theme) {
            this.theme = theme;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public AlertDialog build() {
            AlertDialog.Builder builder = new AlertDialog.Builder(context, theme);
            return builder.setView(new ProgressBar(builder.getContext())).setCancelable(cancelable).create();
        }
    }
}
