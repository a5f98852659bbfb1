/*
 * Shows saved accounts as rows, each with the number and a radio mark, and keeps the chosen row as
 * an index. A tap on a row, or a call to setSelectedPosition, stores the index, redraws every row
 * so only that one is marked, then tells the listener. setItemsEnabled switches taps off and on
 * for all rows at once.
 */
package cm.pass.sdk.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import cm.pass.sdk.account.UserInfo;
import cm.pass.sdk.utils.ResourceUtils;

import java.util.List;

/**
 * Rows of saved accounts. One row at most is chosen; a tap on a row chooses it.
 */
public class AccountAdapter extends BaseAdapter {

    public interface ItemSelectListener {
        void onItemSelected(View view, int position);
    }

    private final Context context;
    private final List<UserInfo> accounts;
    private ItemSelectListener listener;
    /**
     * -1 means no row is chosen; a position past the end also marks no row, since no row's
     * position equals it.
     */
    private int selectedPosition = -1;
    private boolean itemsEnabled = true;

    public AccountAdapter(Context context, List<UserInfo> accounts) {
        this.context = context;
        this.accounts = accounts;
    }

    public void setItemSelectListener(ItemSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Marks the row at position as chosen, -1 for none, and tells the listener.
     */
    public void setSelectedPosition(int position) {
        // The listener gets a null view here, while a tap passes the tapped row.
        select(null, position);
    }

    /**
     * Disabled rows ignore taps, so the choice cannot change during a request.
     */
    public void setItemsEnabled(boolean enabled) {
        itemsEnabled = enabled;
        notifyDataSetChanged();
    }

    private void select(View view, int position) {
        selectedPosition = position;
        notifyDataSetChanged();
        if (listener != null) {
            listener.onItemSelected(view, position);
        }
    }

    @Override
    public int getCount() {
        // A null list counts as no rows.
        return accounts == null ? 0 : accounts.size();
    }

    @Override
    public Object getItem(int position) {
        return accounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        return itemsEnabled;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, "umcsdk_account_item"), parent, false);
        }
        TextView name = convertView.findViewById(ResourceUtils.getId(context, "umcsdk_account_name"));
        RadioButton mark = convertView.findViewById(ResourceUtils.getId(context, "umcsdk_account_mark"));
        name.setText(accounts.get(position).getUserName());
        // Set on every bind, because a recycled row still carries the mark of the position it
        // showed before.
        mark.setChecked(position == selectedPosition);
        convertView.setEnabled(itemsEnabled);
        // The listener is set again on each bind so it captures this call's position. The
        // itemsEnabled check means a tap that reaches it while rows are disabled changes nothing.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemsEnabled) {
                    select(v, position);
                }
            }
        });
        return convertView;
    }
}
