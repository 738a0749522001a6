/*
 * One output step of a linkage: an Action plus its own output id, linkage id, item id, output type
 * and index. equals decides identity mainly by the inherited action fields. Output ids are
 * compared only when both are non-empty, and for the "hope order play" command the action name
 * must also match. hashCode leaves the id out so that it agrees with this optional id matching.
 * Arguments that are not a LinkageOutput are handed to Action.equals.
 */
package com.zenlavex.homemate.bo;

import com.zenlavex.homemate.util.StringUtil;

import java.io.Serializable;

public class LinkageOutput extends Action implements Serializable {
    private static final long serialVersionUID = 2606479781999098375L;

    /**
     * Empty by default; equals treats an empty id as unknown and falls back to comparing the
     * actions.
     */
    private String linkageOutputId = "";
    private String linkageId;
    private int itemId;
    private int outputType;

    /**
     * Not used by equals, hashCode or toString.
     */
    private int index;

    public String getLinkageOutputId() {
        return linkageOutputId;
    }

    public void setLinkageOutputId(String linkageOutputId) {
        this.linkageOutputId = linkageOutputId;
    }

    public String getLinkageId() {
        return linkageId;
    }

    public void setLinkageId(String linkageId) {
        this.linkageId = linkageId;
    }

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public int getOutputType() {
        return outputType;
    }

    public void setOutputType(int outputType) {
        this.outputType = outputType;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public String toString() {
        return "LinkageOutput{" +
                "linkageOutputId='" + linkageOutputId + '\'' +
                ", linkageId='" + linkageId + '\'' +
                ", deviceId='" + getDeviceId() + '\'' +
                ", createTime=" + getCreateTime() +
                ", itemId=" + itemId +
                ", outputType=" + outputType +
                ", freq=" + getFreq() +
                ", pluseNum=" + getPluseNum() +
                ", pluseData='" + getPluseData() + '\'' +
                ", command='" + getCommand() + '\'' +
                ", delayTime='" + getDelayTime() + '\'' +
                ", status='" + getStatus() + '\'' +
                ", value1='" + getValue1() + '\'' +
                ", value2='" + getValue2() + '\'' +
                ", value3='" + getValue3() + '\'' +
                ", value4='" + getValue4() + '\'' +
                ", themeId='" + getThemeId() + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object object) {
        boolean isEqual = true;

        if (object instanceof LinkageOutput) {
            LinkageOutput linkageOutput = (LinkageOutput) object;
            String command = this.getCommand();
            // Only this object's command chooses the branch. In this branch the action name joins
            // the action comparison.
            if ("hope order play".equals(command)) {
                boolean actionEqual1 = isActionEqual(this, linkageOutput);
                boolean actionEqual2 = StringUtil.isSame(this.getActionName(), linkageOutput.getActionName());
                boolean actionEqual = actionEqual1 && actionEqual2;

                // If either id is empty, the ids are skipped. For example, ids "a1" and "" are
                // compared only by action, while "a1" and "a2" with equal actions give false.
                boolean globalActionIdEqual1 = StringUtil.isEmpty(this.linkageOutputId);
                boolean globalActionIdEqual2 = StringUtil.isEmpty(linkageOutput.getLinkageOutputId());
                boolean globalActionIdEqual = true;

                if (globalActionIdEqual1 || globalActionIdEqual2) {//至少一个为空
                    globalActionIdEqual = actionEqual;//以动作判断是否相等。
                } else {//都不为空
                    // When the actions differ, globalActionIdEqual stays true, but the result is
                    // still false through actionEqual.
                    if (actionEqual) {
                        String globalActionId1 = this.linkageOutputId;
                        String globalActionId2 = linkageOutput.getLinkageOutputId();
                        globalActionIdEqual = globalActionId1.equals(globalActionId2);
                    }
                }

                isEqual = actionEqual && globalActionIdEqual;
            } else {
                // The same id rule as above, without the action name.
                String globalActionId1 = this.linkageOutputId;
                String globalActionId2 = linkageOutput.getLinkageOutputId();

                boolean globalActionIdEqual1 = StringUtil.isEmpty(globalActionId1);
                boolean globalActionIdEqual2 = StringUtil.isEmpty(globalActionId2);

                if (globalActionIdEqual1 || globalActionIdEqual2) {//至少一个为空
                    isEqual = isActionEqual(this, linkageOutput);//以动作判断是否相等。
                } else {//都不为空
                    isEqual = globalActionId1.equals(globalActionId2) && isActionEqual(this, linkageOutput);
                }
            }
        } else {
            // Other types, and null, are decided by Action.equals.
            isEqual = super.equals(object);
        }

        return isEqual;
    }

    @Override
    public int hashCode() {
        // Hashes the action fields plus the action name for "hope order play". The linkageOutputId
        // is left out, because equals lets an empty id match any id.
        int hashCode = 0;
        hashCode = getHashCode(hashCode, getUid());
        hashCode = getHashCode(hashCode, getDeviceId());
        hashCode = getHashCode(hashCode, getThemeId());
        hashCode = getHashCode(hashCode, getCommand());
        hashCode = getHashCode(hashCode, getValue1());
        hashCode = getHashCode(hashCode, getValue2());
        hashCode = getHashCode(hashCode, getValue3());
        hashCode = getHashCode(hashCode, getValue4());
        hashCode = getHashCode(hashCode, getDelayTime());
        String command = this.getCommand();
        if ("hope order play".equals(command)) {
            hashCode = getHashCode(hashCode, getActionName());
        }
        return hashCode;
    }
}
