package com.daltaza.fkb.saas.android.app.yodoosaas.db;

import android.content.Context;

import com.daltaza.fkb.saas.android.app.yodoosaas.api.DaltazaSaasApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.HttpRequest;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.StaticData;

/**
 * Server static data (currencies, payment types, vehicles, ...): fetched with
 * DaltazaSaasApi.queryStaticData and kept in StaticDataCache.
 */
public class StaticDataRepository {

    private static StaticDataRepository instance;
    private Context context;

    private StaticDataRepository(Context context) {
        this.context = context;
    }

    public static synchronized StaticDataRepository getInstance(Context context) {
        if (instance == null) {
            instance = new StaticDataRepository(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * The stored data; never null, with empty lists before the first sync.
     */
    public StaticData getData() {
        return StaticDataCache.getInstance(context).getStaticData();
    }

    /**
     * Hands over the stored data, or syncs first when none has been stored yet (version 0).
     */
    public void loadData(HttpRequest.HttpCallback<StaticData> callback) {
        StaticDataCache cache = StaticDataCache.getInstance(context);
        if (cache.getCurrentVersion() == 0) {
            syncData(callback);
        } else if (callback != null) {
            callback.onSuccess(cache.getStaticData());
        }
    }

    public void syncData() {
        syncData(null);
    }

    /**
     * Asks the server for the data; the answer comes back through saveData.
     */
    public void syncData(HttpRequest.HttpCallback<StaticData> callback) {
        int version = StaticDataCache.getInstance(context).getCurrentVersion();
        DaltazaSaasApi.getInstance(context).queryStaticData(version, callback);
    }

    /**
     * Stores the server's data (only a changed version is written) and gives the callback the
     * stored data.
     */
    public void saveData(StaticData data, HttpRequest.HttpCallback<StaticData> callback) {
        StaticDataCache cache = StaticDataCache.getInstance(context);
        cache.updateStaticData(data);
        if (callback != null) {
            callback.onSuccess(cache.getStaticData());
        }
    }
}
