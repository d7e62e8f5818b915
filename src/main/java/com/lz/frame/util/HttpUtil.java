/*
 * Turns each server call the app makes into a static method that fills a RequestParams set, picks
 * an endpoint URL and passes both to one shared asynchronous client through the private get/post
 * helpers at the end. Results never come back as return values: the caller's ResponseHandler
 * receives the reply later, and isResponseSuccess and getErrorMessage read the JSON it gets. The
 * client, the session token and the two public base addresses are shared state. saveToken must run
 * before any token-bearing call. Optional numeric filters follow one rule: ids and counts are sent
 * only when positive, coordinates only when non-zero.
 */
package com.lz.frame.util;

import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.lz.frame.response.ResponseHandler;

import java.io.File;
import java.io.FileNotFoundException;

import org.json.JSONObject;

public class HttpUtil {
    /**
     * Sent as the "rows" parameter by most paged queries. queryNews sends no rows at all, and
     * queryCompanyProduct and queryRecruitWithCompanyId take rows from the caller instead.
     */
    private static final int PAGE_SIZE = 10;

    /**
     * Public and non-final, so it can be reassigned at run time. Every URL method reads it at call
     * time rather than caching a full URL, so a new value takes effect from the next request on.
     */
    public static String SERVER_ADDRESS = "https://app.server.example/zdapp/";
    /**
     * getImageUrl puts this prefix in front of relative image paths. It is also reassignable, and
     * a new value changes every URL built afterwards.
     */
    public static String IMAGE_ADDRESS_PREFIX = "https://app.server.example/hwt/img/";

    /**
     * Attached as the "token" parameter by write calls and user-specific queries. It keeps its
     * initial value until saveToken runs, so those calls must come after it. Registration and
     * login never send it, so they can run first.
     */
    private static String sToken = "";
    /**
     * One client is shared by every request, so the settings in the static block apply to all
     * calls. Static initialisation runs that block before any request method can use the client.
     */
    private static AsyncHttpClient sClient = new AsyncHttpClient();

    static {
        // Connect timeout of 10000 ms, that is ten seconds, for every request.
        sClient.setConnectTimeout(10000);
        // Zero retries, so a failed request is not resent and the handler sees the first failure.
        sClient.setMaxRetriesAndTimeout(0, 10000);
    }

    /**
     * Each URL method joins SERVER_ADDRESS with a fixed relative path at call time. They are
     * methods rather than constants so that a reassigned base address is picked up.
     */
    private static String URL_UPLOAD_IMAGE() {
        return SERVER_ADDRESS + "client/common/uploadImg.json";
    }

    private static String URL_GET_SERVER_ADDRESS() {
        return SERVER_ADDRESS + "client/common/getApiUrl.json";
    }

    private static String URL_QUERY_HAS_NEW_CYCLE() {
        return SERVER_ADDRESS + "client/cycle/hasNew.json";
    }

    private static String URL_REGIST() {
        return SERVER_ADDRESS + "client/user/regist.json";
    }

    private static String URL_LOGIN() {
        return SERVER_ADDRESS + "client/user/login.json";
    }

    private static String URL_QUERY_SUPPLY_DEMAND() {
        return SERVER_ADDRESS + "client/supply_demand/querySupplyDemand.json";
    }

    private static String URL_QUERY_RECRUIT() {
        return SERVER_ADDRESS + "client/recruit/queryRecruit.json";
    }

    private static String URL_QUERY_CATEGORY() {
        return SERVER_ADDRESS + "client/supply_demand/getCategory.json";
    }

    private static String URL_QUERY_NEWS() {
        return SERVER_ADDRESS + "client/infomations/queryInfomations.json";
    }

    private static String URL_QUERY_MY_RESUME() {
        return SERVER_ADDRESS + "client/resume/getMyResumeDetail.json";
    }

    private static String URL_SAVE_MY_RESUME() {
        return SERVER_ADDRESS + "client/resume/saveResume.json";
    }

    private static String URL_QUERY_VERSION() {
        return SERVER_ADDRESS + "client/user/getLatestVersion.json";
    }

    private static String URL_SAVE_RECRUIT() {
        return SERVER_ADDRESS + "client/recruit/saveRecruit.json";
    }

    private static String URL_QUERY_JOB_TYPE() {
        return SERVER_ADDRESS + "client/resume/getJobTypes.json";
    }

    private static String URL_SAVE_SUPPLY_DEMAND() {
        return SERVER_ADDRESS + "client/supply_demand/saveSupplyDemand.json";
    }

    private static String URL_QUERY_NEWS_DETAIL() {
        return SERVER_ADDRESS + "client/infomations/visitInfos.json";
    }

    private static String URL_QUERY_RESUME() {
        return SERVER_ADDRESS + "client/resume/queryResume.json";
    }

    private static String URL_QUERY_RECRUIT_DETAIL() {
        return SERVER_ADDRESS + "client/recruit/getRecruitDetail.json";
    }

    private static String URL_QUERY_RESUME_DETAIL() {
        return SERVER_ADDRESS + "client/resume/getResumeDetail.json";
    }

    private static String URL_SAVE_USER_INFO() {
        return SERVER_ADDRESS + "client/user/saveUser.json";
    }

    private static String URL_QUERY_COMPANY_INFO() {
        return SERVER_ADDRESS + "client/user/getUserCompany.json";
    }

    private static String URL_SAVE_COMPANY_INFO() {
        return SERVER_ADDRESS + "client/user/saveClientCompany.json";
    }

    private static String URL_QUERY_WEATHER_INFO() {
        return SERVER_ADDRESS + "client/user/getWeatherInfo.json";
    }

    private static String URL_QUERY_SUPPLY_DEMAND_DETAIL() {
        return SERVER_ADDRESS + "client/supply_demand/getSupplyDemandDetail.json";
    }

    private static String URL_QUERY_MESSAGE() {
        return SERVER_ADDRESS + "client/user/queryMyMessage.json";
    }

    private static String URL_QUERY_SEARCH() {
        return SERVER_ADDRESS + "client/infomations/querySearchInfo.json";
    }

    private static String URL_QUERY_COMPANY() {
        return SERVER_ADDRESS + "client/company/query.json";
    }

    private static String URL_QUERY_COMPANY_DETAIL() {
        return SERVER_ADDRESS + "client/company/detail.json";
    }

    private static String URL_QUERY_COMPANY_PRODUCT() {
        return SERVER_ADDRESS + "client/company/queryProduct.json";
    }

    private static String URL_QUERY_MOULDS() {
        return SERVER_ADDRESS + "client/mould/query.json";
    }

    private static String URL_QUERY_MOULDS_DETAIL() {
        return SERVER_ADDRESS + "client/mould/detail.json";
    }

    private static String URL_PUBLISH_MOULDS() {
        return SERVER_ADDRESS + "client/mould/publish.json";
    }

    private static String URL_QUERY_CYCLE() {
        return SERVER_ADDRESS + "client/cycle/query.json";
    }

    private static String URL_QUERY_CYCLE_DETAIL() {
        return SERVER_ADDRESS + "client/cycle/detail.json";
    }

    private static String URL_PUBLISH_CYCLE() {
        return SERVER_ADDRESS + "client/cycle/publish.json";
    }

    private static String URL_QUERY_HIRE() {
        return SERVER_ADDRESS + "client/workshoplet/query.json";
    }

    private static String URL_PUBLISH_HIRE() {
        return SERVER_ADDRESS + "client/workshoplet/publish.json";
    }

    private static String URL_COMMENT_CYCLE() {
        return SERVER_ADDRESS + "client/cycle/comment.json";
    }

    private static String URL_QUERY_POSTS() {
        return SERVER_ADDRESS + "client/forum/query.json";
    }

    private static String URL_PUBLISH_POSTS() {
        return SERVER_ADDRESS + "client/forum/publish.json";
    }

    private static String URL_COMMENT_POSTS() {
        return SERVER_ADDRESS + "client/forum/comment.json";
    }

    private static String URL_QUERY_STREET_LIST() {
        return SERVER_ADDRESS + "client/common/getLocationInfo.json";
    }

    private static String URL_QUERY_FORUM_HOME() {
        return SERVER_ADDRESS + "client/forum/index.json";
    }

    private static String URL_QUERY_POSTS_DETAIL() {
        return SERVER_ADDRESS + "client/forum/detail.json";
    }

    private static String URL_QUERY_ERSHOU() {
        return SERVER_ADDRESS + "client/resale/query.json";
    }

    private static String URL_PUBLISH_ERSHOU() {
        return SERVER_ADDRESS + "client/resale/publish.json";
    }

    private static String URL_QUERY_WAIFA() {
        return SERVER_ADDRESS + "client/outsource/query.json";
    }

    private static String URL_QUERY_USER() {
        return SERVER_ADDRESS + "client/user/query.json";
    }

    private static String URL_ADD_USER() {
        return SERVER_ADDRESS + "client/user/addFriend.json";
    }

    private static String URL_QUERY_MY_FRIEND() {
        return SERVER_ADDRESS + "client/user/myFriends.json";
    }

    private static String URL_PUBLISH_WAIFA() {
        return SERVER_ADDRESS + "client/outsource/publish.json";
    }

    private static String URL_QUERY_BRAND() {
        return SERVER_ADDRESS + "client/resale/getGoodType.json";
    }

    private static String URL_QUERY_ABOUT_INFO() {
        return SERVER_ADDRESS + "client/user/aboutInfo.json";
    }

    /**
     * Both values are sent as query parameters with no checks. The reply reaches only the handler,
     * and nothing in this class changes SERVER_ADDRESS from it.
     */
    public static void getServerAddress(String version, int platform, ResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("version", version);
        params.put("platform", platform);
        get(URL_GET_SERVER_ADDRESS(), params, responseHandler);
    }

    /**
     * lastTime is sent as given, a long with no range check, so the caller decides what value the
     * server is compared against.
     */
    public static void queryHasNewCycle(long lastTime, ResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("lastTime", lastTime);
        get(URL_QUERY_HAS_NEW_CYCLE(), params, responseHandler);
    }

    /**
     * No parameters and no token. The request is the bare URL.
     */
    public static void queryAboutInfo(ResponseHandler responseHandler) {
        get(URL_QUERY_ABOUT_INFO(), responseHandler);
    }

    public static void queryBrand(ResponseHandler responseHandler) {
        get(URL_QUERY_BRAND(), responseHandler);
    }

    /**
     * The text fields and the token are always put. oid, productCount and createUser are added
     * only when above zero. Example: oid 0, productCount 2.5 and createUser 7 send
     * productCount=2.5 and createUser=7 with no oid key.
     */
    public static void publishWaifa(int oid, String product, String prodConstruct, double productCount, String requirement, String contactPhone, String contactName, int createUser, ResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("product", product);
        params.put("prodConstruct", prodConstruct);
        params.put("requirement", requirement);
        params.put("contactPhone", contactPhone);
        params.put("contactName", contactName);
        params.put("token", sToken);
        if (oid > 0) {
            params.put("oid", oid);
        }
        if (productCount > 0) {
            params.put("productCount", productCount);
        }
        if (createUser > 0) {
            params.put("createUser", createUser);
        }
        post(URL_PUBLISH_WAIFA(), params, responseHandler);
    }

    /**
     * Text fields and the token are always sent. Ids, area codes and prices are added only when
     * positive, and coordinates only when non-zero. Example: marketId 0, city 3, lon 0, lat 22.5
     * and salePrice 0 send city=3 and lat=22.5 but no marketId, lon or salePrice.
     */
    public static void publishErshou(int marketId, String title, String content, String imgUrl, int createUser, int city, int area, int street, double lon, double lat, double buyPrice, double salePrice, String contactPhone, String brand, String goodType, ResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("title", title);
        params.put("content", content);
        params.put("imgUrl", imgUrl);
        params.put("contactPhone", contactPhone);
        params.put("brand", brand);
        params.put("goodType", goodType);
        params.put("token", sToken);
        if (marketId > 0) {
            params.put("marketId", marketId);
        }
        if (createUser > 0) {
            params.put("createUser", createUser);
        }
        if (city > 0) {
            params.put("city", city);
        }
        if (area > 0) {
            params.put("area", area);
        }
        if (street > 0) {
            params.put("street", street);
        }
        // Coordinates are tested with != 0, not > 0, so negative longitudes and latitudes are
        // still sent. Only exactly 0 counts as absent.
        if (lon != 0) {
            params.put("lon", lon);
        }
        if (lat != 0) {
            params.put("lat", lat);
        }
        // A price of 0 or below is dropped, so the server never receives a zero price from this
        // method.
        if (buyPrice > 0) {
            params.put("buyPrice", buyPrice);
        }
        if (salePrice > 0) {
            params.put("salePrice", salePrice);
        }
        post(URL_PUBLISH_ERSHOU(), params, responseHandler);
    }

    /**
     * page passes through unchanged and rows is fixed at PAGE_SIZE. The token ties the list to the
     * saved session.
     */
    public static void queryMyFriend(int page, ResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("page", page);
        params.put("rows", PAGE_SIZE);
        params.put("token", sToken);
        get(URL_QUERY_MY_FRIEND(), params, responseHandler);
    }

    /**
     * friendId is sent without a range check, even when 0, along with the token, as a POST.
     */
    public static void addUser(int friendId, ResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("friendId", friendId);
        params.put("token", sToken);
        post(URL_ADD_USER(), params, responseHandler);
    }

    /**
     * All four text filters and the page are always put, and no token is sent. Each call returns
     * one page of PAGE_SIZE rows.
     */
    public static void queryUser(String keyword, String companyName, String mobile, String nick, int page, ResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("keyword", keyword);
        params.put("companyName", companyName);
        params.put("mobile", mobile);
        params.put("nick", nick);
        params.put("page", page);
        params.put("rows", PAGE_SIZE);
        get(URL_QUERY_USER(), params, responseHandler);
    }

    /**
     * Example: createUser 0, city 5, area 0, lon 0 and lat 30.5 send status, keyword, page, rows,
     * token, city=5 and lat=30.5. createUser, area and lon are omitted.
     */
    public static void queryWaifa(int createUser, String status, String keyword, int city, int area, double lon, double lat, int page, ResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("status", status);
        params.put("keyword", keyword);
        params.put("page", page);
        params.put("rows", PAGE_SIZE);
        params.put("token", sToken);
        if (createUser > 0) {
            params.put("createUser", createUser);
        }
        if (city > 0) {
            params.put("city", city);
        }
        if (area > 0) {
            params.put("area", area);
        }
        if (lon != 0) {
            params.put("lon", lon);
        }
        if (lat != 0) {
            params.put("lat", lat);
        }
        get(URL_QUERY_WAIFA(), params, responseHandler);
    }

    /**
     * priceMin and priceMax are each sent only when positive, so 0 leaves that side of the range
     * open. No check here makes min at most max. The token is always included.
     */
    public static void queryErshou(String keyword, String goodType, int city, int area, double lat, double lon, double priceMin, double priceMax, String brand, int createUser, int page, ResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("keyword", keyword);
        params.put("goodType", goodType);
        params.put("brand", brand);
        params.put("page", page);
        params.put("rows", PAGE_SIZE);
        params.put("token", sToken);
        if (city > 0) {
            params.put("city", city);
        }
        if (area > 0) {
            params.put("area", area);
        }
        if (lat != 0) {
            params.put("lat", lat);
        }
        if (lon != 0) {
            params.put("lon", lon);
        }
        if (priceMin > 0) {
            params.put("priceMin", priceMin);
        }
        if (priceMax > 0) {
            params.put("priceMax", priceMax);
        }
        if (createUser > 0) {
            params.put("createUser", createUser);
        }
        get(URL_QUERY_ERSHOU(), params, responseHandler);
    }

    /**
     * forumId is sent exactly as given, with no positivity test.
     */
    public static void queryPostsDetail(int forumId, ResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("forumId", forumId);
        get(URL_QUERY_POSTS_DETAIL(), params, responseHandler);
    }

    /**
     * No parameters, the same as the other bare GET helpers.
     */
    public static void queryForumHome(ResponseHandler responseHandler) {
        get(URL_QUERY_FORUM_HOME(), responseHandler);
    }

    /**
     * Unlike the list queries, lon and lat are always sent here, even when 0.
     */
    public static void queryStreetList(double lon, double lat, String cityName, ResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("lon", lon);
        params.put("lat", lat);
        params.put("cityName", cityName);
        get(URL_QUERY_STREET_LIST(), params, responseHandler);
    }

    /**
     * forumId, content and the token are always posted. createUser and targetUser are added only
     * when positive, so 0 omits them.
     */
    public static void commentPosts(int forumId, String content, int createUser, int targetUser, ResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("forumId", forumId);
        params.put("content", content);
        params.put("token", sToken);
        if (createUser > 0) {
            params.put("createUser", createUser);
        }
        if (targetUser > 0) {
            params.put("targetUser", targetUser);
        }
        post(URL_COMMENT_POSTS(), params, responseHandler);
    }

    /**
     * forumId and parentId are optional. At 0 neither key is present, and the other fields and the
     * token are always posted.
     */
    public static void publishPosts(int forumId, String title, String content, String imgUrl, String forumType, int parentId, ResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("title", title);
        params.put("content", content);
        params.put("imgUrl", imgUrl);
        params.put("forumType", forumType);
        params.put("token", sToken);
        if (forumId > 0) {
            params.put("forumId", forumId);
        }
        if (parentId > 0) {
            params.put("parentId", parentId);
        }
        post(URL_PUBLISH_POSTS(), params, responseHandler);
    }

    /**
     * goodFlag is a primitive boolean, so it is always sent, false included. parentId and
     * createUser appear only when positive. No token is sent.
     */
    public static void queryPosts(String keyword, String forumType, int parentId, String sort, boolean goodFlag, int createUser, int page, ResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("keyword", keyword);
        params.put("forumType", forumType);
        params.put("sort", sort);
        params.put("goodFlag", goodFlag);
        params.put("page", page);
        params.put("rows", PAGE_SIZE);
        if (parentId > 0) {
            params.put("parentId", parentId);
        }
        if (createUser > 0) {
            params.put("createUser", createUser);
        }
        get(URL_QUERY_POSTS(), params, responseHandler);
    }

    /**
     * This has the same parameter set as commentPosts but goes through the get helper, so the
     * values travel in the query string rather than a request body.
     */
    public static void commentCycle(int cycleId, String content, int createUser, int targetUser, ResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("cycleId", cycleId);
        params.put("content", content);
        params.put("token", sToken);
        if (createUser > 0) {
            params.put("createUser", createUser);
        }
        if (targetUser > 0) {
            params.put("targetUser", targetUser);
        }
        get(URL_COMMENT_CYCLE(), params, responseHandler);
    }

    /**
     * Text fields, price and the token are always sent. space, letId, city, area and streetId are
     * added only when positive, and lon and lat only when non-zero.
     */
    public static void publishHire(int letId, int space, int city, int area, int streetId, String title, double price, String detail, String letType, String workshopType, String houseType, String imgUrl, String address, String contactName, String contactPhone, double lon, double lat, ResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("title", title);
        // price is put unconditionally, unlike the ids below, so a price of 0 is still
        // transmitted.
        params.put("price", price);
        params.put("detail", detail);
        params.put("letType", letType);
        params.put("houseType", houseType);
        params.put("workshopType", workshopType);
        params.put("imgUrl", imgUrl);
        params.put("address", address);
        params.put("contactName", contactName);
        params.put("contactPhone", contactPhone);
        params.put("token", sToken);
        if (space > 0) {
            params.put("space", space);
        }
        if (letId > 0) {
            params.put("letId", letId);
        }
        if (city > 0) {
            params.put("city", city);
        }
        if (area > 0) {
            params.put("area", area);
        }
        if (streetId > 0) {
            params.put("streetId", streetId);
        }
        if (lon != 0) {
            params.put("lon", lon);
        }
        if (lat != 0) {
            params.put("lat", lat);
        }
        post(URL_PUBLISH_HIRE(), params, responseHandler);
    }

    /**
     * No token is sent. The filter rules match queryWaifa: positive ids and non-zero coordinates
     * only, with keyword, workshopType and letType always present.
     */
    public static void queryHire(int city, int area, String keyword, String workshopType, String letType, double lat, double lon, int createUser, int page, ResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("keyword", keyword);
        params.put("workshopType", workshopType);
        params.put("letType", letType);
        params.put("page", page);
        params.put("rows", PAGE_SIZE);
        if (city > 0) {
            params.put("city", city);
        }
        if (area > 0) {
            params.put("area", area);
        }
        if (lat != 0) {
            params.put("lat", lat);
        }
        if (lon != 0) {
            params.put("lon", lon);
        }
        if (createUser > 0) {
            params.put("createUser", createUser);
        }
        get(URL_QUERY_HIRE(), params, responseHandler);
    }

    /**
     * content, imgUrl and the token are always posted. cycleId is added only when positive.
     */
    public static void publishCycle(int cycleId, String content, String imgUrl, ResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("content", content);
        params.put("imgUrl", imgUrl);
        params.put("token", sToken);
        if (cycleId > 0) {
            params.put("cycleId", cycleId);
        }
        post(URL_PUBLISH_CYCLE(), params, responseHandler);
    }

    /**
     * cycleId is sent as given, with no check.
     */
    public static void queryCycleDetail(int cycleId, ResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("cycleId", cycleId);
        get(URL_QUERY_CYCLE_DETAIL(), params, responseHandler);
    }

    /**
     * This is the plainest paged query: just page plus the fixed rows count, with no token.
     */
    public static void queryCycle(int page, ResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("page", page);
        params.put("rows", PAGE_SIZE);
        get(URL_QUERY_CYCLE(), params, responseHandler);
    }

    /**
     * All text fields and the token are always posted. mouldId is included only when above zero.
     */
    public static void publishMoulds(int mouldId, String name, String features, String detail, String provideCycle, String mouldType, String imgUrl, ResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("name", name);
        params.put("features", features);
        params.put("detail", detail);
        params.put("provideCycle", provideCycle);
        params.put("mouldType", mouldType);
        params.put("imgUrl", imgUrl);
        params.put("token", sToken);
        if (mouldId > 0) {
            params.put("mouldId", mouldId);
        }
        post(URL_PUBLISH_MOULDS(), params, responseHandler);
    }

    /**
     * This goes through the post helper, so mouldId travels in the request body even though this
     * is a lookup.
     */
    public static void queryMouldsDetail(int mouldId, ResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("mouldId", mouldId);
        post(URL_QUERY_MOULDS_DETAIL(), params, responseHandler);
    }

    /**
     * mouldType, page and rows are always sent. Coordinates are added when non-zero, and city,
     * area and createUser when positive.
     */
    public static void queryMoulds(String mouldType, double lon, double lat, int city, int area, int createUser, int page, ResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("mouldType", mouldType);
        params.put("page", page);
        params.put("rows", PAGE_SIZE);
        if (lon != 0) {
            params.put("lon", lon);
        }
        if (lat != 0) {
            params.put("lat", lat);
        }
        if (city > 0) {
            params.put("city", city);
        }
        if (area > 0) {
            params.put("area", area);
        }
        if (createUser > 0) {
            params.put("createUser", createUser);
        }
        get(URL_QUERY_MOULDS(), params, responseHandler);
    }

    /**
     * rows comes from the caller rather than PAGE_SIZE, so the page length here can differ from
     * the other lists.
     */
    public static void queryCompanyProduct(int companyId, int page, int rows, ResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("companyId", companyId);
        params.put("page", page);
        params.put("rows", rows);
        get(URL_QUERY_COMPANY_PRODUCT(), params, responseHandler);
    }

    /**
     * companyId is sent as given.
     */
    public static void queryCompanyDetail(int companyId, ResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("companyId", companyId);
        get(URL_QUERY_COMPANY_DETAIL(), params, responseHandler);
    }

    /**
     * The key is spelled "keyWord" here and in querySearch, but "keyword" in the other searches.
     * Parameter keys must match the server exactly, so keep each spelling as it is.
     */
    public static void queryCompany(String keyWord, String companyType, double lon, double lat, int city, int area, int page, ResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("keyWord", keyWord);
        params.put("companyType", companyType);
        params.put("page", page);
        params.put("rows", PAGE_SIZE);
        if (lon != 0) {
            params.put("lon", lon);
        }
        if (lat != 0) {
            params.put("lat", lat);
        }
        if (city > 0) {
            params.put("city", city);
        }
        if (area > 0) {
            params.put("area", area);
        }
        get(URL_QUERY_COMPANY(), params, responseHandler);
    }

    /**
     * keyWord, page and the fixed rows count, with no token.
     */
    public static void querySearch(String keyWord, int page, ResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("keyWord", keyWord);
        params.put("page", page);
        params.put("rows", PAGE_SIZE);
        get(URL_QUERY_SEARCH(), params, responseHandler);
    }

    /**
     * The phone number goes under the key "mobile". No token is sent, so this works before
     * saveToken has been called.
     */
    public static void userRegist(String phone, String password, ResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("mobile", phone);
        params.put("password", password);
        post(URL_REGIST(), params, responseHandler);
    }

    /**
     * Posted without a token, like registration, so it can run before saveToken.
     */
    public static void userLogin(String phone, String password, ResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("mobile", phone);
        params.put("password", password);
        post(URL_LOGIN(), params, responseHandler);
    }

    /**
     * The type argument is sent under the key "sdType" and always included, even when 0, unlike
     * saveSupplyDemand, which drops non-positive values. createUser is added only when positive.
     */
    public static void querySupplyDemand(int type, String name, String categoryCode, int createUser, int page, ResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("sdType", type);
        params.put("name", name);
        params.put("categoryCode", categoryCode);
        params.put("page", page);
        params.put("rows", PAGE_SIZE);
        if (createUser > 0) {
            params.put("createUser", createUser);
        }
        get(URL_QUERY_SUPPLY_DEMAND(), params, responseHandler);
    }

    /**
     * queryRecruit, queryRecruitWithJobId, queryRecruitWithCompanyId and queryMyRecruit all post
     * to the same endpoint and differ only in which filters they include. Here the text filters
     * are always sent, the ids only when positive and the coordinates only when non-zero.
     */
    public static void queryRecruit(String name, int cityId, int areaId, int jobId, String workYear, String salaryDesc, double lat, double lon, int page, ResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("name", name);
        params.put("workYear", workYear);
        params.put("salaryDesc", salaryDesc);
        params.put("page", page);
        params.put("rows", PAGE_SIZE);
        if (cityId > 0) {
            params.put("cityId", cityId);
        }
        if (areaId > 0) {
            params.put("areaId", areaId);
        }
        if (jobId > 0) {
            params.put("jobId", jobId);
        }
        if (lat != 0) {
            params.put("lat", lat);
        }
        if (lon != 0) {
            params.put("lon", lon);
        }
        post(URL_QUERY_RECRUIT(), params, responseHandler);
    }

    /**
     * jobId is always sent here, even when 0, unlike queryRecruit, which skips non-positive ids.
     */
    public static void queryRecruitWithJobId(int jobId, int page, ResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("jobId", jobId);
        params.put("page", page);
        params.put("rows", PAGE_SIZE);
        post(URL_QUERY_RECRUIT(), params, responseHandler);
    }

    /**
     * Both companyId and rows come from the caller, and companyId is sent unconditionally.
     */
    public static void queryRecruitWithCompanyId(int companyId, int page, int rows, ResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("companyId", companyId);
        params.put("page", page);
        params.put("rows", rows);
        post(URL_QUERY_RECRUIT(), params, responseHandler);
    }

    /**
     * The text filters are always sent. cityId and jobId are added only when positive. This is a
     * GET, unlike the recruit queries, which post.
     */
    public static void queryResume(String name, int cityId, int jobId, String expectedSalary, String workYear, String degree, int page, ResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("name", name);
        params.put("expectedSalary", expectedSalary);
        params.put("workYear", workYear);
        params.put("degree", degree);
        params.put("page", page);
        params.put("rows", PAGE_SIZE);
        if (cityId > 0) {
            params.put("cityId", cityId);
        }
        if (jobId > 0) {
            params.put("jobId", jobId);
        }
        get(URL_QUERY_RESUME(), params, responseHandler);
    }

    /**
     * jobId is sent without the positivity test that queryResume applies.
     */
    public static void queryResumeWithJobId(int jobId, int page, ResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("jobId", jobId);
        params.put("page", page);
        params.put("rows", PAGE_SIZE);
        get(URL_QUERY_RESUME(), params, responseHandler);
    }

    /**
     * When createUser is 0 or below, only page and rows go out, so the request carries no filter
     * at all.
     */
    public static void queryMyRecruit(int createUser, int page, ResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("page", page);
        params.put("rows", PAGE_SIZE);
        if (createUser > 0) {
            params.put("createUser", createUser);
        }
        post(URL_QUERY_RECRUIT(), params, responseHandler);
    }

    /**
     * TextUtils.isEmpty is true for both null and "", so either one sends the request with no
     * parameters. Any other value is sent as "code".
     */
    public static void queryCategory(String code, ResponseHandler responseHandler) {
        if (TextUtils.isEmpty(code)) {
            get(URL_QUERY_CATEGORY(), responseHandler);
        } else {
            RequestParams params = new RequestParams();
            params.put("code", code);
            get(URL_QUERY_CATEGORY(), params, responseHandler);
        }
    }

    /**
     * showContent is always true, and no rows value is sent, so the page length is left to the
     * server. infoType is included only when positive.
     */
    public static void queryNews(String title, int infoType, int page, ResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("title", title);
        params.put("showContent", true);
        params.put("page", page);
        if (infoType > 0) {
            params.put("infoType", infoType);
        }
        get(URL_QUERY_NEWS(), params, responseHandler);
    }

    /**
     * Only the token is sent. Which resume comes back depends entirely on the saved session.
     */
    public static void queryMyResume(ResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("token", sToken);
        get(URL_QUERY_MY_RESUME(), params, responseHandler);
    }

    /**
     * The token and all text fields are always included. resumeId, birthYear and the location and
     * job ids are added only when positive, so a birthYear of 0 is omitted. It goes through the
     * get helper, so everything travels in the query string.
     */
    public static void saveMyResume(int resumeId, String name, String gender, int birthYear, String degree, String workYear, String mobile, String expectedSalary, int jobId, int provinceId, int cityId, int areaId, String evaluation, ResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("token", sToken);
        params.put("name", name);
        params.put("gender", gender);
        params.put("degree", degree);
        params.put("workYear", workYear);
        params.put("mobile", mobile);
        params.put("expectedSalary", expectedSalary);
        params.put("evaluation", evaluation);
        if (resumeId > 0) {
            params.put("resumeId", resumeId);
        }
        if (birthYear > 0) {
            params.put("birthYear", birthYear);
        }
        if (jobId > 0) {
            params.put("jobId", jobId);
        }
        if (provinceId > 0) {
            params.put("provinceId", provinceId);
        }
        if (cityId > 0) {
            params.put("cityId", cityId);
        }
        if (areaId > 0) {
            params.put("areaId", areaId);
        }
        get(URL_SAVE_MY_RESUME(), params, responseHandler);
    }

    /**
     * The text fields and the token are always posted. recruitId, the ids and recruitCount are
     * added only when above zero. Example: recruitId 0, cityId 12 and recruitCount 3 post
     * cityId=12 and recruitCount=3 without recruitId.
     */
    public static void saveRecruit(int recruitId, String name, int provinceId, int cityId, int areaId, String address, int jobId, String workYear, String contactName, String contactPhone, String jobDemand, String salaryDesc, String degree, int recruitCount, ResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("token", sToken);
        params.put("name", name);
        params.put("address", address);
        params.put("workYear", workYear);
        params.put("contactName", contactName);
        params.put("contactPhone", contactPhone);
        params.put("jobDemand", jobDemand);
        params.put("salaryDesc", salaryDesc);
        params.put("degree", degree);
        if (recruitId > 0) {
            params.put("recruitId", recruitId);
        }
        if (provinceId > 0) {
            params.put("provinceId", provinceId);
        }
        if (cityId > 0) {
            params.put("cityId", cityId);
        }
        if (areaId > 0) {
            params.put("areaId", areaId);
        }
        if (jobId > 0) {
            params.put("jobId", jobId);
        }
        if (recruitCount > 0) {
            params.put("recruitCount", recruitCount);
        }
        post(URL_SAVE_RECRUIT(), params, responseHandler);
    }

    /**
     * sdType, sdCount, expiryDay and category are dropped when 0 or below. Example: expiryDay 0
     * sends no expiry key, while expiryDay 30 sends expiryDay=30.
     */
    public static void saveSupplyDemand(int sdId, int sdType, String name, String spec, int sdCount, String packDesc, String priceDesc, String detailDesc, int createUser, int expiryDay, int category, ResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("token", sToken);
        params.put("name", name);
        params.put("spec", spec);
        params.put("packDesc", packDesc);
        params.put("priceDesc", priceDesc);
        params.put("detailDesc", detailDesc);
        if (sdId > 0) {
            params.put("sdId", sdId);
        }
        if (sdType > 0) {
            params.put("sdType", sdType);
        }
        if (sdCount > 0) {
            params.put("sdCount", sdCount);
        }
        if (createUser > 0) {
            params.put("createUser", createUser);
        }
        if (expiryDay > 0) {
            params.put("expiryDay", expiryDay);
        }
        if (category > 0) {
            params.put("category", category);
        }
        post(URL_SAVE_SUPPLY_DEMAND(), params, responseHandler);
    }

    /**
     * This is a bare GET with no parameters and no token.
     */
    public static void queryAppVersion(ResponseHandler responseHandler) {
        get(URL_QUERY_VERSION(), responseHandler);
    }

    /**
     * A jobTypeId of 0 or below sends the request with no parameters. A positive id is sent as
     * "jobTypeId".
     */
    public static void queryJobType(int jobTypeId, ResponseHandler responseHandler) {
        if (jobTypeId > 0) {
            RequestParams params = new RequestParams();
            params.put("jobTypeId", jobTypeId);
            get(URL_QUERY_JOB_TYPE(), params, responseHandler);
        } else {
            get(URL_QUERY_JOB_TYPE(), responseHandler);
        }
    }

    /**
     * infoId is sent as given.
     */
    public static void queryNewsDetail(int infoId, ResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("infoId", infoId);
        get(URL_QUERY_NEWS_DETAIL(), params, responseHandler);
    }

    /**
     * This goes through the post helper, so recruitId is in the request body.
     */
    public static void queryRecruitDetail(int recruitId, ResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("recruitId", recruitId);
        post(URL_QUERY_RECRUIT_DETAIL(), params, responseHandler);
    }

    /**
     * resumeId is sent unconditionally, even when 0.
     */
    public static void queryResumeDetail(int resumeId, ResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("resumeId", resumeId);
        get(URL_QUERY_RESUME_DETAIL(), params, responseHandler);
    }

    /**
     * The token and the four text fields are always posted. cityId is added only when positive.
     */
    public static void saveUserInfo(int cityId, String gender, String unick, String email, String photoUrl, ResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("token", sToken);
        params.put("gender", gender);
        params.put("unick", unick);
        params.put("email", email);
        params.put("photoUrl", photoUrl);
        if (cityId > 0) {
            params.put("cityId", cityId);
        }
        post(URL_SAVE_USER_INFO(), params, responseHandler);
    }

    /**
     * Only the token is sent, so the result depends on the saved session.
     */
    public static void queryCompanyInfo(ResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("token", sToken);
        get(URL_QUERY_COMPANY_INFO(), params, responseHandler);
    }

    /**
     * The token and the text fields are always posted. area, city and streetId are added when
     * positive, and lon and lat when non-zero.
     */
    public static void saveCompanyInfo(String name, String address, String contactName, String contactPhone, String companyDesc, String companyType, int area, int city, int streetId, double lon, double lat, String product, ResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("token", sToken);
        params.put("name", name);
        params.put("address", address);
        params.put("contactName", contactName);
        params.put("contactPhone", contactPhone);
        params.put("companyDesc", companyDesc);
        params.put("companyType", companyType);
        params.put("product", product);
        if (area > 0) {
            params.put("area", area);
        }
        if (city > 0) {
            params.put("city", city);
        }
        if (streetId > 0) {
            params.put("streetId", streetId);
        }
        if (lon != 0) {
            params.put("lon", lon);
        }
        if (lat != 0) {
            params.put("lat", lat);
        }
        post(URL_SAVE_COMPANY_INFO(), params, responseHandler);
    }

    /**
     * location is passed through as the only parameter, with no token.
     */
    public static void queryWeatherInfo(String location, ResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("location", location);
        get(URL_QUERY_WEATHER_INFO(), params, responseHandler);
    }

    /**
     * sdId is sent as given.
     */
    public static void querySupplyDemandDetail(int sdId, ResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("sdId", sdId);
        get(URL_QUERY_SUPPLY_DEMAND_DETAIL(), params, responseHandler);
    }

    /**
     * The token, title, page and rows are always included. toUserId is added only when positive.
     */
    public static void queryMessage(int toUserId, String title, int page, ResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("token", sToken);
        params.put("title", title);
        params.put("page", page);
        params.put("rows", PAGE_SIZE);
        if (toUserId > 0) {
            params.put("toUserId", toUserId);
        }
        get(URL_QUERY_MESSAGE(), params, responseHandler);
    }

    public static String getImageUrl(String path) {
        if (TextUtils.isEmpty(path)) {
            path = "";
        } else {
            // A path that is already absolute is left untouched. Only the other paths are
            // rewritten below.
            if (!path.startsWith("http") && !path.startsWith("https")) {
                // paths inside the app's local directory are local files, others are relative server paths
                if (path.contains(Common.APP_FOLDER_NAME)) {
                    path = "file://" + path;
                } else {
                    path = IMAGE_ADDRESS_PREFIX + path;
                }
            }
        }

        return path;
    }

    /**
     * RequestParams.put with a File declares FileNotFoundException, so an unreadable file fails
     * here before any request is sent, and the caller has to handle it.
     */
    public static void uploadImage(File file, ResponseHandler responseHandler) throws FileNotFoundException {
        RequestParams params = new RequestParams();
        params.put("file", file);
        post(URL_UPLOAD_IMAGE(), params, responseHandler);
    }

    /**
     * This overwrites the shared token. Only requests built after this call carry the new value,
     * and requests already sent keep the old one.
     */
    public static void saveToken(String token) {
        sToken = token;
    }

    /**
     * Returns whatever was last saved, or the initial value if saveToken has never run.
     */
    public static String getToken() {
        return sToken;
    }

    /**
     * Success means the "code" value read as a string equals "0". A missing key throws
     * JSONException and a null response throws NullPointerException. The catch swallows both, so
     * either case yields false rather than an exception.
     */
    public static boolean isResponseSuccess(JSONObject response) {
        boolean result = false;
        try {
            if ("0".equals(response.getString("code"))) {
                result = true;
            }
        } catch (Exception e) {
        }

        return result;
    }

    /**
     * This is the fallback when "message" is absent or the response is null. Both failures are
     * swallowed by the catch, so a string is always returned.
     */
    public static String getErrorMessage(JSONObject response) {
        String message = "未知错误";
        try {
            message = response.getString("message");
        } catch (Exception e) {
        }

        return message;
    }

    /**
     * All requests pass through these three helpers. The client is asynchronous, so each helper
     * returns at once and the handler is called later.
     */
    private static void get(String urlString, ResponseHandler responseHandler) {
        sClient.get(urlString, responseHandler);
    }

    /**
     * The library adds params to the URL as a query string for a GET.
     */
    private static void get(String urlString, RequestParams params, ResponseHandler responseHandler) {
        sClient.get(urlString, params, responseHandler);
    }

    /**
     * The library sends params in the request body for a POST, including any File added by
     * uploadImage.
     */
    private static void post(String urlString, RequestParams params, ResponseHandler responseHandler) {
        sClient.post(urlString, params, responseHandler);
    }
}
