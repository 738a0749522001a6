/*
 * Turns a list of stored account strings into rows for an AdapterView, each row showing the
 * account text and a delete image. setAccounts swaps in a new list and refreshes, while getCount
 * and getItem treat a null or empty list as having no rows. Each time a row is bound, the delete
 * image gets the account string as its tag and uses the listener from setOnDeleteClickListener.
 * When deletable is false, the delete image is hidden and a click on the whole row goes to the
 * LoginActivity that must have been passed as the constructor context.
 */
package com.zenlavex.homemate.user.account;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.user.LoginActivity;

import java.util.List;

/**
 * Description :  显示历史账号
 */
public class AccountAdapter extends BaseAdapter {

    /**
     * The list is kept by reference and not copied, so changes the caller makes to it show up on
     * the next refresh.
     */
    private List<String> accounts;
    private Context context;
    /**
     * Starts as true, so by default rows show the delete image and get no row click handler.
     */
    private boolean deletable = true;
    private View.OnClickListener deleteListener;

    /**
     * This context is later cast to LoginActivity when a row is clicked, so any other context type
     * fails with a ClassCastException there.
     */
    public AccountAdapter(Context context) {
        this.context = context;
    }

    public void setAccounts(List<String> accounts) {
        this.accounts = accounts;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Example: a null or empty list gives 0 rows, and a list of three accounts gives 3.
        return (accounts != null && accounts.size() != 0) ? accounts.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // With a null or empty list, this returns null for any position.
        return (accounts != null && accounts.size() != 0) ? accounts.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so ids move when the list order changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // A ViewHolder is stored in the tag of each new row so recycled rows skip the
            // findViewById lookups.
            convertView = View.inflate(parent.getContext(), R.layout.login_account_item, null);
            holder.accountText = (TextView) convertView.findViewById(R.id.accountTextView);
            holder.deleteImage = (ImageView) convertView.findViewById(R.id.deleteImageView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String account = accounts.get(position);
        holder.accountText.setText(account);
        // The listener is set again on every bind, so a listener given after rows are built
        // reaches each row once it is bound again.
        holder.deleteImage.setOnClickListener(deleteListener);
        // The account string is stored as the delete image's tag, so the one shared delete
        // listener can tell which account was tapped.
        holder.deleteImage.setTag(account);

        //不显示删除按钮时
        if (!deletable) {
            holder.deleteImage.setVisibility(View.GONE);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row's account is stored on the clicked view under the accountTextView id
                    // key, so LoginActivity can read it back from the view.
                    v.setTag(R.id.accountTextView, getItem(position));
                    ((LoginActivity) context).onAccountItemClick(v, position);
                }
            });
        }
        return convertView;
    }

    public void setOnDeleteClickListener(View.OnClickListener listener) {
        deleteListener = listener;
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        // super is only called with a non-null observer.
        if (observer != null)
            super.unregisterDataSetObserver(observer);
    }

    class ViewHolder {
        /*** 账号**/
        public TextView accountText;
        /*** 删除button**/
        public ImageView deleteImage;
    }
}
