/*
 * Holds the values of one campaign entry in a list. Callers fill it through setters and read it
 * back through getters; RowListView reads the badge type, tag, completion flag and remaining days
 * when it builds a row. Most setters store their argument as given. setBridgeConstructor instead
 * parses a JSON text and keeps only one element of its "Data" array. It picks that element by the
 * device locale, falls back to an English element, and then falls back to the first element.
 * remainDay starts at -1, and RowListView only builds a remaining-days view when the value is zero
 * or more.
 */
package com.igaworks.adpopcorn.cores.listview;

import android.util.Log;

import com.igaworks.adpopcorn.cores.jsonparser.RewardItemInfo;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApListJsonArrayModel {

    private int DisplayType;    //	광고 노출 타입
    private String campaignKey; //  캠페인 key
    private String campaignName;    //  광고명
    private String popiconImageUrl; //  쪽지 아이콘 URL
    private String popupMessage;    //  쪽지 설명
    private String imageUrl;    //  광고 이미지 URL
    private String linkedUrl;
    private String tag;         //  광고 구분
    private String campaignType;    //  광고 유형
    private String authKey;
    private String packageName;
    private String bridgeConstructor;
    private String campaignInfo;    //  참여조건
    private String campaignRewardInfo;  //  캠페인 리워드 정보
    private ArrayList<RewardItemInfo> rewardItem;
    private boolean isComplete; //  완주 여부
    private int badgeType;      //  캠페인 표시 구분
    private String bannerImageURL;
    private int badgeTypeNew;
    private int completeCount;
    private boolean isSnsType;
    private String eventPageDescription;
    private String earnRewardString; //적립될 리워드
    private String redirectURL;
    /**
     * -1 means no remaining-day count; RowListView checks remainDay >= 0 before adding its
     * remaining-days text view.
     */
    private int remainDay = -1;

    public int getDisplayType() {
        return DisplayType;
    }
    public String getCampaignKey() {
        return campaignKey;
    }
    public String getCampaignName() {
        return campaignName;
    }
    public String getPopiconImageUrl() {
        return popiconImageUrl;
    }
    public String getPopupMessage() {
        return popupMessage;
    }
    public String getImageUrl() {
        return imageUrl;
    }
    public String getLinkedUrl() {
        return linkedUrl;
    }
    public String getTag() {
        return tag;
    }
    public String getCampaignType() {
        return campaignType;
    }
    public String getAuthKey() {
        return authKey;
    }
    public String getPackageName() {
        return packageName;
    }

    public void  setRemainDay(int remainDay)
    {
        this.remainDay = remainDay;
    }

    public int getRemainDay()
    {
        return this.remainDay;
    }

    public ArrayList<RewardItemInfo> getRewardItem() {return rewardItem;}
    /**
     * Stores the caller's list object itself, so later changes the caller makes to that list show
     * up through getRewardItem.
     */
    public void setRewardItem(ArrayList<RewardItemInfo> rewardItem) {this.rewardItem = rewardItem;}

    public String getBridgeConstructor() {
        return bridgeConstructor;
    }
    public String getCampaignInfo() {
        return campaignInfo;
    }

    public String getCampaignRewardInfo(){return campaignRewardInfo;}
    public boolean getIsComplete() { return  isComplete;}
    public int getBadgeType() { return  badgeType;}
    public String getBannerImageURL(){return  bannerImageURL;}
    public int getBadgeTypeNew(){return badgeTypeNew;}
    public int getCompleteCount(){return  completeCount;}

    public boolean getIsSNSType(){return isSnsType;}
    public String getEventPageDescription(){return  eventPageDescription;}
    public String getEarnRewardString(){return  earnRewardString;}

    public String getRedirectURL(){return  redirectURL;}

    public void setDisplayType(int displayType) {
        DisplayType = displayType;
    }
    public void setCampaignKey(String campaignKey) {
        this.campaignKey = campaignKey;
    }
    public void setCampaignName(String campaignName) {
        this.campaignName = campaignName;
    }
    public void setPopiconImageUrl(String popiconImageUrl) {
        this.popiconImageUrl = popiconImageUrl;
    }
    /**
     * Writes the popupMessage field that getPopupMessage returns, even though the setter is named
     * for a description.
     */
    public void setPopupDescription(String popupMessage) {
        this.popupMessage = popupMessage;
    }
    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
    public void setLinkedUrl(String linkedUrl) {
        this.linkedUrl = linkedUrl;
    }
    public void setTag(String tag) {
        this.tag = tag;
    }
    public void setCampaignType(String campaignType) {
        this.campaignType = campaignType;
    }
    public void setAuthKey(String authKey) {
        this.authKey = authKey;
    }
    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }


    /**
     * Keeps one JSON object chosen from the "Data" array of the given text, as a string. If
     * nothing is chosen, the field keeps whatever value it had before, which starts as null.
     */
    public void setBridgeConstructor(String bridgeConstructor) {
        // 접속한 디바이스의 언어설정을 가져옴 (언어코드 ko,en,ja,zh-CN,zh-TW)
        String activatedLanguageCode;
        // Starts empty so the length test after the loop fails unless an English element was
        // found.
        String subBridgeConstructor = "";
        Log.d("ApListJsonArrayModel","bridgeConstructor : " + bridgeConstructor);
        // Both a Java null and the literal text "null" skip all work and leave the field
        // unchanged.
        if(bridgeConstructor != null && !bridgeConstructor.equals("null")){
            Locale defaultLocale = Locale.getDefault();
            activatedLanguageCode = defaultLocale.getLanguage();
            Log.d("ApListJsonArrayModel","defaultLocale : " + activatedLanguageCode);
            // Only ko, en, ja and zh are normalised. Any other language keeps its raw code, e.g.
            // "fr", and then matches only an element whose Language is exactly "fr".
            if(activatedLanguageCode.contains("ko")){
                activatedLanguageCode = "ko";
            }else if(activatedLanguageCode.contains("en")){
                activatedLanguageCode = "en";
            }else if(activatedLanguageCode.contains("ja")){
                activatedLanguageCode = "ja";
            }else if(activatedLanguageCode.contains("zh")){
                // zh 일경우 Locale의 국가정보로 zh-CN, zh-TW를 구분 ( CN 는 중국, TW 는 대만 )
                String localeCountry = defaultLocale.getCountry().toLowerCase();
                Log.d("ApListJsonArrayModel","Locale country : " + localeCountry);

                // A zh locale with any country other than cn or tw keeps the code "zh", so it
                // matches only an element labelled "zh".
                if(localeCountry.equals("cn")){
                    activatedLanguageCode = "zh-CN";
                }else if(localeCountry.equals("tw")){
                    activatedLanguageCode = "zh-TW";
                }
            }
            try {
                // Text that is not a JSON object throws JSONException, which is caught below and
                // leaves the field unchanged.
                JSONObject jsonObject = new JSONObject(bridgeConstructor);
                if(jsonObject.has("Data")){
                    JSONArray jsonArray = jsonObject.getJSONArray("Data");
                    if(jsonArray.length() > 0){
                        // Scans in array order, and the first element whose Language equals the
                        // device code wins at once.
                        for (int i=0; i<jsonArray.length(); i++){
                            JSONObject json = jsonArray.getJSONObject(i);
                            if(json.has("Language")){
                                String languageCode = json.getString("Language");
                                if(languageCode.equals(activatedLanguageCode)){
                                    Log.d("ApListJsonArrayModel","EXIST!!");
                                    this.bridgeConstructor = json.toString();
                                    return;
                                }else{
                                    // When several elements say "en", each one overwrites the
                                    // last, so the fallback is the last English element before the
                                    // loop ends.
                                    if(languageCode.equals("en")){
                                        // 이번 for문이 끝날때까지 except 언어가 나타나지 않으면 영문으로 대체토록 subBridgeConstructor로 변수를 저장하여 둔다.
                                        subBridgeConstructor = json.toString();
                                    }
                                }
                            }else{
                                // Elements without a Language key can be neither matched nor used
                                // as the English fallback. Index 0 can still be chosen below even
                                // if it lacks the key.
                                continue;
                            }
                        }
                        // 이번 for문이 끝날때까지 except 언어가 나타나지 않으면 영문으로 대체토록 한다
                        if(subBridgeConstructor.length() > 1){
                            Log.d("ApListJsonArrayModel","en_bridgeConstructor use!");
                            this.bridgeConstructor = subBridgeConstructor;
                            return;
                        }else{
                            Log.d("ApListJsonArrayModel","firstObject array use!");
                            // Example: for locale fr_FR and Data [{ko},{ja}], there is neither a
                            // match nor an English element, so the ko element at index 0 is kept.
                            this.bridgeConstructor = jsonArray.getJSONObject(0).toString();
                            return;
                        }
                    }else{
                        //Bridge 문구가 있느데 array length가 0 즉 데이터가 없음 로직진행 안함
                    }
                }else{
                    // Data 안에 있는 구조가 아닌 경우
                    Log.d("ApListJsonArrayModel","Data is not exist");
                    // Valid JSON without a "Data" key is stored whole, unfiltered.
                    this.bridgeConstructor = bridgeConstructor;
                }
            } catch (JSONException e) {
                // Parse errors are only printed, and the field keeps its earlier value.
                e.printStackTrace();
            }
        }


    }
    public void setCampaignInfo(String campaignInfo) {
        this.campaignInfo = campaignInfo;
    }
    public void setCampaignRewardInfo(String campaignRewardInfo){ this.campaignRewardInfo = campaignRewardInfo;}
    public void setIsComplete(boolean isComplete) {this.isComplete = isComplete;}
    public void setBadgeType(int badgeType) { this.badgeType = badgeType;}
    public void setBannerImageURL(String bannerImageURL){this.bannerImageURL = bannerImageURL;}
    public void setBadgeTypeNew(int badgeTypeNew){this.badgeTypeNew = badgeTypeNew;}
    public void setCompleteCount(int completeCount){this.completeCount = completeCount;}

    public void setIsSnsType(boolean isSnsType){this.isSnsType = isSnsType;}
    public void setEventPageDescription(String eventPageDescription){this.eventPageDescription = eventPageDescription;}
    public void setEarnRewardString(String eventEarnRewardString){this.earnRewardString = eventEarnRewardString;}

    public void setRedirectURL(String redirectURL){this.redirectURL = redirectURL;}


}
