/*
 * Backs the web-blocking screen's RecyclerView from a list of BlockWebRow, inflating a layout per
 * view type and wiring row controls to listener classes that act on the hosting WebBlockFragment.
 * The blockAll flag, set by the master switch listener, decides whether only the first row or
 * every row is shown. The edit row's holder stores its EditText in domainInput so the add, editor
 * and focus listeners can reach it.
 */
package app.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.sollator.family.R;

import java.util.List;

import app.location.AppPreferences;
import util.BitFlags;

public class BlockWebAdapter extends RecyclerView.Adapter {

    public Context context;

    /**
     * Listeners cast this to WebBlockFragment, so the host passed in must be one.
     */
    public BlockWebHost callback;

    public List<BlockWebRow> rows;

    /**
     * Filled by the edit row's holder constructor, so it is null until that holder exists; a later
     * edit holder replaces it.
     */
    public EditText domainInput;

    /**
     * When false, only the first row is counted.
     */
    public boolean blockAll = false;

    /**
     * Declares no methods; it only types the host.
     */
    public interface BlockWebHost {

    }

    /**
     * An inner class so its constructor can write the adapter's domainInput; it looks up only the
     * views its view type uses and leaves the rest null.
     */
    public class BlockWebViewHolder extends RecyclerView.ViewHolder {

        public TextView descText;

        public SwitchCompat switchView;

        public TextView headerDesc;

        public Space spacer;

        public EditText domainEdit;

        public Button addButton;

        /**
         * Replaced by the constructor argument; DomainSwitchListener reads it to tell category
         * rows from domain rows.
         */
        public int viewType = -1;

        public LinearLayout parentLayout;

        public BlockWebViewHolder(View v, int viewType) {
            super(v);

            this.viewType = viewType;
            if (viewType == 0) {
                descText = (TextView) v.findViewById(R.id.block_web_adapter_enable_wb_item_desc_info_tv);
                switchView = (SwitchCompat) v.findViewById(R.id.block_web_adapter_enable_wb_item_sw);
            } else if (viewType == 1) {
                // HeaderItem
                headerDesc = (TextView) v.findViewById(R.id.block_web_adapter_header_item_desc_tv);
                spacer = (Space) v.findViewById(R.id.block_web_adapter_header_item_space);
            } else if (viewType == 4) {
                // EditItem
                domainInput = domainEdit = (EditText) v.findViewById(R.id.block_web_adapter_edit_text_item_et);
                addButton = (Button) v.findViewById(R.id.block_web_adapter_edit_text_item_bt);
            } else if (viewType == 3 || viewType == 2) {
                // Switch item
                descText = (TextView) v.findViewById(R.id.block_web_adapter_simple_switch_item_desc_tv);
                switchView = (SwitchCompat) v.findViewById(R.id.block_web_adapter_simple_switch_item_switch);
                parentLayout = (LinearLayout) v.findViewById(R.id.block_web_adapter_simple_switch_item_parent_layout);
            } else if (viewType == 5) {
                descText = (TextView) v.findViewById(R.id.block_web_adapter_simple_text_view_item_tv);
            }
        }
    }

    public BlockWebAdapter(Context context, List<BlockWebRow> items, BlockWebAdapter.BlockWebHost callback) {
        rows = items;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public int getItemCount() {
        // With seven rows, blockAll true gives 7 and false gives 1; an empty list gives 0 either
        // way.
        return blockAll ? rows.size() : rows.size() > 0 ? 1 : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // onCreateViewHolder picks the layout from this value while onBindViewHolder branches on
        // the raw row type, so each row type must map to a view type whose holder has the views
        // its branch uses.
        return BitFlags.ordinal(rows.get(position).type);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BlockWebViewHolder blockWebViewHolder = (BlockWebViewHolder) holder;

        BlockWebRow blockWebRow = rows.get(position);

        final int type = blockWebRow.type;
        if (type == 1) {
            // A plan that requires premium always shows the switch off, whatever blockAll holds.
            final boolean blocked = blockAll && (!AppPreferences.getPlan(context).premiumRequired);
            blockWebViewHolder.switchView.setChecked(blocked);
            if (blocked) {
                blockWebViewHolder.descText.setText(R.string.selected_domains_and_categories_blocked);
            } else {
                blockWebViewHolder.descText.setText(R.string.all_webs_accessible);
            }
            // A new listener is made on each bind so it refers to this holder; setChecked above
            // may still reach the previous listener, whose press check ignores it.
            blockWebViewHolder.switchView.setOnCheckedChangeListener(new BlockAllSwitchListener(this, blockWebViewHolder));
        } else if (type == 2) {
            blockWebViewHolder.headerDesc.setText(blockWebRow.text);
            // Only a header in the last position shows the spacer; with five rows that is position
            // 4.
            if ((rows.size() - 1) == position) {
                blockWebViewHolder.spacer.setVisibility(View.VISIBLE);
            } else {
                blockWebViewHolder.spacer.setVisibility(View.GONE);
            }
        } else if (type == 4 || type == 3) {
            blockWebViewHolder.descText.setText(blockWebRow.text);
            blockWebViewHolder.switchView.setChecked(blockWebRow.checked);
            if (blockWebRow.checked) {
                blockWebViewHolder.parentLayout.setBackgroundResource(R.color.warningLight);
            } else {
                blockWebViewHolder.parentLayout.setBackgroundResource(android.R.color.white);
            }
            blockWebViewHolder.switchView.setOnCheckedChangeListener(new DomainSwitchListener(this, blockWebViewHolder));
        } else if (type == 6) {
            blockWebViewHolder.descText.setText(blockWebRow.text);
        } else if (type == 5) {
            // Edit row controls get fresh listeners on every bind, replacing those from any
            // earlier bind.
            blockWebViewHolder.domainEdit.setOnFocusChangeListener(new SearchFocusListener(this));
            blockWebViewHolder.domainEdit.setOnEditorActionListener(new DomainEditorActionListener(this, blockWebViewHolder));
            blockWebViewHolder.addButton.setOnClickListener(new AddDomainClickListener(this, blockWebViewHolder));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than 0 to 5 leaves view null, and RecyclerView's ViewHolder
        // constructor rejects a null view.
        View view = null;
        if (viewType == 0) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.block_web_adapter_enable_wb_item, parent, false);
        } else if (viewType == 1) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.block_web_adapter_header_item, parent, false);
        } else if (viewType == 4) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.block_web_adapter_edit_text_item, parent, false);
        } else if (viewType == 3 || viewType == 2) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.block_web_adapter_simple_switch_item, parent, false);
        } else if (viewType == 5) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.block_web_adapter_simple_text_view_item, parent, false);
        }
        return new BlockWebViewHolder(view, viewType);
    }
}
