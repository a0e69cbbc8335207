// The start: it does the host's part, standing in for the device that runs the app and for
// sign-in, which this part of the app does not hold. It starts the stand-in server, stores the
// seed's first user as signed in, launches the launcher activity Home under Robolectric, lets the
// server's answers arrive, and prints the texts that the screen shows, a line for each list row.
// Run it with: mvn -B test -Dtest=Start
package server;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.drarelin.Home.Home;
import com.drarelin.R;

import android.support.v7.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        AppServer server = AppServer.start(app.getString(R.string.base_url));
        try {
            JSONObject user = server.rows("users", null, null).get(0);
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString("id", user.getString("id"))
                    .putString("name", user.getString("name")).putString("image", user.getString("photo")).commit();
            Home home = Robolectric.buildActivity(Home.class).setup().get();
            for (int i = 0; i < 200; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                Thread.sleep(10);
            }
            System.out.println("Signed in as " + user.getString("name") + "; the screen shows:");
            print(home.getWindow().getDecorView());
        } finally {
            server.stop();
        }
    }

    private static void print(View view) {
        boolean row = view.getParent() instanceof RecyclerView || view.getParent() instanceof AdapterView;
        if (view instanceof ViewGroup && !row) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        } else {
            String texts = texts(view);
            if (!texts.isEmpty()) {
                System.out.println(texts);
            }
        }
    }

    private static String texts(View view) {
        if (!view.isShown()) {
            return "";
        }
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder texts = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String text = texts(((ViewGroup) view).getChildAt(i));
            if (!text.isEmpty()) {
                texts.append(texts.length() > 0 ? " | " : "").append(text);
            }
        }
        return texts.toString();
    }
}
