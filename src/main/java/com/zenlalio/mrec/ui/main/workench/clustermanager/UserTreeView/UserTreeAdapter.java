/*
 * Specialises the tree adapter for users and areas. Each row is inflated from R.layout.item into
 * an ItemHolder and bound according to whether its node is a leaf, an area or online, and how deep
 * it sits. Clicks on non-area rows are routed by clickMode: they either open media through
 * UserIdProvider on a background AsyncTask or pass the user to UserConsumer for its location. The
 * base class drives binding and clicks through its abstract hooks, which here only delegate to the
 * methods below. Fresh user lists enter through updateUsers, which rebuilds the tree six levels
 * deep.
 */
package com.zenlalio.mrec.ui.main.workench.clustermanager.UserTreeView;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlalio.mrec.R;
import com.zenlalio.mrec.ui.main.workench.clustermanager.UserTreeView.bean.UserBean;
import com.zenlalio.mrec.ui.main.workench.clustermanager.callback.UserConsumer;
import com.zenlalio.mrec.ui.main.workench.clustermanager.callback.UserIdProvider;
import com.zenlalio.mrec.ui.view.ToastHelper;
import com.zenlalio.mrec.utils.log.LogHelper;

import java.util.List;

public class UserTreeAdapter extends TreeAdapter<UserBean> {
    private Context viewContext;
    private LayoutInflater inflater;
    /**
     * Chooses what a click on a user does: 0 opens media and 1 opens location. It changes only
     * through setTitle.
     */
    private int clickMode = 0;
    private UserIdProvider mediaOpener;
    private UserConsumer locationOpener;

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, int position, UserBean data, boolean isLeaf, boolean isExpanded, int depth) {
        bindUserItem(holder, position, data, isLeaf, isExpanded, depth);
    }

    @Override
    protected void onItemClick(View view, UserBean data) {
        handleClick(view, data);
    }

    @Override
    protected void onItemLongClick(View view, UserBean data) {
        onUserLongClick(view, data);
    }

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    public UserTreeAdapter(Context context, List<UserBean> list, int rootLevel, UserIdProvider mediaOopener, UserConsumer locOpener) throws IllegalAccessException,
            IllegalArgumentException {
        super(context, list, rootLevel);
        viewContext = context;
        inflater = LayoutInflater.from(context);
        mediaOpener = mediaOopener;
        locationOpener = locOpener;
    }

    public ItemHolder newViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(inflater.inflate(R.layout.item, parent, false));
    }

    public void bindUserItem(RecyclerView.ViewHolder holder, int position, UserBean user, boolean isLeaf, boolean isExpanded, int level) {
        ItemHolder bindHolder = (ItemHolder) holder;
        bindHolder.itemView.setTag(user);
        if (isLeaf) {
            if (!user.isArea) {
                int id;
                // Leaf users get an online or offline icon by subtype. Subtypes 1, 2, 6 and any
                // unlisted value share one pair, 4 and 7 share another, and 5 has a third.
                switch (user.subtype) {
                    case 1:
                    case 2:
                    case 6:
                        id = user.Online ? R.drawable.ifc_zfy_online : R.drawable.ifc_zfy_offline;
                        break;
                    case 4:
                    case 7:
                        id = user.Online ? R.drawable.ifc_ipc_online : R.drawable.ifc_ipc_offline;
                        break;
                    case 5:
                        id = user.Online ? R.drawable.ifc_online : R.drawable.ifc_offline;
                        break;
                    default:
                        id = user.Online ? R.drawable.ifc_zfy_online : R.drawable.ifc_zfy_offline;
                        break;
                }

                bindHolder.iconView.setImageResource(id);
            }
            bindHolder.stateLayout.setVisibility(View.VISIBLE);
            // Leaf areas show the head image instead of the icon. The company image appears only
            // for top-level areas.
            if (level == 0 && user.isArea) {
                bindHolder.iconView.setVisibility(View.GONE);
                bindHolder.headView.setVisibility(View.VISIBLE);
                bindHolder.companyView.setVisibility(View.VISIBLE);
                bindHolder.headView.setImageResource(R.drawable.ic_sub);
            } else if (level != 0 && user.isArea) {
                bindHolder.iconView.setVisibility(View.GONE);
                bindHolder.headView.setVisibility(View.VISIBLE);
                bindHolder.headView.setImageResource(R.drawable.ic_sub);
                bindHolder.companyView.setVisibility(View.GONE);
            } else if (!user.isArea) {
                bindHolder.companyView.setVisibility(View.GONE);
                bindHolder.headView.setVisibility(View.GONE);
                bindHolder.iconView.setVisibility(View.VISIBLE);
            }
            // Status icons and battery show only for online users. Offline users and areas hide
            // the whole state row.
            if (!user.isArea && user.Online) {
                bindHolder.vrcdView.setVisibility(user.vrcd ? View.VISIBLE : View.GONE);
                bindHolder.arcdView.setVisibility(user.arcd ? View.VISIBLE : View.GONE);
                bindHolder.callinView.setVisibility(user.call ? View.VISIBLE : View.GONE);
                Log.e("YL-UT", "state:" + user.call + " " + user.vrcd + " " + user.arcd + " " + user.battery);
                // Battery colours are mygreen for 50 and up, red for 35 to 49 and pred for 1 to
                // 34; zero or below hides the label. For example, a battery of 40 shows "40%" in
                // red.
                if (user.battery > 0) {
                    bindHolder.batteryView.setVisibility(View.VISIBLE);
                    if (user.battery >= 50) {
                        bindHolder.batteryView.setTextColor(viewContext.getResources().getColor(R.color.mygreen));
                    } else if (user.battery >= 35) {
                        bindHolder.batteryView.setTextColor(viewContext.getResources().getColor(R.color.red));
                    } else {
                        bindHolder.batteryView.setTextColor(viewContext.getResources().getColor(R.color.pred));
                    }
                    bindHolder.batteryView.setText(user.battery + "%");
                } else {
                    bindHolder.batteryView.setVisibility(View.GONE);
                }
            } else {
                bindHolder.stateLayout.setVisibility(View.GONE);
            }
        } else {
            // Inner nodes are expected to be areas; a non-area here is only logged.
            if (!user.isArea)
                LogHelper.logError("is not area & is not leaf!!!!!!!!!");
            bindHolder.stateLayout.setVisibility(View.GONE);
            bindHolder.iconView.setImageResource(R.drawable.ic_expend);
            bindHolder.iconView.setVisibility(View.VISIBLE);
            if (isExpanded)
                bindHolder.iconView.setSelected(true);
            else
                bindHolder.iconView.setSelected(false);

            // The company image marks top-level inner nodes only.
            if (level == 0) {
                bindHolder.companyView.setVisibility(View.VISIBLE);
            } else {
                bindHolder.companyView.setVisibility(View.GONE);
            }
            // Inner nodes end with the icon hidden and headView showing the expand image, with its
            // selected state mirroring isExpanded.
            bindHolder.iconView.setVisibility(View.GONE);
            bindHolder.headView.setVisibility(View.VISIBLE);
            bindHolder.headView.setImageResource(R.drawable.ic_expend);
            bindHolder.headView.setSelected(isExpanded);
        }
        LogHelper.logError("level: " + level);
        // Indent is level times 40 px up to level 1, then level times 25. So level 0 gets 0, level
        // 1 gets 40, level 2 gets 50 and level 3 gets 75.
        bindHolder.itemView.setPadding(level > 1 ? level * 25 : level * 40, 0, 0, 0);
        // Area names are drawn larger than user names.
        if (user.isArea)
            bindHolder.nameView.setTextSize(11f);
        else
            bindHolder.nameView.setTextSize(9.5f);
        bindHolder.nameView.setText(user.name);
    }

    protected void onUserLongClick(View v, UserBean bean) {

    }

    /**
     * Areas ignore clicks here, but the base adapter still toggles them open or closed.
     */
    protected void handleClick(View v, UserBean bean) {
        if (!bean.isArea)
            switch (clickMode) {
                case 0:
                    if (mediaOpener != null && bean.Online) {
                        // The row stays disabled until OpenMediaTask re-enables it in
                        // handleResult, which blocks repeated taps in the meantime.
                        v.setEnabled(false);
                        new OpenMediaTask(v).execute(bean);
                    } else {
                        ToastHelper.showToastBottom(viewContext.getString(R.string.user_offline));
                    }
                    break;
                case 1:
                    // Opening a location needs the user online, both coordinates present and a
                    // location opener set. Otherwise a toast says the user is offline or has no
                    // location.
                    if (bean.Online)
                        if (bean.lat != null && bean.lng != null && locationOpener != null) {
                            locationOpener.handleUser(bean);
                        } else {
                            ToastHelper.showToastBottom(viewContext.getString(R.string.user_no_location));
                        }
                    else {
                        ToastHelper.showToastBottom(viewContext.getString(R.string.user_other_offline));
                    }
                    break;
            }
    }

    /**
     * Accepts only modes 0 and 1; any other value leaves clickMode unchanged.
     */
    public void setTitle(int newMode) {
        if (clickMode == newMode) return;
        if (newMode == 0 || newMode == 1) {
            clickMode = newMode;
        }
    }

    /**
     * Rebuilds with data expanded to depth 6 but does not store data in items. A later reloadData
     * therefore rebuilds from the list given to the constructor or to setItems.
     */
    public void updateUsers(List<UserBean> data) {
        try {
            rebuildTree(6, data);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void reloadData() {
        super.reloadData();
    }

    /**
     * Opens media with no row to re-enable, so only the failure toast can follow.
     */
    public void openMedia(UserBean bean) {
        new OpenMediaTask(null).execute(bean);
    }

    /**
     * getUserId runs off the main thread in doInBackground. The result comes back on the main
     * thread in onPostExecute, where the row is re-enabled.
     */
    class OpenMediaTask extends AsyncTask<UserBean, Void, Long> {
        private View targetView;

        public OpenMediaTask(View view) {
            targetView = view;
        }

        @Override
        protected Long doInBackground(UserBean... users) {
            return openInBackground(users);
        }

        protected Long openInBackground(UserBean... users) {
            // Only the first user is used. A missing opener or a null user yields 0, which
            // handleResult treats as failure.
            if (mediaOpener != null && users[0] != null) {
                return mediaOpener.getUserId(users[0]);
            }
            return 0l;
        }

        @Override
        protected void onPostExecute(Long result) {
            handleResult(result);
        }

        protected void handleResult(Long result) {
            if (targetView != null)
                targetView.setEnabled(true);
            // A result of 0 means opening failed; any other id produces no message here.
            if (result == 0) {
                ToastHelper.showToastBottom(viewContext.getString(R.string.open_media_fail));
            }
        }
    }

    // ------------------------------------------------------------------------
    // 视图持有者
    // ------------------------------------------------------------------------
    public class ItemHolder extends RecyclerView.ViewHolder {
        public ImageView iconView, vrcdView, arcdView, callinView;
        public ImageView companyView, headView;
        public LinearLayout stateLayout;
        public TextView nameView, batteryView;

        /**
         * Child views are looked up once per inflated row and reused on each bind.
         */
        public ItemHolder(View view) {
            super(view);
            iconView = (ImageView) view.findViewById(R.id.icon_iv);
            nameView = (TextView) view.findViewById(R.id.name_tv);
            vrcdView = (ImageView) view.findViewById(R.id.iv_vrcd);
            arcdView = (ImageView) view.findViewById(R.id.iv_arcd);
            callinView = (ImageView) view.findViewById(R.id.iv_callin);
            stateLayout = (LinearLayout) view.findViewById(R.id.ll_state);
            batteryView = (TextView) view.findViewById(R.id.tv_battery);
            companyView = (ImageView) view.findViewById(R.id.company_iv);
            headView = (ImageView) view.findViewById(R.id.icon_head);
        }
    }
}
