/*
 * Central list of event-name strings handed to the analytics calls in AnalyticsTracker. Each value
 * is sent exactly as written, so its mixed capitalisation is what Firebase and Facebook record.
 * The fields are public, static and not final, so any code can reassign one, and every later call
 * that reads it then sends the new name.
 */
package app.analytics.events;

/**
 * Holds only static fields. The tracker's wrapper methods read startTutorial, changeAsset,
 * clickDepositAll, withdrawSuccess, openOneclick and finishTutorial; the remaining names are plain
 * strings for callers to pass to trackEvent.
 */
public class AnalyticsEvents {

    public static String practiceTradeClick = "practice_trade_click";
    public static String finishTutorial = "Finish_tutorial";
    public static String bindOtpSuccess = "Bind_otp_success";
    public static String accRealClick = "acc_real_click";
    public static String homeGuideOpen = "home_guide_open";
    public static String withdrawSuccess = "Withdraw_success";
    public static String depositFailed = "deposit_failed";
    public static String depositRetry = "deposit_retry";
    public static String depositUserStart = "Deposit_User_Start";
    public static String regsFbClick = "regs_fb_click";
    public static String depositUserSuccess = "Deposit_User_Success";
    public static String viewInDeposit = "View_in_deposit";
    public static String viewInWithdraw = "View_in_widthdraw";
    public static String changeAsset = "Change_asset";
    public static String openOneclick = "Open_oneclick";
    public static String regsGoogleClick = "regs_google_click";
    public static String practiceDepositClick = "practice_deposit_click";
    public static String btnClickHelp = "Btn_ClickHelp";
    public static String clickDepositAll = "Click_deposit_all";
    public static String homeGuideVideo = "home_guide_video";
    public static String startTutorial = "Start_tutorial";
    public static String accPracticeClick = "acc_practice_click";
    public static String homeGuideTutorial = "home_guide_tutorial";
    public static String regsPageOpen = "regs_page_open";
    public static String finishRegs = "Finish_regs";
    public static String realTradeClick = "Real_trade_click";
    public static String givePermission = "give_permission";
    public static String viewInKycInfo = "View_in_kyc_info";
    public static String practiceFirstClick = "practice_first_click";
    public static String viewInWindthdrawInfo = "View_in_windthdraw_info";


}
