// Start runner: launches the app at SplashActivity with Robolectric as its host (there is no
// device here), against the API stub server, follows each screen it opens and prints what the
// screen shows. It asserts nothing. Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
package apphost;

import android.app.Activity;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.bratenix.ydfwallpapers.hdwallpapers.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import apistub.ApiStubServer;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        ApiStubServer server = AppHost.startServer();
        try {
            Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
            System.out.println(AppHost.describe(screen));
            // The splash waits 2 s before moving on.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            Activity next;
            while ((next = AppHost.follow(screen)) != null) {
                screen = next;
                RecyclerView list = AppHost.findList(screen.getWindow().getDecorView());
                AppHost.waitFor(() -> list == null || list.getChildCount() > 0);
                System.out.println(AppHost.describe(screen));
            }
        } finally {
            server.stop();
        }
    }
}
