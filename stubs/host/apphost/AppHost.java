// Host side of the app here: Robolectric stands in for the Android device. Starts the API stub
// server, launches screens, follows the screens they open, waits for the network, and reads what a
// screen shows. Used by the start runner (StartApp) and the tests.
package apphost;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bratenix.ydfwallpapers.apiservices.ApiClient;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import apistub.ApiStubServer;

public class AppHost {
    /**
     * Starts the stub server on a free port and points the app's API setting at it.
     */
    public static ApiStubServer startServer() {
        return startServer(Paths.get("stubs/server/data.json"));
    }

    public static ApiStubServer startServer(Path dataFile) {
        ApiStubServer server = new ApiStubServer(dataFile);
        server.start(0);
        System.setProperty(ApiClient.BASE_URL_PROPERTY, server.baseUrl());
        Robolectric.setupContentProvider(PicassoProvider.class);
        return server;
    }

    /**
     * Runs the main thread's queue until the condition holds or 10 s pass; false on timeout.
     */
    public static boolean waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    /**
     * Launches the screen that {@code from} started last, or null when it started none.
     */
    public static Activity follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || next.getComponent() == null) return null;
        try {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static RecyclerView findList(View root) {
        if (root instanceof RecyclerView) return (RecyclerView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                RecyclerView found = findList(((ViewGroup) root).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * The texts of a view tree's visible TextViews, in layout order.
     */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        if (root.getVisibility() != View.VISIBLE) return texts;
        if (root instanceof TextView && ((TextView) root).getText().length() > 0)
            texts.add(((TextView) root).getText().toString());
        if (root instanceof ViewGroup && !(root instanceof RecyclerView)) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                texts.addAll(texts(((ViewGroup) root).getChildAt(i)));
        }
        return texts;
    }

    /**
     * What the screen shows: its name, title, texts, and one line per list item.
     */
    public static String describe(Activity activity) {
        StringBuilder out = new StringBuilder("== " + activity.getClass().getSimpleName());
        if (activity instanceof AppCompatActivity && ((AppCompatActivity) activity).getSupportActionBar() != null)
            out.append(" [").append(((AppCompatActivity) activity).getSupportActionBar().getTitle()).append("]");
        out.append("\n   texts: ").append(texts(activity.getWindow().getDecorView()));
        RecyclerView list = findList(activity.getWindow().getDecorView());
        if (list != null && list.getAdapter() != null) {
            out.append("\n   list: ").append(list.getAdapter().getItemCount()).append(" items");
            for (String item : items(list))
                out.append("\n   - ").append(item);
        }
        return out.toString();
    }

    /**
     * What each item of the list shows, bound through the list's adapter.
     */
    public static List<String> items(RecyclerView list) {
        List<String> items = new ArrayList<>();
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            items.add(String.join(" ", texts(holder.itemView)));
        }
        return items;
    }
}
