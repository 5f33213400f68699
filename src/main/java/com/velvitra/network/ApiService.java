/*
 * Declares the two GET endpoints, relative to the Retrofit base URL, whose responses become lists
 * of entity objects.
 */
package com.velvitra.network;

import com.velvitra.network.entity.ApkEntity;
import com.velvitra.network.entity.StickerCategoryEntity;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;

public interface ApiService {

    @GET("apk")
    Call<List<ApkEntity>> fetchApks();

    @GET("list")
    Call<List<StickerCategoryEntity>> fetchStickerCategories();
}
