package com.talsalor.main;

import com.talsalor.AppTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import fr.bravalin.discreetapprate.AppRate;
import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

/** The small working replacements in stubs/ (AppRate, HListView) doing their job. */
@RunWith(AppTestRunner.class)
public class LibraryReplacementsTest {

    private final List<Object> events = new ArrayList<Object>();

    private AppRate.OnShowListener recorder() {
        return new AppRate.OnShowListener() {
            public void onRateAppShowing(AppRate appRate, View view) { events.add(view); }
            public void onRateAppDismissed() { events.add("dismissed"); }
            public void onRateAppClicked() { events.add("clicked"); }
        };
    }

    @Test
    public void appRateShowsBarAfterDelayAndReportsClickOrClose() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);

        AppRate.with(activity).text("Like this app? Rate it!").delay(1000).listener(recorder()).forceShow();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
        assertEquals(0, content.getChildCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        ViewGroup bar = (ViewGroup) events.get(0);
        assertSame(content, bar.getParent());
        assertEquals("Like this app? Rate it!", ((TextView) bar.getChildAt(0)).getText().toString());
        bar.performClick();
        assertEquals("clicked", events.get(1));
        assertNull(bar.getParent());

        AppRate.with(activity).text("again").delay(0).listener(recorder()).forceShow();
        shadowOf(Looper.getMainLooper()).idle();
        bar = (ViewGroup) events.get(2);
        bar.getChildAt(1).performClick();
        assertEquals("dismissed", events.get(3));
        assertEquals(0, content.getChildCount());
    }

    @Test
    public void hListViewShowsItemsSideBySideAndReportsClickedPosition() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HListView list = new HListView(activity);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
                new ArrayList<String>(Arrays.asList("Alien", "Brazil", "Cube")));
        list.setAdapter(adapter);
        activity.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();

        ViewGroup row = (ViewGroup) list.getChildAt(0);
        assertEquals(3, row.getChildCount());
        assertEquals("Brazil", ((TextView) row.getChildAt(1)).getText().toString());
        assertTrue(row.getChildAt(0).getRight() > 0);
        assertTrue(row.getChildAt(0).getRight() <= row.getChildAt(1).getLeft());
        assertTrue(row.getChildAt(1).getRight() <= row.getChildAt(2).getLeft());

        final int[] clicked = {-1};
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                clicked[0] = position;
            }
        });
        row.getChildAt(1).performClick();
        assertEquals(1, clicked[0]);

        adapter.add("Dune");
        assertEquals(4, row.getChildCount());
    }
}
