/*
 * Holds two choices about an update: whether to continue a resumed download and whether to ignore
 * the upgrade. Setting either one to true clears the other. The class also holds a link to another
 * instance.
 */
package com.zenlavex.homemate.update;

public class NetStateFlags {
    /**
     * 是否继续断点下载
     */
    private boolean selected;
    /**
     * 是否忽略升级
     */
    private boolean ignored;

    /**
     * Link to another NetStateFlags, which lets instances form a chain; nothing in this class
     * walks it.
     */
    private NetStateFlags next;


    public boolean getSelected() {
        return selected;
    }

    /**
     * 选择是否继续断点下载，选择继续下载时，设置是否忽略为否
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
        if (this.selected) {
            this.ignored = false;
        }
    }

    public boolean getIgnored() {
        return ignored;
    }

    /**
     * 选择是否忽略升级，选择忽略时，设置是否选中为否
     */
    public void setIgnored(boolean ignored) {
        this.ignored = ignored;
        if (this.ignored) {
            this.selected = false;
        }

    }

    public NetStateFlags getNext() {
        return next;
    }

    public void setNext(NetStateFlags next) {
        this.next = next;
    }

    /**
     * Clears both choices but leaves the next link in place.
     */
    public void reset() {
        this.ignored=false;
        this.selected=false;

    }
}
