/*
 * Lists saved addresses as rows showing name, details and type, with an edit action and a radio
 * button. The radio button marks the address whose id AddressManager holds as selected. Selecting
 * a row writes its id to AddressManager and rebinds every row, so the radio states are recomputed
 * from that one stored id rather than kept in the views. Edit opens AddressNewActivity with the
 * address's model id under SELECTED_ADDRESS_ID.
 */
package com.zallatro.veemart.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zallatro.veemart.R;
import com.zallatro.veemart.activities.AddressNewActivity;
import com.zallatro.veemart.managers.AddressManager;
import com.zallatro.veemart.models.db.Address;

import java.util.ArrayList;
import java.util.List;

public class AddressListAdapter extends RecyclerView.Adapter<AddressListAdapter.ViewHolder> {

    /**
     * Intent extra key under which the edit action passes an address's model id to
     * AddressNewActivity.
     */
    public static final String SELECTED_ADDRESS_ID = "SELECTED_ADDRESS_ID";
    private Context _context;
    private List<Address> mAddressList = new ArrayList<>();

    public AddressListAdapter(Context context) {
        _context = context;
    }

    /**
     * Stores the given list itself, not a copy, and rebinds every row.
     */
    public void setmAddressList(List<Address> addressList) {
        mAddressList = addressList;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_layout_address_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final Address address = mAddressList.get(position);
        holder.mNameTextView.setText(address.getName());
        holder.mDetailTextView.setText(address.detailsString());
        holder.mTypeTextView.setText(address.getType());

        holder.mEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(_context, AddressNewActivity.class);
                intent.putExtra(SELECTED_ADDRESS_ID, address.getModelId());
                _context.startActivity(intent);
            }
        });

        // The checked state is set in both branches on every bind, because a recycled holder would
        // otherwise keep the previous row's state.
        if(address.getModelId() == AddressManager.getInstance().getSelectedAddressId(_context)) {
            holder.mCheckBox.setChecked(true);
        } else {
            holder.mCheckBox.setChecked(false);
        }
        holder.mCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click listener runs after the button has toggled, so tapping an unchecked
                // row reads true here. The full refresh then unchecks the row that was selected
                // before.
                if (holder.mCheckBox.isChecked()) {
                    AddressManager.getInstance().setSelectedAddress(_context, address.getModelId());
                    AddressListAdapter.this.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mAddressList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView mEditButton;
        private final TextView mNameTextView;
        private final TextView mDetailTextView;
        private final TextView mTypeTextView;
        private final RadioButton mCheckBox;

        ViewHolder(View itemView) {
            super(itemView);
            mEditButton = itemView.findViewById(R.id.editButton);
            mNameTextView = itemView.findViewById(R.id.nameTextView);
            mDetailTextView = itemView.findViewById(R.id.detailTextView);
            mTypeTextView = itemView.findViewById(R.id.typeTextView);
            mCheckBox = itemView.findViewById(R.id.checkBox);
        }
    }
}
