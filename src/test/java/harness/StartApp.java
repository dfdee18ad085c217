package harness;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velrevel.ffk.connectdevice.activity.DeviceConnectActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start command (not a test): runs the app in Robolectric with the app-server stand-in (on the
 * configured default address, listening before the app starts) and the set-top box stand-in,
 * opens the launcher screen, lets the box search run, saves target/start-screen.png and prints
 * what the screen shows and how many statistics reports the app sent.
 * Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private static hosts.AppServerStandIn server;

    @BeforeClass
    public static void startAppServers() throws Exception {
        server = Harness.appServerOnDefaultAddress();
    }

    @AfterClass
    public static void stopAppServers() {
        server.stop();
    }

    @Test
    public void start() throws Exception {
        Harness.box();
        Harness.wifi(true);
        Activity activity = Robolectric.buildActivity(DeviceConnectActivity.class).setup().get();
        Harness.run(12000);
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + activity.getClass().getSimpleName() + " (screenshot: target/start-screen.png)");
        print(root);
        System.out.println("== statistics reports received: " + server.getStatisticsReports().size());
        Harness.stopAll();
    }

    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
