/*
 * Caches one string per familyId in "ViHome_SPF". It encrypts with PbeCipher on save and decrypts
 * on read. The key is the familyId followed by a fixed suffix. Both methods use an application
 * context captured once when the class is initialized. getFamilyId returns "" for an empty
 * familyId or a missing entry, and calls the decryptor only for non-empty stored text.
 */
package com.zenlavex.homemate.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenlavex.homemate.application.ViHomeApplication;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.core.PbeCipher;
import com.zenlavex.homemate.util.BuildUtils;

/**
 * 按familyId加密缓存数据
 */
public class FamilyIdStore {
    /**缓存key的后缀*/
    private static final String confusion = "ViHomePro_UDP";

    private static final String name = "ViHome_SPF";
    
    /**
     * This is read once at class initialization and never refreshed. If it is null at that moment,
     * every later call fails with a NullPointerException.
     */
    private static Context appContext = ViHomeApplication.getAppContext();
    
    /**
     * 加密保存familyId对应的数据到本地
     * @param familyId familyId
     * @param data 要保存的数据
     */
    public static void saveFamilyId(String familyId, String data){
        SharedPreferences.Editor editor = appContext.getSharedPreferences(
                name, Context.MODE_PRIVATE).edit();
        // familyId is not checked here. Concatenation turns a null id into the literal "null"
        // before the suffix.
        editor.putString(familyIdKey(familyId), PbeCipher.encryptString(appContext, data));
        editor.commit();
    }
    
    /**
     * 获取familyId对应的数据
     * @param familyId familyId
     * @return 解密后的数据，没有则为空字符串
     */
    public static String getFamilyId(String familyId){
        String familyIdCache;
        if(BuildUtils.isEmpty(familyId)){
            DebugLog.logger().error("familyId is null");
            familyIdCache = "";
        }else{
            SharedPreferences sharedPreferences = appContext.getSharedPreferences(name, Context.MODE_PRIVATE);
            String cache =sharedPreferences.getString(familyIdKey(familyId), "");
            // An empty or missing entry is returned as "" without being passed to the decryptor.
            if (BuildUtils.isEmpty(cache)) {
                familyIdCache = cache;
            }else{
                familyIdCache = PbeCipher.decryptString(appContext, cache);
            }
        }
        return familyIdCache;
    }
    
    private static String familyIdKey(String familyId){
        return familyId + confusion;
    }
}
