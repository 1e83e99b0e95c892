/*
 * Runs Launcher against the ApiServer that Host sets up, prints the visible texts of its first
 * screen, waits with Host.next for Login and prints that screen too. print gathers the texts by
 * walking the window's view tree depth first, so they appear in layout order.
 */
package online.renrara;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import online.renrara.activity.Launcher;
import online.renrara.activity.Login;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The app's start (README: mvn -q test -Dtest=Start), not one of the tests: the API server stand-in
 * on 127.0.0.1 and the host's part, from Host, then Launcher, printing each screen the app reaches
 * until it waits for the user at Login.
 */
public class Start extends Host {

    @Test
    public void start() throws Exception {
        // The port is whichever free one ApiServer.start was given, so it changes between runs.
        System.out.println("API server stand-in at " + api.url());
        Activity screen = Robolectric.setupActivity(Launcher.class);
        print(screen);
        print(Host.next(screen, Login.class));
    }

    private static void print(Activity screen) {
        StringBuilder texts = new StringBuilder();
        texts(screen.getWindow().getDecorView(), texts);
        System.out.println("Screen " + screen.getClass().getSimpleName() + ":" + texts);
    }

    private static void texts(View view, StringBuilder texts) {
        // A hidden view also hides its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // TextView subclasses such as buttons and edit fields count as text. An empty one,
            // such as a blank voucher field, prints its hint instead.
            texts.append(" [").append(text.getText().length() > 0 ? text.getText() : text.getHint()).append(']');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
