package com.velvitra.network;

import com.velvitra.network.entity.ApkEntity;
import com.velvitra.network.entity.StickerCategoryEntity;
import com.velvitra.utils.RetrofitFactory;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.List;

import retrofit2.Call;

/**
 * Process-wide holder of the Retrofit service and a shared Gson instance.
 */
public class ApiManager {

    /**
     * System property naming the server's base URL; runs and tests set it to a server on this
     * machine.
     */
    public static final String BASE_URL_PROPERTY = "velvitra.api.url";

    private static volatile ApiManager instance;
    private ApiService service;
    private Gson gson;

    private ApiManager() {
        service = RetrofitFactory.createRetrofit(System.getProperty(BASE_URL_PROPERTY,
                "https://stickers.example/snapcamera/api/"))
                .create(ApiService.class);
        gson = new Gson();
    }

    /**
     * Double-checked lazy init; the locked second check prevents two instances being built, and
     * the volatile field keeps other threads from seeing a partly built one.
     */
    public static ApiManager getInstance() {
        if (instance == null) {
            synchronized (ApiManager.class) {
                if (instance == null) {
                    instance = new ApiManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the Call without executing it; the caller chooses sync or async execution and owns
     * cancellation.
     */
    public Call<List<ApkEntity>> fetchApkList() {
        return service.fetchApks();
    }

    public Call<List<StickerCategoryEntity>> fetchStickerCategories() {
        return service.fetchStickerCategories();
    }

    public String toJson(Object object) {
        return gson.toJson(object);
    }

    /**
     * The Type argument lets generic targets such as a List of entities be decoded, which a plain
     * Class cannot express.
     */
    public <T> T fromJson(String json, Type type) {
        return gson.fromJson(json, type);
    }
}
