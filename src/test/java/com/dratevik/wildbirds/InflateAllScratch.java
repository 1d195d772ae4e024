package com.dratevik.wildbirds;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class InflateAllScratch {
    Map<String, Map<String, List<View>>> byLayout = new TreeMap<>();

    @Test
    public void inflateAll() throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        a.setTheme(android.R.style.Theme_Light_NoTitleBar);
        StringBuilder out = new StringBuilder();
        int fails = 0, n = 0;
        for (Field f : R.layout.class.getFields()) {
            n++;
            int id = f.getInt(null);
            System.out.println("LAYOUT " + f.getName()); System.out.flush();
            FrameLayout parent = new FrameLayout(a);
            try {
                View v = LayoutInflater.from(a).inflate(id, parent, false);
                Map<String, List<View>> m = new HashMap<>();
                byLayout.put(f.getName(), m);
                dump(v, "", out, f.getName(), m);
            } catch (Throwable t) {
                fails++;
                Throwable c = t;
                StringBuilder msg = new StringBuilder();
                while (c != null) { msg.append(" | ").append(c.getClass().getSimpleName()).append(": ").append(c.getMessage()); c = c.getCause(); }
                System.out.println("FAIL " + f.getName() + " (" + a.getResources().getResourceEntryName(id) + ")" + msg);
            }
        }
        Files.write(Paths.get("/tmp/inflate/tree.txt"), out.toString().getBytes());
        System.out.println("INFLATED " + n + " failures " + fails);
        StringBuilder rep = new StringBuilder();
        for (String line : Files.readAllLines(Paths.get("/tmp/inflate/casts.tsv"))) {
            String[] p = line.split("\t", -1);
            String file = p[0], kind = p[1], idn = p[3];
            Class<?> cls = null;
            for (String c : p[2].split(",")) {
                try { cls = Class.forName(c, false, getClass().getClassLoader()); break; } catch (Throwable ignore) { }
            }
            if (cls == null) { rep.append("NOCLASS\t").append(line).append('\n'); continue; }
            List<String> own = p[4].isEmpty() ? new ArrayList<>() : Arrays.asList(p[4].split(","));
            boolean foundOwn = false;
            for (String l : own) {
                Map<String, List<View>> m = byLayout.get(l);
                if (m == null || !m.containsKey(idn)) continue;
                foundOwn = true;
                for (View v : m.get(idn)) if (!cls.isInstance(v))
                    rep.append("BAD\t").append(file).append('\t').append(idn).append('\t').append(cls.getName()).append("\tin ").append(l).append(" is ").append(v.getClass().getName()).append('\n');
            }
            if (!foundOwn) {
                StringBuilder where = new StringBuilder();
                for (Map.Entry<String, Map<String, List<View>>> e : byLayout.entrySet()) {
                    List<View> vs = e.getValue().get(idn);
                    if (vs == null) continue;
                    for (View v : vs) where.append(e.getKey()).append(cls.isInstance(v) ? ":ok " : ":BAD(" + v.getClass().getSimpleName() + ") ");
                }
                rep.append("NOTOWN\t").append(file).append('\t').append(idn).append('\t').append(cls.getName()).append("\town=").append(own).append("\tin: ").append(where).append('\n');
            }
        }
        Files.write(Paths.get("/tmp/inflate/report.txt"), rep.toString().getBytes());
    }

    static void dump(View v, String ind, StringBuilder out, String layout, Map<String, List<View>> m) {
        String idn = "";
        if (v.getId() != View.NO_ID) {
            try { idn = v.getResources().getResourceEntryName(v.getId()); } catch (Exception e) { idn = "?" + v.getId(); }
            m.computeIfAbsent(idn, k -> new ArrayList<>()).add(v);
        }
        String parent = v.getParent() == null ? "-" : v.getParent().getClass().getName();
        out.append(layout).append('\t').append(ind).append(idn).append('\t').append(v.getClass().getName()).append('\t')
            .append(parent).append('\t').append(v.getLayoutParams() == null ? "null" : v.getLayoutParams().getClass().getName()).append('\n');
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), ind + " ", out, layout, m);
        }
    }
}
