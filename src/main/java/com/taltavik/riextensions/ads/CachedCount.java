/*
 * Keeps one integer counter mirrored in persistent Settings under a string key built from a
 * prefix, an optional variant and a suffix. The constructor fixes the prefix, the suffix and the
 * default. bind must run next: it builds the key and then loads the stored value or wipes it.
 * After that, saveStorage writes count back and resetStorage writes the default. Before bind the
 * key is null, so neither writer stores anything.
 */
package com.taltavik.riextensions.ads;

import com.taltavik.riextensions.utilities.Logger;
import com.taltavik.riextensions.utilities.Settings;

class CachedCount
{
    public String key;
    public String variant;
    public String prefix;
    public String suffix;
    public int count;
    /**
     * How many seconds a load of this network may take.
     */
    public int limit;
    public int defaultCount;
    public boolean pendingReset;
    public boolean clearOnLoad;
    public boolean enabled;
    /**
     * Set when the network had no fill in the cached pass.
     */
    public boolean active;

    /**
     * The starting count also becomes defaultCount, the value used whenever storage is reset or
     * holds no entry for the key; pendingReset starts false.
     */
    public CachedCount(String keyPrefix, int limit, int count, String suffix)
    {
        this.prefix = keyPrefix;
        this.limit = limit;
        this.count = count;
        this.defaultCount = count;
        this.pendingReset = false;
        this.suffix = suffix;
    }

    /**
     * With resetStorage true this removes the entry and returns defaultCount. Otherwise it parses
     * the stored string, so a non-numeric stored value throws NumberFormatException.
     */
    private int syncWithStorage(boolean resetStorage)
    {
        int count;
        if(resetStorage)
        {
            Logger.log("<<CachedCount>> Resetting cached count in storage for "+key);
            count = defaultCount;
            if(key!=null)
                Settings.remove(key);
            Logger.log("<<CachedCount>> Value in storage = "+Settings.getString(key,"INVALID"));
        }
        else
        {
            count  = Integer.parseInt(Settings.getString(key, String.valueOf(defaultCount)));
            Logger.log("<<CachedCount>> ("+key+") value = ("+count+")");
        }
        return count;
    }

    /**
     * With prefix "ads" and suffix "count", variant "" gives "ads_count" and variant "x" gives
     * "ads_x_count"; a null variant throws NullPointerException.
     */
    private String buildKey(String prefix, String variant)
    {
        String key;
        if(variant.equals(""))
        {
            key = prefix+"_"+suffix;
        } else
        {
            key = prefix+"_"+variant+"_"+suffix;
        }
        return key;
    }

    CachedCount bind(String variant, boolean resetStorage)
    {
        this.variant = variant;
        this.key = buildKey(this.prefix, variant);
        this.clearOnLoad = resetStorage;

        this.count  = syncWithStorage(resetStorage);

        return this;
    }

    /**
     * resets storage to defaultCount
     */
    void resetStorage()
    {
        Logger.log("<<CachedCount>>Resetting");
        Logger.log("<<CachedCount>> ("+key+") value = ("+defaultCount+")");
        if(key!=null)
            Settings.setString(key, String.valueOf(defaultCount));
    }

    void saveStorage()
    {
        Logger.log("<<CachedCount>> Saving cache count in storage");
        Logger.log("<<CachedCount>> ("+key+") value = ("+count+")");
        if(key!=null)
            Settings.setString(key, String.valueOf(count));
    }
}
