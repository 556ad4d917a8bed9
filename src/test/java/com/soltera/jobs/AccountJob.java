/*
 * Steps shared by the account tests, built on AppTestCase. They open the login form once the app
 * is ready, reach the Settings tab or the next started screen, type and click in views, search a
 * screen's views for a text, and read the message of the dialog a click shows. click runs queued
 * work after each press, so tip and the tests read the dialog or toast that press caused.
 * savedUsers parses the login drop-down's list from the app's preferences.
 */
package com.soltera.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvaza.activity.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltera.AppTestCase;
import com.soltera.activity.LoginActivity;
import com.soltera.activity.MainTabActivity;
import com.soltera.activity.SettingActivity;
import com.soltera.app.App;
import com.soltera.business.MyPreference;
import com.soltera.listitem.ItemUserDropDown;

import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Steps the account jobs' tests share. */
public abstract class AccountJob extends AppTestCase {

    /** The users saved on the phone (the login form's drop-down) */
    protected static List<ItemUserDropDown> savedUsers() {
        // The preference holds a JSON array, and Gson needs the TypeToken to keep the List's
        // element type; a missing value gives null.
        return new Gson().fromJson(MyPreference.getUserList(App.mContext),
                new TypeToken<List<ItemUserDropDown>>() {}.getType());
    }

    /** The launcher screen once it shows its login form. */
    protected static LoginActivity loginForm() throws InterruptedException {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Both App.isIspReady and a shown login layout are required, because building the launcher
        // alone does not guarantee either.
        waitFor("the login form", () -> App.isIspReady && a.findViewById(R.id.rlLogin).isShown());
        return a;
    }

    /** The Settings tab of MainTabActivity as LoginActivity opens it. */
    protected static SettingActivity settingsTab() {
        // radio_button3 is the button that selects the Settings tab.
        return tab(open(MainTabActivity.class, null).get(), R.id.radio_button3, SettingActivity.class);
    }

    /** The screen the app started last, set up from its Intent. */
    protected static <T extends Activity> T next(Class<T> cls) throws InterruptedException {
        // Waits for some start to be queued, then takes it off the queue, so the next call reads
        // the start after it.
        waitFor("a new screen", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent it = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // A missing Intent fails here as a class mismatch instead of a NullPointerException
        // further on.
        assertEquals(cls.getName(), it == null ? null : it.getComponent().getClassName());
        T a = Robolectric.buildActivity(cls, it).setup().get();
        idle();
        return a;
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    protected static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // idle lets the work posted by the click run before the caller reads its effect.
        idle();
    }

    /** Whether the screen shows this text in one of its views */
    protected static boolean shows(Activity a, String text) {
        // The search starts from the screen's decor view, so dialogs, which have windows of their
        // own, are not searched.
        return shows(a.getWindow().getDecorView(), text);
    }

    private static boolean shows(View v, String text) {
        // A TextView, buttons included, matches only when it is shown and its whole text equals
        // the given one; a TextView is never searched further.
        if (v instanceof TextView) {
            return v.isShown() && text.equals(((TextView) v).getText().toString());
        }
        // The loop condition checks for ViewGroup, so a view that is neither a TextView nor a
        // group gives false.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (shows(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** The tip a press on the button shows in a new dialog */
    protected static String tip(Activity a, int button) {
        // The dialog from before the click is kept so that a dialog left over from earlier is not
        // taken for the new tip.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        click(a, button);
        assertNotSame("no new dialog", before, ShadowAlertDialog.getLatestAlertDialog());
        return dialogText();
    }

    /** The message of the last dialog shown (Utils.showTips ...). */
    protected static String dialogText() {
        ShadowAlertDialog d = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        return d.getMessage().toString();
    }
}
