/*
 * On a tap on a permission row whose toggle is off, selects the member at the same position in
 * MemberListActivity's members list.
 */
package app.list;

import android.view.View;

import app.family.ui.MemberListActivity;

public class MemberSelectListener implements View.OnClickListener {

    public final PermissionListAdapter owner;
    public final PermissionListAdapter.PermissionViewHolder holder;
    public final int position;

    public MemberSelectListener(PermissionListAdapter holder, PermissionListAdapter.PermissionViewHolder vh, int position) {
        this.owner = holder;
        this.holder = vh;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        if (!holder.toggle.isChecked()) {
            PermissionListAdapter.PermissionListener listener = owner.listener;
            final int position = this.position;
            // The adapter listener must be a MemberListActivity, or this cast throws
            // ClassCastException.
            MemberListActivity activity = (MemberListActivity) listener;
            activity.memberSelector.selectMember(
                    activity.members.get(position).memberId
            );
        }
    }
}
