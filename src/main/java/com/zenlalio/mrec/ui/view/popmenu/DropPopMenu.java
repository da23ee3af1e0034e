/*
 * Shows a list of MenuItem2 entries in a PopupWindow, with a triangle arrow pointing at an anchor
 * view. setItems copies the items, estimates the widest title and the total height, and creates
 * the ListView and adapter on first use. The adapter fills in popupWidth when it renders position
 * 0. show dims the Activity window and opens the popup below the anchor, or above it when the
 * space underneath is too small. It then posts positionArrow to set the horizontal margins of the
 * arrow and the list. Any dismissal restores the window alpha, and an item click notifies
 * itemClickListener before dismissing.
 */
package com.zenlalio.mrec.ui.view.popmenu;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenlalio.mrec.R;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

/**
 * Description: 浮动菜单,带指示箭头
 */

public class DropPopMenu {

    private Context context;
    private DropPopLayout layout;
    private ListView listView;
    private MenuAdapter adapter;
    private PopupWindow.OnDismissListener dismissListener;
    private ItemClickListener itemClickListener;

    private PopupWindow popupWindow;

    private View anchorView;
    private int screenWidth;
    private int screenHeight;
    /**
     * Stays 0 until the adapter renders position 0; positionArrow reads it to size and center the
     * list.
     */
    private int popupWidth;
    /**
     * Item count times itemHeight. It does not include the arrow, which show adds separately.
     */
    private int contentHeight;
    /**
     * An estimate from measureText, not a real text measurement.
     */
    private int maxTextWidth;
    private int itemHeight;
    private int textSize;
    private int arrowMargin;
    private int edgeMargin;
    /**
     * These defaults are replaced by resource dimensions in loadDimens, which the constructor
     * calls first.
     */
    private int itemHorizontalMargin = 10;
    private int iconTextMargin = 10;
    private int iconWidth = 25;
    private boolean showIcon = false;
    /**
     * Decided afresh on each show and handed to layout.setOrientation when the arrow is placed.
     */
    private boolean above = false;
    private List<MenuItem2> items;
    /**
     * 0 means no color was set, so the item layout keeps its own text color.
     */
    private int textColor = 0;

    private LinearLayout container;
    private TriangleIndicatorView triangleUp;
    private TriangleIndicatorView triangleDown;


    public DropPopMenu(Context context) {
        this.context = context;
        loadDimens();

        layout = new DropPopLayout(context);
        triangleUp = layout.getTriangleUpIndicatorView();
        triangleDown = layout.getTriangleDownIndicatorView();
        container = layout.getContainerLayout();

        screenWidth = getScreenWidth(this.context);
        setupPopup();
    }

    private void loadDimens() {
        // dpToPx rounds, so 5dp at density 2 gives 10px.
        arrowMargin = dpToPx(context, 5f);
        edgeMargin = dpToPx(context, 5f);
        iconTextMargin = (int)context.getResources().getDimension(R.dimen.drop_pop_menu_icon_text_margin);
        itemHorizontalMargin = (int)context.getResources().getDimension(R.dimen.drop_pop_menu_item_horizontal_margin);
        iconWidth = (int)context.getResources().getDimension(R.dimen.drop_pop_menu_icon_width);
        itemHeight = (int)context.getResources().getDimension(R.dimen.drop_pop_menu_item_height);
        textSize = (int)context.getResources().getDimension(R.dimen.drop_pop_menu_text_size);
        screenHeight = getScreenHeight(context);
    }


    private void setupPopup() {
        // The window spans the full screen width; the visible list width comes from the
        // container's layout params in positionArrow.
        popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        popupWindow.setFocusable(true);
        // A non-null background lets the focusable popup be dismissed by touches outside it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOnDismissListener(new DismissListener());

        // Touches on the layout that the list does not consume, such as the margins around it,
        // dismiss the popup.
        layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                popupWindow.dismiss();
                return true;
            }
        });
    }


    private void setupListView() {
        listView = new ListView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        listView.setLayoutParams(params);
        listView.setDivider(null);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(itemClickListener != null) {
                    MenuItem2 item = items != null ? items.get(position) : null;
                    itemClickListener.onItemClick3(parent, view, position, id, item);
                }
                popupWindow.dismiss();
            }
        });
        container.addView(listView);
    }

    public void setShowIcon(boolean show) {
        this.showIcon = show;
    }

    /**
     * References are copied into a list owned by this menu, so later changes to the caller's list
     * do not affect it; a null argument throws from addAll. Sizes are recomputed before the
     * adapter is created or notified.
     */
    public void setItems(List<MenuItem2> items) {
        if(this.items != null) {
            this.items.clear();
        } else {
            this.items = new ArrayList<>();
        }

        this.items.addAll(items);
        computeMaxTextWidth();
        computeContentHeight();
        if(listView == null) {
            setupListView();
        }

        if(adapter == null) {
            adapter = new MenuAdapter();
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 计算描述字数最多的那项 并且计算出最大显示宽度
     */
    private void computeMaxTextWidth() {
        String maxWidthCaption = "";
        int size = sizeOf(items);
        String temp;
        for(int i = 0; i < size; i++) {
            temp = items.get(i).getTitle();
            if(temp.length() > maxWidthCaption.length()) {
                maxWidthCaption = temp;
            }
        }
        maxTextWidth = (int)measureText(maxWidthCaption, textSize);
    }

    private void computeContentHeight() {
        contentHeight = sizeOf(items) * itemHeight;
    }

    /**
     * Opens above the anchor when the space below it is less than the list height plus the arrow.
     * For example, with a 1920px screen, an anchor at y 1700 and 100px tall, and three 120px items
     * plus a 16px arrow, only 120px are free against 376px needed. With Gravity.BOTTOM the y
     * offset of 220 is measured from the screen bottom, so the popup's bottom sits at the anchor's
     * top.
     */
    public void show(View anchor) {
        this.anchorView = anchor;
        setWindowAlpha(0.5f);
        layout.requestFocus();
        above = false;

        int pivotHeight = anchor.getHeight();
        int loc[] = new int[2];
        anchor.getLocationOnScreen(loc);
        int y = loc[1];

        int contentSize = contentHeight;
        int triangleHeight = triangleUp.getRealHeight();
        int totalSize = contentSize + triangleHeight;

        if(screenHeight - y - pivotHeight < totalSize) {
            above = true;
        }

        if(above) {
            popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, screenHeight - y);
        } else {
            // Otherwise it drops directly under the anchor; the x offset is 0 because the window
            // spans the full width anyway.
            popupWindow.showAsDropDown(anchor, 0, 0);
        }

        postPositionArrow();
    }


    private void postPositionArrow() {
        // Runs the placement later through the layout's post queue rather than inside show.
        layout.post(new TimerTask() {
            @Override
            public void run() {
                positionArrow(anchorView);
            }
        });
    }

    /**
     * Sets left margins for the arrow and the container from the anchor's screen x. When both
     * sides have room for half the popup, both are centered on the anchor's midpoint. Otherwise
     * the container is pinned near the closer screen edge while the arrow stays over the anchor.
     */
    private void positionArrow(View anchor) {
        int pivotWidth = anchor.getMeasuredWidth();
        int loc[] = new int[2];
        anchor.getLocationOnScreen(loc);
        int x = loc[0];
        int left = 0;
        int middlePoint = x + pivotWidth / 2;
        int rightSpace = screenWidth - x - pivotWidth;
        int popHalfSize = popupWidth / 2;
        int triHalfSize = triangleUp.getRealWidth() / 2;

        LinearLayout.LayoutParams triParams = (LinearLayout.LayoutParams)triangleUp.getLayoutParams();
        LinearLayout.LayoutParams contParams = (LinearLayout.LayoutParams)container.getLayoutParams();

        contParams.width = popupWidth;

        if(x < rightSpace) {
            // 防止左边距离太小导致 箭头无法显示在按钮中间
            if(x >= popHalfSize) {
                triParams.leftMargin = middlePoint - triHalfSize;
                contParams.leftMargin = middlePoint - popHalfSize;
            } else {
                triParams.leftMargin = middlePoint - triHalfSize;
                contParams.leftMargin = edgeMargin ;

                //右边距小于箭头右边距    则整体左移
                if(triParams.rightMargin > contParams.rightMargin - arrowMargin  && popupWidth <= screenWidth / 2) {
                    left = triParams.leftMargin - arrowMargin;
                    if(left >= edgeMargin) {
                        contParams.leftMargin = left ;
                    }
                }
            }
        } else if(x > rightSpace) {
            // 防止右边距离太小的时候导致 箭头无法显示在按钮中间
            if(rightSpace >= popHalfSize) {
                triParams.leftMargin = middlePoint - triHalfSize;
                contParams.leftMargin = middlePoint - popHalfSize;
            } else {
                // For example, with the anchor at x 960 and 80px wide on a 1080px screen, the
                // midpoint is 1000 and the right space 40. With popupWidth 300 and edgeMargin 10,
                // the container margin is 770 and the arrow margin 984.
                triParams.leftMargin = middlePoint - triHalfSize;
                contParams.leftMargin = screenWidth - popHalfSize * 2 - edgeMargin ;

                // If the arrow would sit left of the container's edge plus arrowMargin, the
                // container shifts left so the arrow stays over it.
                if(triParams.leftMargin < contParams.leftMargin + arrowMargin) {
                    contParams.leftMargin = triParams.leftMargin - arrowMargin;
                }

            }
        } else {
            triParams.leftMargin = middlePoint - triHalfSize;
            contParams.leftMargin = middlePoint - popHalfSize;

        }

        // keep the arrow inside the screen
        if(triParams.leftMargin <= 0) {
            triParams.leftMargin = edgeMargin + arrowMargin ;
        } else if(triParams.leftMargin + triHalfSize * 2 >= screenWidth ) {
            triParams.leftMargin = screenWidth - triHalfSize * 2 - edgeMargin - arrowMargin ;
        }

        // set up-side arrow
        layout.setOrientation(above);

        // The same params object is applied to both triangles, so they share one left margin.
        triangleUp.setLayoutParams(triParams);
        triangleDown.setLayoutParams(triParams);
        container.setLayoutParams(contParams);
    }

    private void setWindowAlpha(float alpha) {
        // The cast requires the menu's context to be an Activity. Alpha 0.5 dims the whole window
        // while the menu shows, and 1.0 restores it.
        WindowManager.LayoutParams params = ((Activity)context).getWindow().getAttributes();
        params.alpha = alpha;
        ((Activity)context).getWindow().setAttributes(params);
    }

    private int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }

    private int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.heightPixels;
    }

    private int dpToPx(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to the nearest pixel.
        return (int) (dp * scale + 0.5f);
    }

    /**
     * 估算文字显示宽度,数字和小写字母按 2/3 字宽计算
     */
    public float measureText(String text, int fontSize) {
        int alnumCount = countAlnumChars(text);

        return (text.length() - alnumCount) * fontSize + alnumCount * fontSize * 2 / 3;
    }

    private int countAlnumChars(String text) {
        int count = 0;
        int length = text.length();
        char ch;
        for(int i = 0; i < length; i++) {
            ch = text.charAt(i);
            if(ch >= '0' && ch <= '9') {
                count++;
                continue;
            }

            if(ch >= 'a' && ch <= 'z') {
                count++;
                continue;
            }
        }
        return count;
    }

    /**
     * A null list counts as size 0.
     */
    private int sizeOf(List list) {
        return list == null ? 0 : list.size();
    }


    /**
     * Restores full window alpha on every dismissal path before forwarding to the external
     * listener.
     */
    private class DismissListener implements PopupWindow.OnDismissListener {

        @Override
        public void onDismiss() {
            setWindowAlpha(1.0f);

            if(dismissListener != null) {
                dismissListener.onDismiss();
            }
        }
    }

    private class MenuAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return getMenuItem(position);
        }

        public MenuItem2 getMenuItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView only when it carries a ViewHolder tag. Only the call for position 0
         * recomputes popupWidth, as maxTextWidth plus both horizontal margins, plus the icon width
         * and gap when icons show. For example, 130 + 2*10 gives 170, and adding a 50px icon with
         * a 10px gap gives 230.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;

            if(convertView == null || convertView.getTag() == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_drop_pop_menu, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder)convertView.getTag();
            }

            viewHolder.icon.setVisibility(showIcon ? View.VISIBLE : View.GONE);
            if(showIcon)
                viewHolder.icon.setImageResource(getMenuItem(position).getIcon);
            viewHolder.text.setText(getMenuItem(position).title);
            if(textColor!=0)viewHolder.text.setTextColor(textColor);

            boolean isIconGone = viewHolder.icon.getVisibility() == View.GONE;

            if(position != 0) {
                return convertView;
            }

            popupWidth = maxTextWidth + itemHorizontalMargin * 2;

            if(!isIconGone) {
                popupWidth += iconWidth + iconTextMargin;
            }

            return convertView;
        }

        private class ViewHolder {
            ImageView icon;
            TextView text;

            public ViewHolder(View rootView) {
                icon = (ImageView) rootView.findViewById(R.id.iv_icon);
                text = (TextView) rootView.findViewById(R.id.tv_text);
            }
        }
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Receives the clicked MenuItem2 alongside the usual AdapterView arguments; the popup is
     * dismissed right after the call.
     */
    public interface ItemClickListener {

        public void onItemClick3(AdapterView<?> parent, View view, int position, long id, MenuItem2 item);

    }

}
