/*
 * Holds one upgrade progress record: its target, type, start time, done flag, description, and
 * optional button text with a highlight flag. Two records are equal when target and type match,
 * whatever their time, flag or text, so List.remove and lookups treat a newer record for the same
 * key as the same entry.
 */
package com.zenlavex.homemate.device.hub;

public class UpgradeStatus {

    /**
     * 升级目标
     */
    private String target;
    /**
     * 类型
     */
    private int type;
    /**
     * 需要记录当前时间
     */
    private long time;
    /**
     * 描述
     */
    private String description;
    /**
     * 是否结束
     */
    private boolean done;

    /**
     * Text shown on the button for type 12 records, drawn highlighted when highlight is true.
     */
    private String text;
    //文字是否高亮显示
    private boolean highlight;

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isDone() {
        return done;
    }

    public void setDone(boolean done) {
        this.done = done;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isHighlight() {
        return highlight;
    }

    public void setHighlight(boolean highlight) {
        this.highlight = highlight;
    }

    @Override
    public boolean equals(Object obj) {
        boolean flag = false;
        if (obj != null) {
            if (obj instanceof UpgradeStatus) {
                UpgradeStatus status = (UpgradeStatus) obj;
                // A null target equals only another null target.
                if (this.target == null ? status.getTarget() == null : this.target.equals(status.getTarget())) {
                    if (status.type == this.type) {
                        flag = true;
                    }
                }
            }
        }
        return flag;
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields equals compares, so equal records share a hash.
        int result = target != null ? target.hashCode() : 0;
        return 31 * result + type;
    }
}
