/*
 * Supplies one CommonMessageFragment page per message type to a fragment pager and remembers which
 * page is shown. getItem always builds a new fragment, and the state adapter keeps only saved
 * state for pages off screen. Replacing the types needs setMessageTypes, then setChanged(true),
 * then notifyDataSetChanged, or the existing fragments are kept.
 */
package com.zenlavex.homemate.message;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.zenlavex.homemate.common.log.DebugLog;

import java.util.List;

public class MessageTypePagerAdapter extends FragmentStatePagerAdapter {
    private List<CommonMessageType> messageTypes;
    private CommonMessageFragment currentFragment;
    private Context context;
    private boolean isChanged=false;
    public MessageTypePagerAdapter(Context context, FragmentManager fm, List<CommonMessageType> messageTypes) {
        super(fm);
        this.context=context;
        this.messageTypes = messageTypes;
    }

    public void setMessageTypes(List<CommonMessageType> messageTypes){
        this.messageTypes=messageTypes;
    }

    @Override
    public Fragment getItem(int position) {
        return CommonMessageFragment.newInstance(messageTypes.get(position));
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages.
        return messageTypes==null?0:messageTypes.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return context.getString(messageTypes.get(position).getMessageTypeNameResId());
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        if (object instanceof CommonMessageFragment)
        {
            // The pager calls this whenever the primary page settles, so it tracks the visible
            // fragment; it is null before the first call.
            currentFragment=(CommonMessageFragment)object;
        }
    }

    @Override
    public int getItemPosition(Object object) {
        DebugLog.getExtraLogger().info("getItemPosition isChanged:" + isChanged);
        // While the flag is set every page reports POSITION_NONE, so each notifyDataSetChanged
        // rebuilds all fragments until setChanged(false).
        if(isChanged){
           return POSITION_NONE;
        }
        return super.getItemPosition(object);
    }

    public void setChanged(boolean changed) {
        isChanged = changed;
    }

    public CommonMessageFragment getCurrentFragment() {
        return currentFragment;
    }
}
