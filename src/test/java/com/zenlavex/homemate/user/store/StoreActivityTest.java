/*
 * Signs in, switches Main's tab host to the Me tab, and opens entries by matching the AppMyCenter
 * view id stored in each item's tag. The first test checks the services grid and the pages that a
 * service and the store open. Each page is found by searching the window's view tree for a WebView
 * and reading the last URL Robolectric recorded for it. The second test calls the web page's link
 * handler directly, to see which links stay in the page and which start another activity.
 */
package com.zenlavex.homemate.user.store;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TabHost;
import android.widget.TextView;

import com.zenlavex.homemate.bo.AppMyCenter;
import com.zenlavex.homemate.bo.AppService;
import com.zenlavex.homemate.bo.AppServiceLanguage;
import com.zenlavex.homemate.user.AppServiceActivity;
import com.zenlavex.homemate.user.AppWebViewActivity;
import com.zenlavex.homemate.user.family.FamilyScreens;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import console.ScreenDriver;
import standin.StandInsRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A17: the Me tab's services list the value-added services the server configured (a web page opens
 * in the app's web view), and its store entry opens the store page.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreActivityTest {
    @Rule
    public StandInsRule servers = new StandInsRule();

    private final ScreenDriver d = new ScreenDriver();

    /**
     * Visits the personalItemLayout views by index until find returns null, and clicks the first
     * whose tag is an AppMyCenter with this view id. If none matches, nothing is clicked and the
     * caller's next wait fails.
     */
    private void openMeEntry(String viewId) {
        for (int i = 0; d.find("personalItemLayout", i) != null; i++) {
            View item = d.find("personalItemLayout", i);
            if (item.getTag() instanceof AppMyCenter && viewId.equals(((AppMyCenter) item.getTag()).getViewId())) {
                item.performClick();
                return;
            }
        }
    }

    /** The page the screen's web view was last asked to load. */
    private static String loaded(View view) {
        // Depth-first search: a WebView answers at once; otherwise the children are tried in order
        // and the first non-null URL wins, and a leaf that is no WebView gives null.
        if (view instanceof WebView) {
            return shadowOf((WebView) view).getLastLoadedUrl();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String url = loaded(((ViewGroup) view).getChildAt(i));
            if (url != null) {
                return url;
            }
        }
        return null;
    }

    @Test
    public void servicesOpenTheConfiguredPageAndTheStoreOpensTheShop() {
        FamilyScreens.signIn(d, "alice@home.test", "homemate123");
        ((TabHost) d.current().findViewById(android.R.id.tabhost)).setCurrentTab(3);
        assertTrue(d.dump(), d.waitFor(5000, () -> d.find("personalItemLayout", 0) != null));

        openMeEntry("id|service");
        assertTrue(d.dump(), d.waitFor(5000, () -> d.current() instanceof AppServiceActivity
                && d.screenText().contains("User guide")));
        // one group header, then its services (the server's one included), each once
        List<String> shown = new ArrayList<>();
        for (int i = 0; d.find("tv_group_item_name", i) != null; i++) {
            // Row i pairs the i-th group name with the i-th item name: a header row has an empty
            // item name and a service row an empty group name, giving "Services|" and "|Store".
            shown.add(((TextView) d.find("tv_group_name", i)).getText() + "|" + ((TextView) d.find("tv_group_item_name", i)).getText());
        }
        assertEquals(Arrays.asList("Services|", "|Store", "|User guide"), shown);
        // Index 2 is the "User guide" row in the list checked above.
        d.find("ll_group_item", 2).performClick();
        assertTrue(d.dump(), d.waitFor(5000, () -> d.current() instanceof AppWebViewActivity));
        assertEquals(servers.get().httpBase() + "/file/guide.html", loaded(d.current().getWindow().getDecorView()));
        d.back();
        // The first back leaves the web page and the second the services screen, returning to the
        // Me tab.
        d.back();
        d.settle(1000); // the Me tab ignores a tap that follows the last one too fast

        openMeEntry("url|shop");
        assertTrue(d.dump(), d.waitFor(5000, () -> d.current() instanceof StoreActivity));
        assertEquals("http://shop.example/zjyp", loaded(d.current().getWindow().getDecorView()));
    }

    @Test
    public void linksToOtherSitesOpenInTheBrowser() {
        String guide = servers.get().httpBase() + "/file/guide.html";
        AppWebViewActivity page = (AppWebViewActivity) d.start(AppWebViewActivity.class, new Intent().putExtra("webURL", guide));
        // The web view has no id of its own; it is the first child of webViewLayout.
        WebView view = (WebView) ((ViewGroup) d.find("webViewLayout", 0)).getChildAt(0);
        // A link to another host: the web view keeps the guide as its last URL, and the link goes
        // out as the data of an intent started outside the app.
        page.shouldOverrideUrlLoading(view, "http://other.example/page.html");
        d.settle(200);
        assertEquals(guide, shadowOf(view).getLastLoadedUrl());
        assertEquals("http://other.example/page.html", d.othersStarted().get(0).getDataString());
        // a link within the same site stays in the page
        page.shouldOverrideUrlLoading(view, servers.get().httpBase() + "/file/faq.html");
        // A same-host link is loaded in the web view itself.
        assertEquals(servers.get().httpBase() + "/file/faq.html", shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void aServiceIsNotEqualToAGroupHeader() {
        // the services grid holds group headers and services in one list
        assertFalse(new AppService().equals(new AppServiceLanguage()));
    }
}
