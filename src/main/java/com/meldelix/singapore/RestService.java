/*
 * Retrofit interface for the banner screens, with three calls: the banner list, the services under
 * a chosen banner, and one service's detail page. Each method sends its parameters as form fields.
 * Each returns an RxJava Single that emits the parsed XML reply once or fails with the error. The
 * reply types share BrowseInfo's P1–P6 elements.
 */
package com.meldelix.singapore;

import com.meldelix.singapore.banners.Service.ServiceInfo;
import com.meldelix.singapore.banners.home.BrowseInfo;
import com.meldelix.singapore.banners.servicedetails.ServiceDetailInfo;

import io.reactivex.Single;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The banner commands of the backend, posted as forms like the other commands and answered with
 * an &lt;info&gt; XML reply. Built in CommonUtil on https://api.loyalty-app.example/app/newapi/.
 */
public interface RestService {

    /**
     * Apart from consumer_id and banner_type, these fields describe the calling device, app
     * version, language and time zone. banner_type chooses which kind of banner the server lists.
     */
    @FormUrlEncoded
    @POST("GetBannerCmd")
    Single<BrowseInfo> getBanner(@Field("device_type") String deviceType,
                                 @Field("software_version") String softwareVersion,
                                 @Field("os_version") String osVersion,
                                 @Field("phone_model") String phoneModel,
                                 @Field("phone_imei") String phoneImei,
                                 @Field("time_zone") String timeZone,
                                 @Field("consumer_application_type") String consumerApplicationType,
                                 @Field("consumer_language_id") String consumerLanguageId,
                                 @Field("cma_timestamps") String cmaTimestamps,
                                 @Field("device_token_id") String deviceTokenId,
                                 @Field("consumer_id") String consumerId,
                                 @Field("banner_type") String bannerType);

    // The services under the banner with this id.
    @FormUrlEncoded
    @POST("GetServiceCmd")
    Single<ServiceInfo> getService(@Field("banner_id") String bannerId,
                                   @Field("consumer_id") String consumerId);

    // One service's detail page.
    @FormUrlEncoded
    @POST("GetServiceDetailCmd")
    Single<ServiceDetailInfo> getServiceDetail(@Field("service_id") String serviceId,
                                               @Field("consumer_id") String consumerId);
}
