/*
 * List adapter for the account dropdown in HomeMateEntryActivity, fed by the presenter through the
 * constructor and then update. Each row shows the account's name or its bound description, in one
 * of three colours. It tags the row with its ThirdAccount for onItemClick and shows a check mark
 * on the row whose user name matches the current one.
 */
package com.zenlavex.homemate.hmapi;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.ThirdAccount;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.util.NumberSpeller;

import java.util.List;

public class ThirdAccountAdapter extends BaseAdapter {


    private Context context;
    /**
     * Compared with each account's third id to decide whether the account is bound elsewhere.
     */
    private String currentThirdId;
    /**
     * The row whose user name equals this value shows the selected image.
     */
    private String currentUserName;
    private List<ThirdAccount> accounts ;

    public ThirdAccountAdapter(Context context, List<ThirdAccount> accounts, String currentThirdId, String currentUserName) {
        this.context = context;
        this.accounts = accounts;
        this.currentThirdId = currentThirdId;
        this.currentUserName = currentUserName;
    }

    public void update(List<ThirdAccount> accounts, String currentThirdId, String currentUserName) {
        // Swaps in the caller's list reference and redraws; the list is not copied.
        this.accounts = accounts;
        this.currentThirdId = currentThirdId;
        this.currentUserName = currentUserName;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, but getView still reads the list directly, so it is only
        // safe when the count is above zero.
        return accounts == null || accounts.size() == 0 ? 0 : accounts.size();
    }

    @Override
    public Object getItem(int position) {
        return accounts == null || accounts.size() == 0 ? null : accounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // The ViewHolder is stored as the untagged view tag; keyed tags such as tag_thirdAccount
        // do not overwrite it.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(parent.getContext(), R.layout.auth_account_item, null);
            holder.accountText = (TextView) convertView.findViewById(R.id.accountTextView);
            holder.selectedImage = (ImageView) convertView.findViewById(R.id.selectedImageView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        //复用的视图先清除皮肤tag
        holder.accountText.setTag(null);
        ThirdAccount account = accounts.get(position);
        DebugLog.getCommAlt().debug(account);
        // Type 9 bound to a different third id is shown greyed with its bound description. Type -2
        // uses the activity's default colour plus a skin tag. Every other row is black with its
        // user name.
        if (account.getRegisterType() == 9 && !NumberSpeller.isEqualNullSafe(account.getThirdId(), currentThirdId)) {
            holder.accountText.setTextColor(convertView.getResources().getColor(R.color.font_white_gray));
            holder.accountText.setText(AuthHelper.getBoundAccountDesc(context, account));
        } else if (account.getRegisterType() == -2) {
            holder.accountText.setText(account.getUserName());
            holder.accountText.setTag(context.getString(R.string.tag_skin_text_color));//皮肤相关，添加tag值
            holder.accountText.setTextColor(HomeMateEntryActivity.defaultTextColor);
        } else {
            holder.accountText.setTextColor(convertView.getResources().getColor(R.color.font_black));
            holder.accountText.setText(account.getUserName());
        }
        // HomeMateEntryActivity.onItemClick reads this tag to find the clicked account.
        convertView.setTag(R.id.tag_thirdAccount, account);
        holder.selectedImage.setVisibility(NumberSpeller.isEqualNullSafe(account.getUserName(), currentUserName) ?
                View.VISIBLE : View.GONE);

        return convertView;
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {  
        // A null observer is ignored rather than passed to BaseAdapter.
        if (observer != null) {  
            super.unregisterDataSetObserver(observer);  
        }  
    }  

    class ViewHolder {
        public TextView accountText;
        public ImageView selectedImage;
    }
}
