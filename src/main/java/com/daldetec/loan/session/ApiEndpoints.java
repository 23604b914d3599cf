/*
 * Catalog of server endpoint URLs, each built by appending a fixed path to one shared base URL.
 * The base is read once, when the class loads, from the flashloan.server system property, falling
 * back to a built-in host, and /lending is appended to it. Instances come from getInstance, and
 * callers read the public URL fields directly, as LoanSdk does for its banner query.
 */
package com.daldetec.loan.session;

public class ApiEndpoints {

    /**
     * Package-visible and not final, so any class in this package can replace or clear it.
     */
    static ApiEndpoints instance;

    /**
     * Lazy creation without locking; concurrent first calls may build separate instances, which
     * hold the same URLs as long as baseUrl is unchanged between them.
     */
    public static ApiEndpoints getInstance() {
        if (instance == null) {
            instance = new ApiEndpoints();
        }
        return instance;
    }

    /**
     * Evaluated once at class load: with flashloan.server set to a host H the base is H/lending,
     * and without it the built-in host is used. It is public and non-final, so it can be
     * reassigned, but an instance already created keeps the URLs built from the old value.
     */
    public static String baseUrl = System.getProperty("flashloan.server", "https://openapi.lending.example") + "/lending";

    /**
     * Every field below is computed from baseUrl when the instance is constructed, so reassigning
     * baseUrl to H/v2 before the first getInstance call makes this field
     * H/v2/borrowapp/userservice/saveuserqq.
     */
    public String saveUserQqUrl = baseUrl + "/borrowapp/userservice/saveuserqq";

    /**
     * Path segments are concatenated verbatim, so their casing is sent exactly as written:
     * BorrowApp here, but borrowapp in saveUserQqUrl.
     */
    public String getUserDetailUrl = baseUrl + "/BorrowApp/UserService/GetUserDetail";

    public String getBindThirdPartyChannelsUrl = baseUrl + "/Lend/UserService/GetBindThirdPartyChannelsV2";

    public String isFirstUserForAppUrl = baseUrl + "/BorrowApp/ListingService/IsFirstUserForApp";

    public String idNumberAuthUrl = baseUrl + "/BorrowApp/UserService/IdNumberAuth";

    public String saveNewUserDataUrl = baseUrl + "/BorrowApp/UserService/SaveNewUserData";

    public String loanScheduleUrl = baseUrl + "/Lend/LoanService/LoanSchedule";

    public String newUserSetupUrl = baseUrl + "/BorrowApp/UserService/NewUserSetup";

    public String ratesUrl = baseUrl + "/BorrowApp/ListingService/Rates";

    public String getCurrentUserAmountUrl = baseUrl + "/MobileBorrow/AccountService/GetCurrentUserAmount";

    public String initAppAmountUrl = baseUrl + "/borrow/AssessAmountService/InitAppAmount";

    public String getUserWaitingRepaymentAmountUrl = baseUrl + "/MobileBorrow/RepaymentService/GetUserWaitingRepaymentAmount";

    public String getUserIsSurePublishUrl = baseUrl + "/MobileBorrow/AccountService/GetUserIsSurePublish";

    public String getUserDetailStatusUrl = baseUrl + "/MobileBorrow/UserService/GetUserDetailStatus";

    public String getCurrentMonthRepaymentUrl = baseUrl + "/MobileBorrow/RepaymentService/GetCurrentMonthRepayment";

    public String getRepaymentListingUrl = baseUrl + "/MobileBorrow/RepaymentService/GetRepaymentListing";

    public String queryUserBankAccountUrl = baseUrl + "/appfund/UserBankAccountService/QueryUserBankAccount";

    public String getUserDetailByUserIdUrl = baseUrl + "/MobileBorrow/UserService/GetUserDetailByUserId";

    public String saveUserDetailUrl = baseUrl + "/MobileBorrow/UserService/SaveUserDetail";

    public String getUserCityMarriageIdAuthUrl = baseUrl + "/MobileBorrow/UserService/GetUserCityMarriageIdAuth";

    public String saveIdNumberUrl = baseUrl + "/MobileBorrow/UserService/SaveIdNumber";

    public String subRepaymentV2Url = baseUrl + "/mobiloancomm/repaymentservice/subrepaymentv2";

    public String getAvailableBalanceUrl = baseUrl + "/MobileBorrow/UserService/GetAvailableBalance";

    public String completeChargeUrl = baseUrl + "/appfund/WithholdChargeTradeService/CompleteCharge";

    public String createChargeTradeUrl = baseUrl + "/appfund/WithholdChargeTradeService/CreateChargeTrade";

    public String calculateWithholdFeeMoneyUrl = baseUrl + "/appfund/WithDrawService/CalculteWithholdFeeMoney";

    public String getLoopInitAppAmountStatusUrl = baseUrl + "/MobileBorrow/AmountService/GetLoopInitAppAmountStatus";

    public String createListingV2Url = baseUrl + "/MobileBorrow/ListingService/CreateV2";

    public String saveUserIdNumberWriteTimeUrl = baseUrl + "/MobileBorrow/AuthService/SaveUserIdNumberWriteTime";

    public String saveUserCityUrl = baseUrl + "/MobileBorrow/AuthService/SaveUserCity";

    public String saveUserMarriageStatusUrl = baseUrl + "/MobileBorrow/AuthService/SaveUserMarriageStatus";

    public String queryRefreshTokenUrl = baseUrl + "/MobileBorrow/UnionLoginService/QueryRefreshToken";

    public String accountExistUrl = baseUrl + "/auth/registerservice/accountexist";

    public String registerUrl = baseUrl + "/auth/registerservice/register";

    public String getUploadTokenUrl = baseUrl + "/MobileBorrow/TokenService/GetUploadToken";

    public String savePhotoUrl = baseUrl + "/MobiLoanComm/UserDataService/SavePhoto";

    /**
     * The extra space in this expression is outside the quotes, so the path follows baseUrl
     * directly.
     */
    public String queryApplicationInfoByAppIdUrl = baseUrl +  "/open/PublicOpenApiService/QueryApplicationInfoByAppID";

    public String sdkFaceAuthUrl = baseUrl +  "/mobiloancomm/authenticationservice/sdkfaceauth";

    public String sendSmsAuthCodeUrl = baseUrl + "/auth/authservice/sendsmsauthcode";

    public String sendSmsRegisterCodeUrl = baseUrl + "/auth/registerservice/sendsmsregistercode";

    public String smsAuthCodeLoginUrl = baseUrl + "/open/oauthservice/smsauthcodelogin";

    public String smsCodeRegisterUrl = baseUrl + "/open/registerservice/smscoderegister";


    public String queryMerchantBanksUrl = baseUrl + "/appfund/MerchantRouteService/QueryMerchantBanks";

    public String createSignUrl = baseUrl + "/appfund/BindCardTradeService/CreateSign";

    public String signUrl = baseUrl + "/appfund/BindCardTradeService/Sign";


    public String getRepaymentCouponUrl = baseUrl + "/MobileBorrow/RepaymentService/GetRepaymentCoupon";
    public String hasCouponUrl = baseUrl + "/MobileBorrow/CouponService/HasCoupon";


    public String querySdkMoreFuncUrl = baseUrl + "/backend/SdkMoreFuncService/querySdkMoreFunc";

    /**
     * Posted to by LoanSdk.queryRegisterBanners with FunctionId set to 1; the response data is
     * parsed as a map of keys to lists of image URLs.
     */
    public String isCooperateRelationShipImgsUrl = baseUrl + "/borrow/SdkCooperateFunctionService/isCooperateRelationShipImgs";

    public String appServerKeyAuthUrl = baseUrl + "/backend/AppServerKeyAuthService/AppServerKeyAuth";

    public String getUserLastListingUrl = baseUrl + "/MobileBorrow/ListingService/GetUserLastListing";

    public String querySdkOfflineAmountUrl = baseUrl + "/borrow/BorrowAmountService/QuerySdkOfflineAmount";

    public String borrowRecordUrl = baseUrl + "/MobileBorrow/ListingService/BorrowRecord";
    public String queryRegisterUserCountUrl = baseUrl + "/backend/UserRegisterService/QueryRegisterUserCount";

    public String saveRemergentContactUrl = baseUrl + "/Lend/UserService/SaveRemergentContact";

    public String createGeneralSignUrl = baseUrl + "/Account/AppOpenAccountService/CreateGeneralSign";

    public String authenticationInfoUrl = baseUrl + "/Account/UserBankAccountService/AuthenticationInfo";


    /**
     * These four entries share the CityLoanAppCustAuthService path under /backend.
     */
    public String isNeedRepaymentUrl = baseUrl + "/backend/CityLoanAppCustAuthService/IsNeedRepayment";
    public String queryLoanUseUrl = baseUrl + "/backend/CityLoanAppCustAuthService/QueryLoanUse";
    public String queryRepaymentListUrl = baseUrl + "/backend/CityLoanAppCustAuthService/QueryRepaymentList";
    public String saveUserRepaymentUrl = baseUrl + "/backend/CityLoanAppCustAuthService/SaveUserRepayment";

}
