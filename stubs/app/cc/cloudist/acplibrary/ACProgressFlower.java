// Small replacement for ACProgressFlower (cc.cloudist.acplibrary), which is not served here: a
// dialog with a spinning progress indicator in the theme colour on a box of the fade colour.
package cc.cloudist.acplibrary;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.widget.ProgressBar;

public class ACProgressFlower extends Dialog {

    ACProgressFlower(Builder builder) {
        super(builder.context);
        ProgressBar spinner = new ProgressBar(builder.context);
        spinner.setIndeterminateTintList(ColorStateList.valueOf(builder.themeColor));
        setContentView(spinner);
        getWindow().setBackgroundDrawable(new ColorDrawable(builder.fadeColor));
        setCancelable(false);
    }

    public static class Builder {

        private final Context context;
        private int themeColor;
        private int fadeColor;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder direction(int direction) {
            // The indicator turns clockwise whatever the direction asks for.
            return this;
        }

        public Builder themeColor(int themeColor) {
            this.themeColor = themeColor;
            return this;
        }

        public Builder fadeColor(int fadeColor) {
            this.fadeColor = fadeColor;
            return this;
        }

        public ACProgressFlower build() {
            return new ACProgressFlower(this);
        }
    }
}
