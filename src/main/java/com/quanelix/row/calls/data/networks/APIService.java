/*
 * Retrofit declarations for the app's HTTP endpoints. Each method returns a Call<ResponseBody>
 * that the caller runs and parses from the raw body. Most calls put a {stage} segment in the path,
 * send every argument as a URL query parameter and set a fixed User-Agent header. The host comes
 * from whichever Retrofit instance builds this interface. The two form posts send the password as
 * a form field instead.
 */
package com.quanelix.row.calls.data.networks;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface APIService {

    /**
     * A leading slash makes Retrofit resolve the path from the host root, so any path on the base
     * URL is dropped.
     */
    @GET("/{stage}/country")
    @Headers({"User-Agent: Mozilla/5.0 (Macintosh; Intel Mac OS X 10.12; rv:50.0) Gecko/20100101 Firefox/50.0"})
    Call<ResponseBody> getCountry(@Path("stage") String stage);


    /**
     * Even as a POST, all eight values go in the query string, and no body is sent.
     */
    @POST("/{stage}/profile")
    @Headers({"User-Agent: Mozilla/5.0 (Macintosh; Intel Mac OS X 10.12; rv:50.0) Gecko/20100101 Firefox/50.0"})
    Call<ResponseBody> getProfile(@Path("stage") String stage, @Query("mobile") String mobile, @Query("device_id") String deviceId,
                                 @Query("country") String country, @Query("account_id") String accountId, @Query("fcm_key") String fcmKey,
                                 @Query("device_type") String deviceType, @Query("password") String password);

    @POST("/{stage}/balance")
    @Headers({"User-Agent: Mozilla/5.0 (Macintosh; Intel Mac OS X 10.12; rv:50.0) Gecko/20100101 Firefox/50.0"})
    Call<ResponseBody> getBalance(@Path("stage") String stage, @Query("mobile") String mobile);

    @POST("/{stage}/rates")
    @Headers({"User-Agent: Mozilla/5.0 (Macintosh; Intel Mac OS X 10.12; rv:50.0) Gecko/20100101 Firefox/50.0"})
    Call<ResponseBody> getCheckRate(@Path("stage") String stage, @Query("mobile") String mobile, @Query("account_id") String accountId);

    /**
     * amount is passed as a String, so the caller decides how it is formatted.
     */
    @POST("/{stage}/credit_transfer")
    @Headers({"User-Agent: Mozilla/5.0 (Macintosh; Intel Mac OS X 10.12; rv:50.0) Gecko/20100101 Firefox/50.0"})
    Call<ResponseBody> getCreditTransfer(@Path("stage") String stage, @Query("mobile") String mobile, @Query("account_id") String accountId,
                                        @Query("amount") String amount);

    @POST("/{stage}/call_duration_rates")
    @Headers({"User-Agent: Mozilla/5.0 (Macintosh; Intel Mac OS X 10.12; rv:50.0) Gecko/20100101 Firefox/50.0"})
    Call<ResponseBody> getCallingRate(@Path("stage") String stage, @Query("mobile") String mobile, @Query("account_id") String accountId);


    /**
     * The arguments are positional, and here account_id comes before mobile, unlike the other
     * calls.
     */
    @POST("/{stage}/call_duration")
    @Headers({"User-Agent: Mozilla/5.0 (Macintosh; Intel Mac OS X 10.12; rv:50.0) Gecko/20100101 Firefox/50.0"})
    Call<ResponseBody> getBalanceCall(@Path("stage") String stage, @Query("account_id") String accountId, @Query("mobile") String mobile, @Query("device_type") String deviceType);

    /**
     * The query key is "deviceID", which is not the "device_id" spelling used by getProfile.
     */
    @POST("/{stage}/send")
    @Headers({"User-Agent: Mozilla/5.0 (Macintosh; Intel Mac OS X 10.12; rv:50.0) Gecko/20100101 Firefox/50.0"})
    Call<ResponseBody> getSendSms(@Path("stage") String stage, @Query("mobile") String mobile, @Query("deviceID") String deviceId);

    @POST("/{stage}/verify")
    @Headers({"User-Agent: Mozilla/5.0 (Macintosh; Intel Mac OS X 10.12; rv:50.0) Gecko/20100101 Firefox/50.0"})
    Call<ResponseBody> getSmsVerify(@Path("stage") String stage, @Query("mobile") String mobile, @Query("otp") String otp);

    @POST("/{stage}/resend")
    @Headers({"User-Agent: Mozilla/5.0 (Macintosh; Intel Mac OS X 10.12; rv:50.0) Gecko/20100101 Firefox/50.0"})
    Call<ResponseBody> getReSendSms(@Path("stage") String stage, @Query("mobile") String mobile);

    @POST("/{stage}/voucher_recharge")
    @Headers({"User-Agent: Mozilla/5.0 (Macintosh; Intel Mac OS X 10.12; rv:50.0) Gecko/20100101 Firefox/50.0"})
    Call<ResponseBody> getVoucher(@Path("stage") String stage, @Query("mobile") String mobile, @Query("voucher") String voucher);


    /**
     * This is the only stage endpoint with no User-Agent header, and its query names are
     * camelCase.
     */
    @POST("/{stage}/service_code_row")
    Call<ResponseBody> serviceCodeApi(@Path("stage") String stage, @Query("mobileNumber") String mobileNumber,
                                     @Query("serviceCode") String serviceCode, @Query("connectionType") String connectionType,
                                     @Query("countryCode") String countryCode);

    /**
     * Sends the current token and refresh values together with mobile and password.
     */
    @POST("/{stage}/refresh")
    @Headers({"User-Agent: Mozilla/5.0 (Macintosh; Intel Mac OS X 10.12; rv:50.0) Gecko/20100101 Firefox/50.0"})
    Call<ResponseBody> getRefreshToken(@Path("stage") String stage, @Query("mobile") String mobile, @Query("password") String password, @Query("token") String token, @Query("refresh") String refresh);

    /* -------------------- GET endpoints -------------------- */
    @GET("{path}")
    @Headers({"User-Agent: Mozilla/5.0 (Macintosh; Intel Mac OS X 10.12; rv:50.0) Gecko/20100101 Firefox/50.0"})
    Call<ResponseBody> initRequestWithPath(@Path("path") String path);

    /**
     * Requests the host root with the given value passed as the fdyurl query parameter.
     */
    @GET("/")
    @Headers({"User-Agent: Mozilla/5.0 (Macintosh; Intel Mac OS X 10.12; rv:50.0) Gecko/20100101 Firefox/50.0"})
    Call<ResponseBody> initRequestWithParam(@Query("fdyurl") String url);

    // Form posts: the password goes in the body, not in the URL that servers and proxies log.
    @FormUrlEncoded
    @POST("/vocaltalk/api/addFundAPI.jsp?")
    Call<ResponseBody> rechargeCard(
            @Query("type") String type,
            @Query("paymentType") String paymentType,
            @Query("cardNo") String cardNo,
            @Query("user") String user,
            @Field("password") String password,
            @Query("nonce") String nonce);

    @FormUrlEncoded
    @POST("/vocaltalk/api/addFundAPI.jsp?")
    Call<ResponseBody> transferBalance(
            @Query("type") String type,
            @Query("pinNoToRecharge") String pinNoToRecharge,
            @Query("transferAmount") String transferAmount,
            @Query("user") String user,
            @Field("password") String password,
            @Query("nonce") String nonce);
}
