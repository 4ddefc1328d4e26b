/*
 * Feeds a side-menu list from menu entries, drawing each entry either as a category title row or
 * as a content row and wiring its taps. getView reuses row views through a holder kept in the view
 * tag. It fills the holder according to the title flag and menu type, and installs fresh click
 * listeners on every call. Taps route to the bookmark browser, a login screen, a category page
 * through openCategory, or an installed or store-listed app through launchApp, and most routes
 * send a page statistic event. The adapter holds the list passed in, not a copy.
 */
package com.drabenia.pann;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.drabenia.auth.external.util.AuthUserUtil;
import com.drabenia.pann.common.ActivityLauncher;
import com.drabenia.pann.common.DataUtil;
import com.drabenia.pann.common.util.DeviceUtil;
import com.drabenia.pann.common.util.StatClick;
import com.drabenia.pann.model.LinkItem;
import com.drabenia.pann.model.HomeData;
import com.drabenia.pann.model.MenuList;
import com.drabenia.pann.model.ServicePrefs;

import java.util.ArrayList;

public class PannMenuListAdapter extends BaseAdapter {

    private Context context = null;

    private LayoutInflater inflater = null;

    /**
     * Null is allowed here: getCount then reports 0 and getItem returns null.
     */
    private ArrayList<MenuList> menuList = null;

    private boolean loading = false;

    public PannMenuListAdapter(Context context, ArrayList<MenuList> menuList) {
        this.context = context;
        this.menuList = menuList;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return menuList == null ? 0 : menuList.size();
    }

    @Override
    public MenuList getItem(int position) {
        return menuList == null ? null : menuList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an entry's id changes when entries before it are
        // added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A null or empty list yields no row view; getCount reports 0 in both of these cases.
        if(menuList == null || menuList.size() < 1) {
            Log.e(context.getClass().getSimpleName(), "menulist is null");
            return null;
        }

        final MenuList menu = menuList.get(position);
        PannMenuViewHolder holder = null;

        String menuIcon;

        // Inflating once and storing the holder in the tag lets a recycled row skip the
        // findViewById lookups. The else branch relies on every row view having come through this
        // path.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.pann_left_menu_list_row, null);
            holder = new PannMenuViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (PannMenuViewHolder) convertView.getTag();
        }

        menuIcon = menu.getMenuIcon();

        final String menuLink = menu.getMenuLink();

        loading = false;

        // This try covers only binding the row. The two click listeners run later on tap, so
        // anything they throw is not caught here.
        try {
            // Title rows hide the content block and show the category name as a header; only
            // bookmark titles get the edit button.
            if(menu.isTitle()) {
                holder.titleLayout.setVisibility(View.VISIBLE);
                holder.contentLayout.setVisibility(View.GONE);
                holder.titleView.setText(menu.getMenuCategoryNm());
                if(MenuType.bookmark.name().equals(menu.getMenuType())) {
                    holder.editButton.setVisibility(View.VISIBLE);
                    // A new listener replaces any left on a recycled button, so the captured menu
                    // is the row being drawn.
                    holder.editButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if(AuthUserUtil.getInstance(context).isLogined()) {

                                // Token type "T" opens the regular bookmark page, and any other
                                // value opens the fan-talk bookmark page. Both read the URL fresh
                                // from stored prefs and launch with single-top and
                                // reorder-to-front flags, so an existing instance of the screen is
                                // brought forward instead of stacked.
                                if(menu.getMenuTokType().equals("T")) {
                                  String bookmarkUrl =  ServicePrefs.load(context).getMyBookmark();

                                    ActivityLauncher.openBookMarkBrowserForResult(
                                            context,
                                            bookmarkUrl,
                                            0,
                                            context.getResources().getString(R.string.setting_bookmark),
                                            null,
                                            Intent.FLAG_ACTIVITY_SINGLE_TOP
                                            | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                                    StatClick.sendPageStat(context, "ANN114");
                                } else {
                                  String fanTalkBookmarkUrl = ServicePrefs.load(context).getMyFantalkBookmark();

                                    ActivityLauncher.openBookMarkBrowserForResult(
                                            context,
                                            fanTalkBookmarkUrl,
                                            0,
                                            context.getResources().getString(R.string.setting_bookmark),
                                            null,
                                            Intent.FLAG_ACTIVITY_SINGLE_TOP
                                            | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                                    StatClick.sendPageStat(context, "ANN239");
                                }
                            } else {
                                // Logged-out users are sent to login instead, and no statistic is
                                // sent on this path.
                                ActivityLauncher.openLogin(context, "PannMenuListAdapter");
                            }
                        }
                    });

                } else {
                    holder.editButton.setVisibility(View.GONE);
                    MenuType.appslist.name().equals(menu.getMenuType());
                }
            } else {
                // The arrow shows only when the entry reports more items; the same flag decides
                // the tap route below.
                holder.titleLayout.setVisibility(View.GONE);
                holder.showAllArrow.setVisibility(
                        menu.isHasMore() ?
                                View.VISIBLE : View.GONE);
                // Bookmark entries hide the icon with INVISIBLE rather than GONE, so the icon
                // keeps its space in the layout.
                if(MenuType.bookmark.name().equals(menu.getMenuType())) {
                    holder.iconView.setVisibility(View.INVISIBLE);
                    holder.contentLayout.setVisibility(View.VISIBLE);
                    holder.categoryView.setText(menu.getMenuCategoryNm());
                    // A channel name "abc" is shown as "[abc]"; an empty or null name hides the
                    // view.
                    if (DataUtil.isEmpty(menu.getMenuChannelNm())) {
                        holder.channelView.setVisibility(View.GONE);
                    } else {
                        holder.channelView.setVisibility(View.VISIBLE);
                        holder.channelView.setText("[" + menu.getMenuChannelNm() + "]");
                    }
                } else {
                    holder.contentLayout.setVisibility(View.VISIBLE);
                    holder.iconView.setVisibility(View.VISIBLE);
                    // Non-bookmark rows never show a channel, which also hides one left visible by
                    // a recycled bookmark row.
                    holder.channelView.setVisibility(View.GONE);
                    holder.categoryView.setText(menu.getMenuCategoryNm());
                    // When there is no icon, loading a null model makes Glide clear the target, so
                    // a recycled row doesn't keep the previous entry's image.
                    if(DataUtil.isNotEmpty(menuIcon)) {
                        Glide.with(context).load(Uri.parse(menuIcon)).into(holder.iconView);
                    } else {
                        Glide.with(context).load((String) null).into(holder.iconView);
                    }
                }
            }

            // Set on every call so the listener captures this row's menu and link, not those of
            // the row the view was recycled from.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Entries with a link open a page; entries without one can only launch apps.
                    // Title rows do nothing on either path.
                    if(DataUtil.isNotEmpty(menuLink)) {
                        if(menu.isTitle() == false) {

                            if(MenuType.bookmark.name().equals(menu.getMenuType())) {
                                // A bookmark entry that reports more items opens the bookmark
                                // page, as the edit button does. One that doesn't opens its own
                                // link with history cleared.
                                if (menu.isHasMore()) {
                                    if(menu.getMenuTokType().equals("T")) {
                                      String bookmarkUrl = ServicePrefs.load(context).getMyBookmark();
                                        ActivityLauncher.openBookMarkBrowserForResult(
                                                context,
                                                bookmarkUrl,
                                                0,
                                                context.getResources().getString(R.string.setting_bookmark),
                                                null,
                                                Intent.FLAG_ACTIVITY_SINGLE_TOP
                                                | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                                        StatClick.sendPageStat(context, "ANN114");
                                    } else {
                                      String fanTalkBookmarkUrl = ServicePrefs.load(context).getMyFantalkBookmark();
                                        ActivityLauncher.openBookMarkBrowserForResult(
                                                context,
                                                fanTalkBookmarkUrl,
                                                0,
                                                context.getResources().getString(R.string.setting_bookmark),
                                                null,
                                                Intent.FLAG_ACTIVITY_SINGLE_TOP
                                                | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                                        StatClick.sendPageStat(context, "ANN239");
                                    }
                                } else {
                                    ActivityLauncher.openBrowserClearHistory(
                                            context,
                                            Intent.FLAG_ACTIVITY_CLEAR_TOP
                                            | Intent.FLAG_ACTIVITY_SINGLE_TOP,
                                            menuLink,
                                            true);

                                    StatClick.sendPageStat(context, "ANN114");
                                }
                            } else {
                                // Every other linked entry goes through openCategory, which picks
                                // the statistic code by menu name.
                                openCategory(menu.getMenuCategoryNm(), menuLink);
                            }
                        }
                    } else {
                        // Only app-list entries act without a link: a statistic is sent, then the
                        // matching app is launched.
                        if(MenuType.appslist.name().equals(menu.getMenuType())) {
                            if(menu.isTitle() == false) {
                                StatClick.sendPageStat(context, "ANN115");
                                launchApp(menu);
                            }
                        }
                    }
                }
            });

        } catch (Exception e) {
            // A binding failure is logged, and the partly bound view is still returned.
            Log.e(context.getClass().getSimpleName(), e.toString());
        }
        return convertView;
    }

    /**
     * Finds the first app in the home data whose name equals the menu's category name; no match
     * returns without doing anything. An installed package is launched directly. Otherwise its
     * product page opens, with the last argument true when the app's flag is "Y" in any letter
     * case.
     */
    public void launchApp(MenuList menu) {
        ArrayList<LinkItem> apps = HomeData.getInstance(context).getApps();
        int appLgth = apps.size();
        String menuCategoryNm = menu.getMenuCategoryNm();

        LinkItem app = null;

        for (int i = 0 ; i < appLgth ; i++) {
            if (menuCategoryNm.equals(apps.get(i).getName())) {
                app = apps.get(i);
                break;
            }
        }

        if (app == null) {
            return;
        }

        if (DeviceUtil.hasPackage(context, app.getAppLink())) {
            DeviceUtil.launchPackage(context, app.getAppLink());
        } else {
            DeviceUtil.openProductPage(context, app.getAppLink(), app.getProductId(), app.getWsvgaYn().equalsIgnoreCase("Y"));
        }
    }

    /**
     * Caches a row's child views once per inflated row; the adapter reads the private fields
     * directly because this is an inner class.
     */
    public class PannMenuViewHolder {

        private RelativeLayout titleLayout = null;
        private RelativeLayout contentLayout = null;
        private ImageView iconView = null;
        private ImageView editButton = null;
        private ImageView showAllArrow = null;

        private TextView titleView = null;
        private TextView categoryView = null;
        private TextView channelView = null;

        public PannMenuViewHolder(View view) {
            titleLayout = view.findViewById(R.id.title_layout);
            contentLayout = view.findViewById(R.id.content_layout);
            iconView = view.findViewById(R.id.menu_icon);
            editButton = view.findViewById(R.id.btn_edit_bookmark);
            showAllArrow = view.findViewById(R.id.menu_show_all_arrow);

            titleView = view.findViewById(R.id.menu_title);
            categoryView = view.findViewById(R.id.menu_category_name);
            channelView = view.findViewById(R.id.menu_channel_name);
        }
    }

    /**
     * Maps fixed menu names to statistic codes with exact matches, except the last branch, which
     * matches any name containing its text. A name matching none leaves eventCode null, and that
     * null is still sent. The link then opens with clear-top and single-top flags.
     */
    public void openCategory(String mennuName, String menuLink) {
        String eventCode = null;

        if (mennuName.equals("오늘의 톡")) {
            eventCode = "ANN240";
        } else if (mennuName.equals("톡커들의 선택")) {
            eventCode = "ANN241";
        } else if (mennuName.equals("명예의 전당")) {
            eventCode = "ANN242";
        } else if (mennuName.equals("엔터톡")) {
            eventCode = "ANN243";
        } else if (mennuName.equals("판포토")) {
            eventCode = "ANN244";
        } else if (mennuName.equals("톡톡 카테고리 전체보기")) {
            eventCode = "ANN245";
        } else if (mennuName.equals("오늘의 팬톡")) {
            eventCode = "ANN246";
        } else if (mennuName.equals("이슈 팬톡")) {
            eventCode = "ANN247";
        } else if (mennuName.equals("MY 팬톡")) {
            eventCode = "ANN248";

            // This one entry needs login. A logged-out user is sent to login, the same code is
            // sent, and the link is not opened.
            if (!AuthUserUtil.getInstance(context).isLogined()) {
                ActivityLauncher.openLogin(context, "MyActivity");
                StatClick.sendPageStat(context, "ANN248");
                return;
            }
        } else if (mennuName.equals("팬톡 채널 전체 보기")) {
            eventCode = "ANN249";
        } else if (mennuName.contains("기부스타")) {
            eventCode = "ANN261";
        }

        StatClick.sendPageStat(context, eventCode);

        ActivityLauncher.openBrowserClearHistory(
                context,
                Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP,
                menuLink,
                true);
    }
}
