/*
 * Two static lookups over integer info types decide which incoming pushes trigger follow-up work.
 * PushNotificationManager uses the first to request a user data sync and the second to refresh
 * family data.
 */
package com.zenlavex.homemate.model.push;

public class InfoPushTypes {



    /**
     * 是否为需要同步数据的消息,即数据库内需要将新数据持久化的类型
     *
     * @return {@code true} 需要同步，否则不需要同步
     */
    public static boolean isMessageSyncType(int infoType) {
        // The values are not in sorted order. To add a type, add one more clause. Any value not
        // listed returns false.
        if (infoType == 0
                || infoType == 1
                || infoType == 11
                || infoType == 12
                || infoType == 13
                || infoType == 14
                || infoType == 15
                || infoType == 17
                || infoType == 18
                || infoType == 19
                || infoType == 22
                || infoType == 25
                || infoType == 20
                || infoType == 30
                || infoType == 39
                || infoType == 42
                || infoType == 43
                || infoType == 52
        ) {

            return true;
        }
        return false;
    }

    /**
     * 是否为需要刷新家庭的消息
     *
     * @return {@code true} 需要刷新，否则不需要刷新
     */
    public static boolean isFamilyRefreshType(int infoType){
        // All four types here are also in isMessageSyncType, so these pushes trigger both a user
        // sync and a family refresh.
        if (infoType == 1
                || infoType == 12
                || infoType == 39
                || infoType == 13){
            return true;
        }
        return false;
    }
}
