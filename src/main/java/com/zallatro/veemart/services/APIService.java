/*
 * Retrofit interface for the shop's API. Each method returns a Call that the caller enqueues, here
 * usually with CustomRetrofitCallback, which turns an HTTP error or a body marked error into its
 * error branch. Shop-specific endpoints take the shop id as a path segment; customer-level ones
 * such as orders, addresses and the reward card have no shop in the path.
 */
package com.zallatro.veemart.services;

import com.zallatro.veemart.models.db.Address;
import com.zallatro.veemart.models.request.AuthRequestModel;
import com.zallatro.veemart.models.request.ClaimGiftRequestModel;
import com.zallatro.veemart.models.request.ConfirmOTPRequestModel;
import com.zallatro.veemart.models.request.CreateOrderRequestModel;
import com.zallatro.veemart.models.request.ErrorReportRequestModel;
import com.zallatro.veemart.models.request.FeedbackRequestModel;
import com.zallatro.veemart.models.request.ResendAccessKeyRequestModel;
import com.zallatro.veemart.models.request.ResendOTPRequestModel;
import com.zallatro.veemart.models.request.RewardCardRequestModel;
import com.zallatro.veemart.models.request.SCVerifyRequestModel;
import com.zallatro.veemart.models.request.SignUpRequestModel;
import com.zallatro.veemart.models.request.SyncCartRequestModel;
import com.zallatro.veemart.models.response.APIBaseResponseModel;
import com.zallatro.veemart.models.response.AddressListResponseModel;
import com.zallatro.veemart.models.response.AuthResponseModel;
import com.zallatro.veemart.models.response.CartResponseModel;
import com.zallatro.veemart.models.response.CategoryResponseModel;
import com.zallatro.veemart.models.response.ItemListResponseModel;
import com.zallatro.veemart.models.response.ItemResponseModel;
import com.zallatro.veemart.models.response.LuckyGiftResponseModel;
import com.zallatro.veemart.models.response.OfferListResponseModel;
import com.zallatro.veemart.models.response.OrderListResponseModel;
import com.zallatro.veemart.models.response.RewardResponseModel;
import com.zallatro.veemart.models.response.SCCouponsResponseModel;
import com.zallatro.veemart.models.response.SCHistoryResponseModel;
import com.zallatro.veemart.models.response.SCReferResponseModel;
import com.zallatro.veemart.models.response.ShopChainDetailsResponseModel;
import com.zallatro.veemart.models.response.UserInfoResponseModel;

import java.util.List;

import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The shop's HTTP API. Paths are relative to the base URL; the token travels as the
 * "token" query parameter (added by APIManager) and every answer carries its payload under "data".
 */
public interface APIService {

    // shops
    @GET("shops")
    Call<ShopChainDetailsResponseModel> getShopChainDetails();

    // user
    @POST("auth/login")
    Call<AuthResponseModel> authRequest(@Body AuthRequestModel request);

    /**
     * Answers only with the base model and carries no token; the session comes later from
     * confirmOTP.
     */
    @POST("auth/signup")
    Call<APIBaseResponseModel> signUp(@Body SignUpRequestModel request);

    /**
     * Answers with the same model as login, so its result can go through
     * UserManager.processSuccessLogin.
     */
    @POST("auth/confirm-otp")
    Call<AuthResponseModel> confirmOTP(@Body ConfirmOTPRequestModel request);

    @POST("auth/resend-otp")
    Call<APIBaseResponseModel> resendOTP(@Body ResendOTPRequestModel request);

    @POST("auth/forgot-password")
    Call<APIBaseResponseModel> forgotPassword(@Body ResendAccessKeyRequestModel request);

    /**
     * Used by UserManager.fetchUserProfile to refresh the stored customer.
     */
    @GET("customer")
    Call<UserInfoResponseModel> getUserInfo();

    /**
     * The image is sent as a raw body, with the file name as a query parameter. UserManager sends
     * JPEG bytes and reads the updated customer from the answer.
     */
    @PUT("customer/avatar")
    Call<UserInfoResponseModel> uploadAvatar(@Query("file_name") String fileName, @Body RequestBody image);

    // addresses
    @GET("addresses")
    Call<AddressListResponseModel> getAddressList();

    /**
     * Add and edit both answer with an address list model rather than a single address.
     */
    @POST("addresses")
    Call<AddressListResponseModel> addAddress(@Body Address address);

    @PUT("addresses")
    Call<AddressListResponseModel> editAddress(@Body Address address);

    /**
     * The address to delete is identified only by its id in the path.
     */
    @DELETE("addresses/{addressId}")
    Call<APIBaseResponseModel> deleteAddress(@Path("addressId") int addressId);

    // catalogue
    @GET("shops/{shopId}/categories")
    Call<CategoryResponseModel> getCategoryList(@Path("shopId") int shopId);

    @GET("shops/{shopId}/search")
    Call<ItemListResponseModel> searchItems(@Path("shopId") int shopId, @Query("sort") String sort,
                                            @Query("keyword") String keyword);

    /**
     * Items are listed per subcategory within a shop.
     */
    @GET("shops/{shopId}/subcategories/{subCategoryId}/items")
    Call<ItemListResponseModel> getItemList(@Path("shopId") int shopId, @Path("subCategoryId") int subCategoryId);

    @GET("shops/{shopId}/items/{itemId}")
    Call<ItemResponseModel> getItemDetails(@Path("shopId") int shopId, @Path("itemId") int itemId);

    // cart and orders
    @POST("shops/{shopId}/cart")
    Call<CartResponseModel> syncCart(@Path("shopId") int shopId, @Body List<SyncCartRequestModel> cart);

    /**
     * Reads the server's cart for the shop without sending the local one.
     */
    @GET("shops/{shopId}/cart")
    Call<CartResponseModel> getCart(@Path("shopId") int shopId);

    /**
     * The shop goes in the path and the delivery address as a query parameter. The tests read the
     * server's answer to this call for a sold-out item (its message) and after a valid order.
     */
    @POST("shops/{shopId}/orders")
    Call<APIBaseResponseModel> createOrder(@Path("shopId") int shopId, @Query("address_id") int addressId,
                                           @Body CreateOrderRequestModel request);

    /**
     * Orders across all shops; each order names its own store.
     */
    @GET("orders")
    Call<OrderListResponseModel> getOrderList();

    // offers
    @GET("shops/{shopId}/offers")
    Call<OfferListResponseModel> getOfferList(@Path("shopId") int shopId);

    /**
     * Records that the customer viewed an offer; the answer carries no payload beyond the base
     * fields.
     */
    @POST("offers/{offerId}/viewed")
    Call<APIBaseResponseModel> offerViewed(@Path("offerId") int offerId);

    // lucky draw
    @GET("lucky-gift")
    Call<LuckyGiftResponseModel> getLuckyGift();

    /**
     * Claim of the gift returned by getLuckyGift.
     */
    @POST("lucky-gift/claim")
    Call<APIBaseResponseModel> claimLuckyGift(@Body ClaimGiftRequestModel request);

    // smart club card
    @GET("reward-card")
    Call<RewardResponseModel> getRewardCard();

    /**
     * Attach, then verify, use separate request models.
     */
    @POST("reward-card/attach")
    Call<APIBaseResponseModel> attachRewardCard(@Body RewardCardRequestModel request);

    @POST("reward-card/verify")
    Call<APIBaseResponseModel> verifyRewardCard(@Body SCVerifyRequestModel request);

    /**
     * Coupons, history and referrals of the reward card each have their own GET endpoint and
     * response model.
     */
    @GET("reward-card/coupons")
    Call<SCCouponsResponseModel> getSCCoupons();

    @GET("reward-card/history")
    Call<SCHistoryResponseModel> getSCHistory();

    @GET("reward-card/referrals")
    Call<SCReferResponseModel> getSCReferrals();

    // feedback and error reports
    @POST("feedback")
    Call<APIBaseResponseModel> submitFeedback(@Body FeedbackRequestModel request);

    /**
     * Error reports use the same plain base answer as feedback.
     */
    @POST("error-reports")
    Call<APIBaseResponseModel> submitErrorReport(@Body ErrorReportRequestModel request);
}
