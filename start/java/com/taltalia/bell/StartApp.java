/*
 * The activity is found through the package manager's launch intent, so whichever activity the
 * manifest marks as launcher is the one started. Native graphics mode makes draw produce real
 * pixels for the PNG. The decor view is measured and laid out at exactly 1080×1920 before texts
 * are printed or drawn, so views have sizes and positions.
 */
package com.taltalia.bell;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltalia.bell.db.DbHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start under Robolectric, the app's host here: stores two devices of the stand-in device
 * file, opens the manifest's launcher, prints the texts on its screen and writes a screenshot to
 * target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        DbHelper db = new DbHelper(RuntimeEnvironment.getApplication());
        // Both rows are written and the helper closed before the activity is built, so the
        // launcher's first screen can read them.
        db.execute("insert into tb_device (_name,_gid,_username,_passwd,_channels,_reserve1) values (?,?,?,?,?,?)",
                new Object[]{"Front door", "GL0019A001", "admin", "admin", 1, "G0019"});
        db.execute("insert into tb_device (_name,_gid,_username,_passwd,_channels,_reserve1) values (?,?,?,?,?,?)",
                new Object[]{"Back door", "GL0019A002", "admin", "123456", 1, "G0019"});
        db.close();

        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        View screen = activity.getWindow().getDecorView();
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1080, 1920);

        System.out.println("== " + activity.getClass().getSimpleName() + " ==");
        printTexts(screen);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream throws if the target
        // directory is missing.
        try (OutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/start-screen.png");
    }

    /**
     * Walks the view tree depth first, printing non-empty texts in child order.
     */
    private static void printTexts(View view) {
        // A view that is invisible or gone is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
