/*
 * Launches FragmentMain with no saved session and follows the first activity it starts, if any, to
 * reach the screen the user would land on. That screen's decor view is drawn into a bitmap and
 * saved as a PNG, and collectText walks the view tree for visible text. The test passes only if
 * that text contains the login title, so it expects the sign-in screen.
 */
package com.fentatra.officialdec;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentatra.officialdec.activity.FragmentMain;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Starts the app as a user does: the launcher activity, against the backend stand-in. Draws the
 * screen it ends on to target/screen.png and prints its visible text.
 */
public class AppStart extends AppTest {

    @Test
    public void start() throws Exception {
        Activity activity = Robolectric.buildActivity(FragmentMain.class).setup().get();
        // Null when FragmentMain started nothing; FragmentMain itself is then the screen that gets
        // drawn.
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null) {
            // The started class is built with the same intent, so it sees any extras FragmentMain
            // put in.
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
        StringBuilder text = new StringBuilder();
        collectText(root, text);
        System.out.println("Screen: " + activity.getClass().getSimpleName() + ", drawn to " + png.getPath() + "\n" + text);
        assertTrue(text.toString().contains(activity.getString(R.string.login_title)));
    }

    private static void collectText(View view, StringBuilder text) {
        // Hidden and gone views are skipped along with their children, so only text a user could
        // see is collected.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // An empty field prints its hint in brackets, so unfilled inputs still show what they
            // are for.
            text.append(textView.getText().length() > 0 ? textView.getText() : "[" + textView.getHint() + "]").append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectText(((ViewGroup) view).getChildAt(i), text);
        }
    }
}
