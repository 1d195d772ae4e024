/*
 * Shows a strip of four quick-entry tiles, filled from an asynchronous list request, and opens a
 * tile's target when it is tapped. The strip starts hidden. It becomes visible only when the data
 * callback gets exactly four items, and it is hidden again on any other result. That same path
 * stores each item in an entryItem field and attaches the click listener, so the listener can read
 * those fields. On a tap, the listener picks the item by the tapped view's id, may append the
 * entry name to its action URL, and starts the intent the resource locator returns. Both data
 * outcomes post their view changes through the shared handler, which onDestroy destroys.
 */
package com.dratevik.wildbirds.modules.home.quickentry;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.dratevik.android.common.ServiceProxyFactory;
import com.dratevik.android.resourcelocator.IResourceLocator;
import com.dratevik.android.resourcelocator.datatype.LocateResult;
import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.app.SafeHandler;
import com.dratevik.wildbirds.app.base.BaseController;
import com.dratevik.wildbirds.core.connector.ApiHandler;
import com.dratevik.wildbirds.modules.common.api.OnDataReceivedListener;
import com.dratevik.wildbirds.modules.home.quickentry.api.GetQuickEntryListHelper;
import com.dratevik.wildbirds.modules.home.quickentry.api.WbMsgQuickEntryItemDO;

import java.net.URLEncoder;
import java.util.List;

public class QuickEntryController extends BaseController {
    /**
     * Views are built here, so getContentView returns the hidden strip right away; nothing is
     * requested until loadData is called.
     */
    public QuickEntryController(Context context) {
        super(context);
        initViews();
    }

    private String source;

    /**
     * Root of the inflated layout, returned by getContentView; its visibility alone decides
     * whether the strip shows.
     */
    View contentView;
    /**
     * Each tile has four views: a container that is the click target, whose id selects the item in
     * clickListener, plus an icon, a hot badge and a name label.
     */
    View entry1Container;
    ImageView entry1Icon;
    View entry1HotBadge;
    TextView entry1Name;
    View entry2Container;
    ImageView entry2Icon;
    View entry2HotBadge;
    TextView entry2Name;
    View entry3Container;
    ImageView entry3Icon;
    View entry3HotBadge;
    TextView entry3Name;
    View entry4Container;
    ImageView entry4Icon;
    View entry4HotBadge;
    TextView entry4Name;

    /**
     * One item per tile, set only when a four-item result arrives and read later by clickListener.
     */
    WbMsgQuickEntryItemDO entryItem1;
    WbMsgQuickEntryItemDO entryItem2;
    WbMsgQuickEntryItemDO entryItem3;
    WbMsgQuickEntryItemDO entryItem4;

    /**
     * Taken from the service proxy when the instance is created and used to load each tile's icon
     * URL into its ImageView.
     */
    Picasso picasso = (Picasso) ServiceProxyFactory.getBaseProxy().getService("picasso");


    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    @Override
    public View getContentView() {
        return contentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroys the handler the data callback posts to, after the base class teardown.
        if(handler != null) {
            handler.destroy();
        }
    }

    private void initViews() {
        // Inflated as GONE so no empty tiles show before a four-item result arrives.
        contentView = View.inflate(mContext, R.layout.ck, null);
        contentView.setVisibility(View.GONE);

        // These container ids must match the case labels in clickListener, or a tap finds no item.
        entry1Container = contentView.findViewById(R.id.kw);
        entry1Icon = (ImageView) contentView.findViewById(R.id.kv);
        entry1HotBadge = contentView.findViewById(R.id.ku);
        entry1Name = (TextView) contentView.findViewById(R.id.kx);

        entry2Container = contentView.findViewById(R.id.kE);
        entry2Icon = (ImageView) contentView.findViewById(R.id.kD);
        entry2HotBadge = contentView.findViewById(R.id.kC);
        entry2Name = (TextView) contentView.findViewById(R.id.kF);

        entry3Container = contentView.findViewById(R.id.kA);
        entry3Icon = (ImageView) contentView.findViewById(R.id.kz);
        entry3HotBadge = contentView.findViewById(R.id.ky);
        entry3Name = (TextView) contentView.findViewById(R.id.kB);

        entry4Container = contentView.findViewById(R.id.kr);
        entry4Icon = (ImageView) contentView.findViewById(R.id.kq);
        entry4HotBadge = contentView.findViewById(R.id.kp);
        entry4Name = (TextView) contentView.findViewById(R.id.ks);
    }

    public void loadData() {
        requestEntries();
    }

    /**
     * A new helper is built per request and gets dataListener; its parseResponse reports the
     * result back through onDataReceived.
     */
    private void requestEntries() {
        GetQuickEntryListHelper helper = new GetQuickEntryListHelper();
        helper.setListener(dataListener);
        new ApiHandler().sendAsync("requestGetQuickEntryListHelper", helper);
    }

    private OnDataReceivedListener dataListener = new OnDataReceivedListener() {
        @SuppressWarnings("unchecked")
        @Override
        public void onDataReceived(int accept, int status, Object... param) {
            // The helper passes accept 0 with the item list as param[0]. On failure it passes -1
            // or -2 with no list, and that case hides the strip below.
            if(accept == 0 && param != null) {
                final List items = (List) param[0];

                // View changes go through the handler's post rather than running directly inside
                // the data callback.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The helper caps the list at four, so this holds only when the response
                        // yielded at least four parsed items; for example, three items hide the
                        // strip.
                        if(items != null && !items.isEmpty() && items.size() == 4) {
                            contentView.setVisibility(View.VISIBLE);

                            entryItem1 = (WbMsgQuickEntryItemDO) items.get(0);
                            picasso.load(entryItem1.entryPictureUrl).into(entry1Icon);
                            entry1Name.setText(entryItem1.entryName);
                            // A badge is shown when isHot is above zero and hidden otherwise. Both
                            // branches set visibility because a reload reuses the same views.
                            if(entryItem1.isHot > 0) {
                                entry1HotBadge.setVisibility(View.VISIBLE);
                            } else {
                                entry1HotBadge.setVisibility(View.GONE);
                            }
                            entry1Container.setOnClickListener(clickListener);

                            entryItem2 = (WbMsgQuickEntryItemDO) items.get(1);
                            picasso.load(entryItem2.entryPictureUrl).into(entry2Icon);
                            entry2Name.setText(entryItem2.entryName);
                            if(entryItem2.isHot > 0) {
                                entry2HotBadge.setVisibility(View.VISIBLE);
                            } else {
                                entry2HotBadge.setVisibility(View.GONE);
                            }
                            entry2Container.setOnClickListener(clickListener);

                            entryItem3 = (WbMsgQuickEntryItemDO) items.get(2);
                            picasso.load(entryItem3.entryPictureUrl).into(entry3Icon);
                            entry3Name.setText(entryItem3.entryName);
                            if(entryItem3.isHot > 0) {
                                entry3HotBadge.setVisibility(View.VISIBLE);
                            } else {
                                entry3HotBadge.setVisibility(View.GONE);
                            }
                            entry3Container.setOnClickListener(clickListener);

                            entryItem4 = (WbMsgQuickEntryItemDO) items.get(3);
                            picasso.load(entryItem4.entryPictureUrl).into(entry4Icon);
                            entry4Name.setText(entryItem4.entryName);
                            if(entryItem4.isHot > 0) {
                                entry4HotBadge.setVisibility(View.VISIBLE);
                            } else {
                                entry4HotBadge.setVisibility(View.GONE);
                            }
                            entry4Container.setOnClickListener(clickListener);
                        } else {
                            contentView.setVisibility(View.GONE);
                        }
                    }
                });
            } else {
                // An unsuccessful or failed request hides the strip, including one that was shown
                // by an earlier load.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        contentView.setVisibility(View.GONE);
                    }
                });
            }
        }
    };

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String actionUrl = null;
            String name = null;
            // An id outside the four cases leaves actionUrl null. The contains call below then
            // throws, and the catch ends the click with no navigation.
            switch (v.getId()) {
                case R.id.kw:
                    actionUrl = entryItem1.actionUrl;
                    name = entryItem1.entryName;
                    break;

                case R.id.kE:
                    actionUrl = entryItem2.actionUrl;
                    name = entryItem2.entryName;
                    break;

                case R.id.kA:
                    actionUrl = entryItem3.actionUrl;
                    name = entryItem3.entryName;
                    break;

                case R.id.kr:
                    actionUrl = entryItem4.actionUrl;
                    name = entryItem4.entryName;
                    break;
            }

            try {
                // Some target pages need the entry name as a parameter; append it when it is missing
                String titleStart = actionUrl.contains("?") ? "&title=" : "?title=";
                if (actionUrl.contains("page/script") && !actionUrl.contains("name=")) {
                    // Script URLs take "&", so they are expected to carry a query already. The
                    // other pages start one with "?", or use "&" when a query is already present.
                    // The first matching branch wins.
                    actionUrl += "&name=" + URLEncoder.encode(name, "utf-8");
                } else if (actionUrl.contains("page/party") && !actionUrl.contains("title=")) {
                    actionUrl += titleStart + URLEncoder.encode(name, "utf-8");
                } else if (actionUrl.contains("page/goods") && !actionUrl.contains("title=")) {
                    actionUrl += titleStart + URLEncoder.encode(name, "utf-8");
                } else if (actionUrl.contains("page/hotspot") && !actionUrl.contains("title=")) {
                    actionUrl += titleStart + URLEncoder.encode(name, "utf-8");
                } else if (actionUrl.contains("page/kol") && !actionUrl.contains("title=")) {
                    actionUrl += titleStart + URLEncoder.encode(name, "utf-8");
                } else if (actionUrl.contains("page/news") && !actionUrl.contains("title=")) {
                    actionUrl += titleStart + URLEncoder.encode(name, "utf-8");
                } else if (actionUrl.contains("page/exchange") && !actionUrl.contains("title=")) {
                    actionUrl += titleStart + URLEncoder.encode(name, "utf-8");
                } else if (actionUrl.contains("page/live") && !actionUrl.contains("title=")) {
                    actionUrl += titleStart + URLEncoder.encode(name, "utf-8");
                }

                // A URL that matches no page branch is passed on unchanged. An activity starts
                // only when the locator reports found. Any throw from encoding, lookup or
                // startActivity is caught below, so a failing tap does nothing.
                LocateResult result = ((IResourceLocator)ServiceProxyFactory.getProxy("proxy_resource_locator").getService("service_resource_locator")).locate(actionUrl, false, null);
                if(result.found) {
                    Intent intent = result.intent;
                    mContext.startActivity(intent);
                }
            } catch (Throwable throwable) {
                // do nothing
            }
        }
    };

    /**
     * Created along with the instance; the data callback posts to it and onDestroy destroys it.
     */
    SafeHandler handler = new SafeHandler();
}
