/*
 * Shows the admin navigation drawer as a RecyclerView of DrawerItem rows: headers, menu items,
 * members and separators. getItemViewType picks a row's type from the item's flags,
 * onCreateViewHolder inflates its layout, and the holder stores a kind one above that type, which
 * onBindViewHolder uses to draw text, icons and the selected tint. A tap on a clickable row goes
 * through the holder to AdminActivity, which keeps the selected position, current screen and
 * selected member, while this adapter's selectedPosition marks the highlighted row.
 */
package app.list;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.GravityCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.location.AppUtils;
import util.BitFlags;
import com.sollator.activity.AdminActivity;
import com.sollator.family.R;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class NavigationDrawerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Context context;
    public List<DrawerItem> items;

    public NavigationViewHolder.NavigationListener listener;

    /**
     * -1 means no row is highlighted; onBindViewHolder tints and selects only the row at this
     * position.
     */
    public int selectedPosition = -1;

    public NavigationDrawerAdapter(Context context, List<DrawerItem> items, NavigationViewHolder.NavigationListener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;

        View layout = null;
        // view types: 0 header, 1 menu item, 2 member, 3 separator, 4 support number
        if (viewType == 1) {
            layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_navigation_drawer, parent, false);
            vh = new NavigationViewHolder(layout, viewType, listener);
        } else if (viewType == 0) {
            layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_navigation_drawer_header, parent, false);
            vh = new NavigationViewHolder(layout, viewType, listener);
        } else if (viewType == 2) {
            layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_navigation_drawer_member, parent, false);
            vh = new NavigationViewHolder(layout, viewType, listener);
        } else if (viewType == 3) {
            layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_navigation_drawer_separator, parent, false);
            vh = new NavigationViewHolder(layout, viewType, listener);
        } else if (viewType == 4) {
            layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_navigation_drawer_center_aligned_item, parent, false);
            vh = new NavigationViewHolder(layout, viewType, listener);
        }

        // An unlisted viewType returns null; getItemViewType only yields 0 to 3.
        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        NavigationViewHolder vh = (NavigationViewHolder) holder;
        DrawerItem item = items.get(position);

        int itemTintColor;
        int textTintColor;
        // The normal colors are the default; the row at selectedPosition swaps both for the
        // selected pair.
        itemTintColor = context.getResources().getColor(R.color.navigationDrawerItemNormalTintItem);
        textTintColor = context.getResources().getColor(R.color.navigationDrawerItemNormalTintText);
        if (position == selectedPosition) {
            itemTintColor = context.getResources().getColor(R.color.navigationDrawerItemSelectedTintItem);
            textTintColor = context.getResources().getColor(R.color.navigationDrawerItemSelectedTintText);
        }

        // Recycled holders may still hold a previous item's ColorableView, so the container is
        // emptied before every bind.
        if (vh.headerContainer != null) {
            vh.headerContainer.removeAllViews();
        }
        // holder kinds: 1 header, 2 menu item, 3 member, 4 separator, 5 support number
        if (vh.viewType == 2) {
            vh.itemView.setSelected(position == selectedPosition);
            if (vh.nameView != null)
                vh.nameView.setText(item.name);

            // A positive iconRes wins over a ColorableView; with neither, no branch runs and
            // iconView keeps whatever the previous bind set.
            if (item.iconRes > 0) {
                if (vh.iconView != null) {
                    vh.iconView.setVisibility(View.VISIBLE);

                    vh.iconView.setImageResource(item.iconRes);

                    vh.iconView.setColorFilter(itemTintColor);
                }
            } else if (item.icon != null) {
                if (vh.headerContainer != null) {
                    item.icon.setColor(itemTintColor);
                    // A View can have only one parent, so the ColorableView's view is detached
                    // from any earlier row before being added here; otherwise addView throws
                    // IllegalStateException.
                    android.view.ViewParent parent = item.icon.getView().getParent();
                    if (parent != null) {
                        ((ViewGroup) parent).removeView(item.icon.getView());
                    }
                    vh.headerContainer.addView(item.icon.getView());
                    // The plain icon view is hidden so only the ColorableView shows.
                    if (vh.iconView != null)
                        vh.iconView.setVisibility(View.GONE);
                }
            }
        } else if (vh.viewType == 3) {
            vh.itemView.setSelected(position == selectedPosition);
            if (vh.nameView != null)
                vh.nameView.setText(item.name);
            if (vh.photoView != null) {
                // Members with photo bytes show the decoded image as an oval on a transparent
                // background; others show the iconRes drawable tinted with colorPrimary on white.
                if (item.iconBytes != null) {
                    Drawable image = AppUtils.decodeDrawable(context, item.iconBytes);
                    vh.photoView.setImageDrawable(image);
                    vh.photoView.clearColorFilter();
                    vh.photoView.setOval(true);
                    vh.photoView.setBackgroundColor(ResourcesCompat.getColor(context.getResources(), android.R.color.transparent, null));
                } else {
                    Drawable image = ResourcesCompat.getDrawable(context.getResources(), item.iconRes, null);
                    vh.photoView.setImageDrawable(image);
                    vh.photoView.setColorFilter(ResourcesCompat.getColor(context.getResources(), R.color.colorPrimary, null));
                    vh.photoView.mutateBackground(true);
                    vh.photoView.setOval(true);
                    vh.photoView.setBackgroundColor(Color.parseColor("#FFFFFF"));
                }
            }
        } else if (vh.viewType == 1) {
            // Header rows put secondaryText in the second text view.
            if (vh.emailView != null)
                vh.emailView.setText(item.secondaryText);
            if (vh.nameView != null)
                vh.nameView.setText(item.name);
            if (vh.photoView != null) {
                if (item.iconBytes != null) {
                    Drawable image = AppUtils.decodeDrawable(context, item.iconBytes);
                    vh.photoView.setImageDrawable(image);


                } else {
                    // Without bytes the header shows iconRes directly, untinted.
                    vh.photoView.setImageResource(item.iconRes);
                }
            }
        } else if (vh.viewType == 5) {
            vh.itemView.setSelected(position == selectedPosition);
            if (vh.nameView != null)
                vh.nameView.setText(null);
        }

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Flags are checked in the order header, separator, member, so an item with isSeparator
        // true and memberId 5 gets type 3; anything else is 1.
        DrawerItem item = items.get(position);
        int type = 1;
        if (item.isHeader)
            type = 0;
        else if (item.isSeparator)
            type = 3;
        else if (item.memberId != -1)
            type = 2;
        return type;
    }

    /**
     * Holds the view references for one row kind; fields a kind's layout lacks stay null, which
     * the null checks in onBindViewHolder rely on.
     */
    public static class NavigationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public int viewType;

        public TextView nameView;
        public TextView emailView;
        public ImageView iconView;
        public ConstraintLayout headerContainer;

        public interface NavigationListener {
        }

        public NavigationListener listener;

        public RoundedImageView photoView;

        /**
         * The adapter type is mapped to a kind one higher, for example type 2 to kind 3. Only
         * kinds 2, 3 and 5 register this holder as click listener and keep the listener; header
         * and separator rows are not clickable here.
         */
        public NavigationViewHolder(View v, int viewType, NavigationListener listener) {
            super(v);
            if (viewType == 1) {
                this.viewType = 2;
                nameView = (TextView) v.findViewById(R.id.item_navigation_drawer_name_tv);
                iconView = (ImageView) v.findViewById(R.id.item_navigation_drawer_icon_iv);
                headerContainer = (ConstraintLayout) v.findViewById(R.id.item_navigation_drawer_icon_cl);
                emailView = null;
                v.setOnClickListener(this);
                this.listener = listener;
            } else if (viewType == 2) {
                this.viewType = 3;
                nameView = (TextView) v.findViewById(R.id.item_navigation_drawer_member_name_tv);
                photoView = (RoundedImageView) v.findViewById(R.id.item_navigation_drawer_member_photo_iv);
                emailView = null;
                v.setOnClickListener(this);
                this.listener = listener;
            } else if (viewType == 0) {
                this.viewType = 1;
                nameView = (TextView) v.findViewById(R.id.item_navigation_drawer_header_name_tv);
                emailView = (TextView) v.findViewById(R.id.item_navigation_drawer_header_email_tv);
                photoView = (RoundedImageView) v.findViewById(R.id.item_navigation_drawer_header_image_riv);
            } else if (viewType == 3) {
                this.viewType = 4;
            } else if (viewType == 4) {
                this.viewType = 5;
                nameView = (TextView) v.findViewById(R.id.item_navigation_drawer_support_number_name_tv);
                emailView = null;
                v.setOnClickListener(this);
                this.listener = listener;
            }
        }

        @Override
        public void onClick(View itemView) {
            // The listener must be an AdminActivity.DrawerNavigationListener, or this cast throws
            // on a tap.
            AdminActivity.DrawerNavigationListener l = (AdminActivity.DrawerNavigationListener) listener;
            // getChildLayoutPosition gives the tapped row's layout position, which can be
            // NO_POSITION (-1).
            final int selection = l.adminActivity.drawerList.getChildLayoutPosition(itemView);
            // Tapping the row already selected only closes the drawer.
            if (selection != l.adminActivity.selectedDrawerPosition) {
                l.adminActivity.drawerAdapter.selectedPosition = selection;
                // notifyDataSetChanged rebinds every row so the old highlight loses its tint and
                // the new one gains it.
                l.adminActivity.drawerAdapter.notifyDataSetChanged();
                // verify if it was an administration item and change the current screen otherwise
                if (selection > 0 && selection < l.adminActivity.drawerAdapter.getItemCount()) {
                    DrawerItem d = l.adminActivity.drawerAdapter.items.get(selection);
                    int permission = d.permissions;
                    // The first flag BitFlags.has reports, in the order 1, 9, 3, 5, 4, 6, 7, 2, 8,
                    // picks the screen, and the screen number equals that flag. For example an
                    // item with flags 2 and 7 opens screen 7 with selectedMemberId 0. Only flag 2
                    // keeps a member id, taken from the row; flags 7 and 8 first save
                    // currentScreen in previousScreen.
                    if (BitFlags.has(permission, 1)) {
                        l.adminActivity.currentScreen = 1;
                        l.adminActivity.selectedMemberId = 0;
                    } else if (BitFlags.has(permission, 9)) {
                        l.adminActivity.currentScreen = 9;
                        l.adminActivity.selectedMemberId = 0;
                    } else if (BitFlags.has(permission, 3)) {
                        l.adminActivity.currentScreen = 3;
                        l.adminActivity.selectedMemberId = 0;
                    } else if (BitFlags.has(permission, 5)) {
                        l.adminActivity.currentScreen = 5;
                        l.adminActivity.selectedMemberId = 0;
                    } else if (BitFlags.has(permission, 4)) {
                        l.adminActivity.currentScreen = 4;
                        l.adminActivity.selectedMemberId = 0;
                    } else if (BitFlags.has(permission, 6)) {
                        l.adminActivity.currentScreen = 6;
                        l.adminActivity.selectedMemberId = 0;
                    } else if (BitFlags.has(permission, 7)) {
                        l.adminActivity.selectedMemberId = 0;
                        l.adminActivity.previousScreen = l.adminActivity.currentScreen;
                        l.adminActivity.currentScreen = 7;
                    } else if (BitFlags.has(permission, 2)) {
                        DrawerItem item = l.adminActivity.drawerAdapter.items.get(selection);
                        l.adminActivity.currentScreen = 2;
                        l.adminActivity.selectedMemberId = item.memberId;
                    } else if (BitFlags.has(permission, 8)) {
                        l.adminActivity.selectedMemberId = 0;
                        l.adminActivity.previousScreen = l.adminActivity.currentScreen;
                        l.adminActivity.currentScreen = 8;
                    }
                }
                //another selection is done, it doesn't matter if it wa an admin item or not
                if (l.adminActivity.currentScreen != 7 && l.adminActivity.currentScreen != 8) {
                    l.adminActivity.selectedDrawerPosition = selection;
                }
                // drawerSelectionChanged is set on every change of row, whether or not a screen
                // was picked.
                l.adminActivity.drawerSelectionChanged = true;
                l.adminActivity.drawerLayout.closeDrawer(GravityCompat.START);
            } else {
                l.adminActivity.drawerLayout.closeDrawer(GravityCompat.START);
            }
        }
    }

    public int findIndexByPermission(int flag) {
        // Returns the index of the first item with nonzero permissions holding the flag; the loop
        // stops at that match. With no match it returns 0, the same value as a match at index 0.
        int ans = 0;
        boolean permissionFound = false;
        for (int i = 0; i < items.size() && !permissionFound; i++) {
            if (items.get(i).permissions != 0 && BitFlags.has(items.get(i).permissions, flag)) {
                ans = i;
                permissionFound = true;
            }
        }
        return ans;
    }
}
