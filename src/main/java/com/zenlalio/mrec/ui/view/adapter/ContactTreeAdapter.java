/*
 * Shows contacts as an indented tree on top of TreeAdapter, which supplies treeNodes, visibleNodes
 * and the click hooks. Each row is either a group, shown by name with a child count from
 * TreeUtils, or a person, shown by full name with a rounded avatar loaded through Glide. A row
 * with neither value becomes an invite entry. An optional filter string colors its first match
 * blue, and mode decides whether group counts are shown and whether a manager menu icon is
 * offered. Item clicks from the base class reach a ContactItemListener.
 */
package com.zenlalio.mrec.ui.view.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.zenlalio.mrec.R;
import com.zenlalio.mrec.comm.Constants;
import com.zenlalio.mrec.comm.entity.ContactsBean;
import com.zenlalio.mrec.ui.main.workench.clustermanager.UserTreeView.TreeAdapter;
import com.zenlalio.mrec.ui.main.workench.clustermanager.UserTreeView.tree.TreeNode;
import com.zenlalio.mrec.ui.main.workench.clustermanager.UserTreeView.tree.TreeUtils;
import com.zenlalio.mrec.ui.view.widget.RoundedCornersTransformation;
import com.zenlalio.mrec.utils.log.LogHelper;

import java.util.List;

public class ContactTreeAdapter extends TreeAdapter {
    /**
     * Context kept here for inflating rows, reading resources and loading images with Glide.
     */
    private Context context2;
    /**
     * When non-empty, names are shown with the match highlighted; null or empty means plain text.
     */
    private String filterText = null;
    /**
     * Modes 1 and 2 hide the group count; mode 1 also shows the manager menu icon with a click
     * handler.
     */
    private int mode = 0;
    /**
     * Passed back to the base class each time setContacts reloads items.
     */
    private int viewType;
    private ContactItemListener itemListener;

    /**
     * Builds the tree in the base class, and its checked exceptions pass through to the caller.
     */
    public ContactTreeAdapter(Context context, List<ContactsBean.DataBeanX.DataBean> treeNodes, int viewType, int mode)
            throws IllegalAccessException, IllegalArgumentException {
        super(context, treeNodes, viewType);

        this.context2 = context;
        this.viewType = viewType;
        this.mode = mode;
    }

    /**
     * Reloads through the base class with the viewType given at construction.
     */
    public void setContacts(List<ContactsBean.DataBeanX.DataBean> treeNodes) throws IllegalAccessException, IllegalArgumentException {
        super.setItems(treeNodes, viewType);
    }

    /**
     * Takes effect on the next bind; nothing is redrawn here.
     */
    public void setFilterText(String filterText) {
        this.filterText = filterText;
    }

    /**
     * Caches the row's views; bindContact decides on each bind which of the icons is visible.
     */
    public class ContactViewHolder extends RecyclerView.ViewHolder {
        private ImageView iconView = null;
        private ImageView headIcon = null;
        private TextView nameView = null;
        private RelativeLayout cubeIcon = null;
        private ImageView managerMenuIcon = null;
        private ImageView managerIcon = null;

        public ContactViewHolder(View itemView) {
            super(itemView);

            this.iconView = itemView.findViewById(R.id.icon_iv);
            this.headIcon = itemView.findViewById(R.id.icon_head);
            this.nameView = itemView.findViewById(R.id.name_tv);
            this.cubeIcon = itemView.findViewById(R.id.cube_iv);
            this.managerMenuIcon = itemView.findViewById(R.id.manager_menu_iv);
            this.managerIcon = itemView.findViewById(R.id.manager_iv);
        }
    }

    /**
     * Delegates to createItemHolder, so both entry points produce the same holder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(context2);

        View view = layoutInflater.inflate(R.layout.contact_list_item, parent, false);
        ContactViewHolder contactViewHolder = new ContactViewHolder(view);
        return contactViewHolder;
    }

    /**
     * The base class hands items over as Object, and they are cast to the contact bean, so an item
     * of any other type fails here.
     */
    @SuppressLint("WrongConstant")
    @Override
    public void bindItem(RecyclerView.ViewHolder viewHolder, int position, Object item, boolean isLeaf, boolean isExpanded, int level) {
        bindContact(viewHolder, position, (ContactsBean.DataBeanX.DataBean) item, isLeaf, isExpanded, level);
    }

    /**
     * Runs three passes over the same row: group name, then person full name, then the invite
     * case. A later pass overwrites the text and icons of an earlier one, so a bean with both a
     * name and a full name shows the full name. Left padding is 40px at level 0 and level*80 px
     * deeper, e.g. 160 at level 2.
     */
    @SuppressLint({"WrongConstant", "SetTextI18n"})
    public void bindContact(RecyclerView.ViewHolder viewHolder, int position, ContactsBean.DataBeanX.DataBean obj, boolean isLeaf, boolean isExpanded, int level) {
        ContactViewHolder contactViewHolder = (ContactViewHolder) viewHolder;

        LogHelper.logError("viewHolder: " + contactViewHolder + ", " + contactViewHolder.nameView.getParent().getParent());

        if (obj.getName() != null && obj.getName().length() > 0) {
            int childCount;
            //展开/收缩按钮
            if ((level == 0) && obj.getParent_id() != null && (obj.getParent_id().equals("1"))) {//根节点
                childCount = TreeUtils.filterUnchecked(treeNodes).size();
                childCount -= 1;//减去自己
                contactViewHolder.cubeIcon.setVisibility(View.GONE);
                contactViewHolder.iconView.setVisibility(View.VISIBLE);
            } else {
                // Other groups count from the node at this position in visibleNodes, so position
                // must index visibleNodes.
                childCount = TreeUtils.collectUnchecked(((TreeNode) visibleNodes.get(position)).getChildren()).size();

                contactViewHolder.iconView.setVisibility(View.GONE);
                contactViewHolder.cubeIcon.setVisibility(View.VISIBLE);
            }

            // Only the first match is colored, and it is searched in the name alone, never in the
            // count suffix. Example: name "Sales", filter "le", count 4 gives "Sales(4)" with
            // characters 2..4 in blue.
            if(filterText != null && filterText.length() > 0){
                String groupName = obj.getName() + "(" + childCount + ")";
                SpannableString spannableString = new SpannableString(groupName);
                int beginPos = obj.getName().indexOf(filterText);
                if (beginPos >= 0) {
                    spannableString.setSpan(new ForegroundColorSpan(context2.getResources().getColor(R.color.main_blue)),
                            beginPos,
                            beginPos + filterText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                contactViewHolder.nameView.setText(spannableString);
            }else if(mode == 1 || mode == 2){
                contactViewHolder.nameView.setText(obj.getName());
            }else{
                contactViewHolder.nameView.setText(obj.getName() + "(" + childCount + ")");
            }

            contactViewHolder.headIcon.setVisibility(View.GONE);
        } else {
            contactViewHolder.cubeIcon.setVisibility(View.GONE);
        }

        // Person pass: a full name replaces any group text and swaps the folder icon for the
        // avatar.
        if (obj.getFull_name() != null && obj.getFull_name().length() > 0) {
            SpannableString spannableString = new SpannableString(obj.getFull_name());
            if(filterText != null && filterText.length() > 0){
                int beginPos = obj.getFull_name().indexOf(filterText);
                if (beginPos >= 0) {
                    spannableString.setSpan(new ForegroundColorSpan(context2.getResources().getColor(R.color.main_blue)),
                            beginPos,
                            beginPos + filterText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                contactViewHolder.nameView.setText(spannableString);
            }else{
                contactViewHolder.nameView.setText(obj.getFull_name());
            }
            contactViewHolder.iconView.setVisibility(View.GONE);
            contactViewHolder.headIcon.setVisibility(View.VISIBLE);

            // Disk caching is off, so the avatar is fetched again unless Glide's memory cache
            // holds it; the fallback image shows when imgUrl is null.
            String imgUrl = obj.getUser_avatar();
            RequestOptions requestOptions = new RequestOptions()
                    .placeholder(R.drawable.apply_join_head_svg)
                    .error(R.drawable.apply_join_head_svg)
                    .apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation(3)))
                    .fallback(R.drawable.apply_join_head_svg)
                    .diskCacheStrategy(DiskCacheStrategy.NONE);

            Glide.with(context2).load(imgUrl).apply(requestOptions).into(contactViewHolder.headIcon);
        }

        LogHelper.logError("obj.getName() : " + obj.getName() + ", obj.getFull_name(): " + obj.getFull_name());

        // With neither a name nor a full name, the row becomes an invite entry with a circular
        // add-friend image and blue text.
        if (obj.getName() == null && obj.getFull_name() == null) {
            RequestOptions requestOptions = new RequestOptions()
                    .placeholder(R.drawable.add_friend_svg)
                    .error(R.drawable.add_friend_svg)
                    .apply(RequestOptions.bitmapTransform(new com.bumptech.glide.load.resource.bitmap.CircleCrop()))
                    .fallback(R.drawable.add_friend_svg)
                    .diskCacheStrategy(DiskCacheStrategy.NONE);

            Glide.with(context2).load(R.drawable.add_friend_svg).apply(requestOptions).into(contactViewHolder.headIcon);
            contactViewHolder.nameView.setText(R.string.Invite_group_members);
            contactViewHolder.nameView.setTextColor(context2.getResources().getColor(R.color.main_blue));

            contactViewHolder.headIcon.setVisibility(View.VISIBLE);
            contactViewHolder.nameView.setVisibility(View.VISIBLE);
            contactViewHolder.iconView.setVisibility(View.GONE);
        } else {
            // Resets the color, because a recycled holder may still carry the blue invite text.
            contactViewHolder.nameView.setTextColor(Color.BLACK);
        }

        // In mode 1 the manager menu icon carries this row's bean as its tag, and a tap passes
        // that bean to notifyLongClick.
        if (mode == 1) {
            contactViewHolder.managerMenuIcon.setTag(obj);
            contactViewHolder.managerMenuIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyLongClick(v, (ContactsBean.DataBeanX.DataBean) v.getTag());
                }
            });
            contactViewHolder.managerMenuIcon.setVisibility(View.VISIBLE);
        }

        // Role type is compared as a string with the ADMIN ordinal; admins get the badge and lose
        // the menu icon, even in mode 1.
        if (obj.getRole_type() != null && ( obj.getRole_type().equals(Constants.IDENTITY.ADMIN.ordinal()+"") )) {
            Drawable myIcon = android.support.graphics.drawable.VectorDrawableCompat.create(context2.getResources(),R.drawable.admin,context2.getTheme());
            myIcon.setBounds(0, 0, myIcon.getIntrinsicWidth(), myIcon.getIntrinsicHeight());
            contactViewHolder.managerIcon.setImageDrawable(myIcon);
            contactViewHolder.managerIcon.setVisibility(View.VISIBLE);
            contactViewHolder.managerMenuIcon.setVisibility(View.GONE);
        } else {
            contactViewHolder.managerIcon.setVisibility(View.GONE);
        }

        //内容item缩进
        contactViewHolder.itemView.setPadding((level <= 0 ? 40 : level * 80), 0, 0, 0);
    }

    @Override
    protected void onItemClick(View view, Object item) {
        notifyLongClick(view, (ContactsBean.DataBeanX.DataBean)item);
    }

    @Override
    protected void onItemLongClick(View view, Object item) {
        notifyClick(view, (ContactsBean.DataBeanX.DataBean)item);
    }

    /**
     * Calls onItemClick2 on the listener; with no listener set, the event is dropped.
     */
    protected void notifyClick(View view, ContactsBean.DataBeanX.DataBean item) {
        if (null != itemListener) {
            itemListener.onItemClick2(view, item);
        }
    }

    /**
     * Calls onItemLongClick on the listener; with no listener set, the event is dropped.
     */
    protected void notifyLongClick(View view, ContactsBean.DataBeanX.DataBean item) {
        if (null != itemListener) {
            itemListener.onItemLongClick(view, item);
        }
    }

    public interface ContactItemListener {
        void onItemClick2(View view, ContactsBean.DataBeanX.DataBean item);

        void onItemLongClick(View view, ContactsBean.DataBeanX.DataBean item);
    }

    public void setItemListener(ContactItemListener itemListener) {
        this.itemListener = itemListener;
    }

    /**
     * Unlike setContacts, this catches IllegalAccessException and only prints it, so callers need
     * not handle it.
     */
    public void replaceContacts(List<ContactsBean.DataBeanX.DataBean> contacts) {
        try {
            rebuildTree(6, contacts);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
