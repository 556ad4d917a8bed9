package com.soltera;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.cyvaza.activity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Inflates every layout of the aapt-built resources and checks that the views the code looks up
 * are there with the type it casts to. layout_ids.txt holds one layout a line:
 * "layout Type=id,id Type=id", where "s[1-10]" stands for s1 .. s10 and "android:list" for
 * android.R.id.list. Only layouts are inflated, so the plain Application stands in for App.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourcesInflateTest {

    @Test
    public void everyLayoutInflatesWithTheViewsTheCodeLooksUp() throws Exception {
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
                android.R.style.Theme_Light_NoTitleBar);
        LayoutInflater inflater = LayoutInflater.from(context);
        Map<String, View> roots = new HashMap<String, View>();
        for (Field f : R.layout.class.getFields()) {
            roots.put(f.getName(), inflater.inflate(f.getInt(null), new FrameLayout(context), false));
        }

        BufferedReader in = new BufferedReader(new InputStreamReader(
                getClass().getResourceAsStream("layout_ids.txt"), StandardCharsets.UTF_8));
        int checked = 0;
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            String[] parts = line.trim().split(" ");
            View root = roots.get(parts[0]);
            assertNotNull("layout " + parts[0], root);
            for (int i = 1; i < parts.length; i++) {
                String[] typeAndIds = parts[i].split("=");
                Class<?> type = viewClass(typeAndIds[0]);
                for (String name : expand(typeAndIds[1])) {
                    View v = root.findViewById(id(name));
                    assertNotNull(parts[0] + ": no view " + name, v);
                    assertTrue(parts[0] + ": " + name + " is a " + v.getClass().getName() + ", not a "
                            + type.getName(), type.isInstance(v));
                    checked++;
                }
            }
        }
        in.close();
        assertTrue("only " + checked + " views checked", checked >= 700);
    }

    private static Class<?> viewClass(String name) throws ClassNotFoundException {
        if (name.contains(".")) {
            return Class.forName(name);
        }
        try {
            return Class.forName("android.widget." + name);
        } catch (ClassNotFoundException e) {
            return Class.forName("android.view." + name);
        }
    }

    private static int id(String name) throws Exception {
        if (name.startsWith("android:")) {
            return android.R.id.class.getField(name.substring(8)).getInt(null);
        }
        return R.id.class.getField(name).getInt(null);
    }

    /** "a,num[1-3]_b" gives a, num1_b, num2_b, num3_b. */
    private static List<String> expand(String ids) {
        List<String> names = new ArrayList<String>();
        for (String token : ids.split(",")) {
            int open = token.indexOf('[');
            if (open < 0) {
                names.add(token);
                continue;
            }
            int close = token.indexOf(']');
            String[] range = token.substring(open + 1, close).split("-");
            for (int n = Integer.parseInt(range[0]); n <= Integer.parseInt(range[1]); n++) {
                names.add(token.substring(0, open) + n + token.substring(close + 1));
            }
        }
        return names;
    }
}
