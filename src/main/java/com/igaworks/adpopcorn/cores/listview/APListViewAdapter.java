/*
 * Feeds campaign rows into an Android list view. Each getView call copies one ApListJsonArrayModel
 * into the adapter's fields, then builds a row with RowListView.MakeRowListView or reuses a tagged
 * one, and then styles it. Rows split on badge type. Codes 8 and 111 get coupon backgrounds, a
 * friend count, an optional D-day label and an end overlay. Every other code gets a badge icon
 * plus an arrow or a completion icon. Bundled PNGs are decoded from the class path into a static
 * cache shared by all instances, and the thumbnail is requested last through
 * APListImageDownloader.
 */
package com.igaworks.adpopcorn.cores.listview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.PaintDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.igaworks.adpopcorn.activity.ApDisplaySetter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class APListViewAdapter extends BaseAdapter{

	 private String TAG =  APListViewAdapter.class.getSimpleName();
    // data
	private APListJsonParser jsonParser;
    /**
     * Row models, read by list position in getView; setList replaces the whole list.
     */
    private List<ApListJsonArrayModel> data;
    // param - context
    private Context context; // context
    /**
     * Copies of the current row's model values, overwritten at the top of every getView call, so
     * between calls they hold the last row rendered, not per-row state.
     */
    private String imageUrl;
    private String campaignName;
    private String campaignInfo;
    private String campaignRewardInfo;
    private String campaignType;
    private int badgeType;
    private boolean IsSNSType;
    private String tag;
    private String linkedUrl;
    private boolean isComplete;
    private String popupMessage;
    private int remainDay;
    private int completeCount;
    private String earnRewardString;

    // param - etc
    private int width;
    /**
     * Both row dimensions are handed to RowListView.MakeRowListView for new rows; width alone also
     * sizes the info column on reuse and caps the reward texts.
     */
    private int height;

    // arraylist
    public List<Bitmap> bitmaps = new ArrayList<Bitmap>();

    // hash map
    private static HashMap<Integer, Bitmap> mImageCache = new HashMap<Integer, Bitmap>();

    // constructure
    public APListViewAdapter(Context context, int width, int height, List<ApListJsonArrayModel> data, APListJsonParser jsonParser)
    {
        // Only stores references; no view or bitmap work happens until getView.
        this.context = context;
        this.data = data;
        this.jsonParser = jsonParser;
        this.width = width;
        this.height = height;
    }
    @Override
    public int getCount() {
    	
        // A null list counts as empty, so the view gets zero rows instead of failing on
        // data.size().
        return ( data == null ) ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        // Rows are read straight from data inside getView, so no item object is handed out here.
        return null;
    }

    /** Class 내부 함수 **/
    private Bitmap getImageByCode(int imageCode) {
        // 1. 변수 초기화
        Bitmap mBitmap = null;
        // Maps an image code to a bundled PNG path, decodes it through the context's class loader
        // and keeps the Bitmap in the static cache, so later calls from any adapter instance reuse
        // it. Codes 8 and 111 return null before any lookup and are not cached. Because the cache
        // is checked with containsKey, a null decode result is stored as well and returned on
        // later calls without another attempt. Codes 6 and 7 both load the download badge, but
        // each is cached under its own key.
        String imageName = "";

        // 2. 캐쉬 이미지가 있는지 찾기
        if(mImageCache.containsKey(imageCode))
            return mImageCache.get(imageCode);

        // 3. 캐쉬된 이미지가 없다면 도메인에 저장되어 있는 이미지 이름을 리턴하여 줌
        switch(imageCode) {

            // 획득할 수 있는 리워드가 있는 경우 이미지
            case 0: imageName = "com/igaworks/adpopcorn/res/adpopcorn_arrow_p.png"; break;

            // 3-1. CPC(조회, 방문)
            case 1: { // cpc
                imageName = "com/igaworks/adpopcorn/res/adpopcorn_badge_cpc.png";
                break;
            }

            // 3-2. CPA(가입, 회원, 인증)
            case 2: { // cpa
                imageName = "com/igaworks/adpopcorn/res/adpopcorn_badge_cpa.png";
                break;
            }

            // 3-3. CPV(비디오 시청)
            case 3: { // cpv
                imageName = "com/igaworks/adpopcorn/res/adpopcorn_badge_cpv.png";
                break;
            }

            // 3-4. SNS-Facebook(페이스북 공감표시)
            case 4: { // facebook
                imageName = "com/igaworks/adpopcorn/res/adpopcorn_badge_facebook.png";
                break;
            }

            // 3-5. SNS-Twitter(트위터 Follow)
            case 5: { // twitter
                imageName = "com/igaworks/adpopcorn/res/adpopcorn_badge_twitter.png";
                break;
            }

            // 3-6. CPI(설치)
            case 6:
            case 7: { // download
                imageName = "com/igaworks/adpopcorn/res/adpopcorn_badge_download.png";
                break;
            }

            // SOCIAL 캠페인
            case 8: { return null; }
            case 96: { // social type
                imageName = "com/igaworks/adpopcorn/res/social/adpopcorn_coupon_list_bg.png";
                break;
            }
            case 97: {
                imageName = "com/igaworks/adpopcorn/res/social/adpopcorn_coupon_badge.png";
                break;
            }
            case 94: {
                imageName = "com/igaworks/adpopcorn/res/social/adpopcorn_friend_icon.png";
                break;
            }
            case 95: {
                imageName = "com/igaworks/adpopcorn/res/social/adpopcorn_d_day_bg.png";
                break;
            }

            // Codes from 100 upward reuse the same badge files as the low codes; for example, 100
            // and 102 both give the CPA badge and 101 and 103 the CPC badge.
            case 100: { // cpa
                imageName = "com/igaworks/adpopcorn/res/adpopcorn_badge_cpa.png";
                break;
            }
            case 101: { // cpc
                imageName = "com/igaworks/adpopcorn/res/adpopcorn_badge_cpc.png";
                break;
            }
            case 102: { // cpa
                imageName = "com/igaworks/adpopcorn/res/adpopcorn_badge_cpa.png";
                break;
            }
            case 103: { // cpc
                imageName = "com/igaworks/adpopcorn/res/adpopcorn_badge_cpc.png";
                break;
            }
            case 104: { // cpv
                imageName = "com/igaworks/adpopcorn/res/adpopcorn_badge_cpv.png";
                break;
            }
            case 105: {
                imageName = "com/igaworks/adpopcorn/res/adpopcorn_badge_download.png";
                break;
            }
            case 106: { // like
                imageName = "com/igaworks/adpopcorn/res/adpopcorn_badge_facebook.png";
                break;
            }
            case 107: {
                imageName = "com/igaworks/adpopcorn/res/adpopcorn_badge_download.png";
                break;
            }
            // Coupon codes have no badge of their own; coupon rows take their images from codes
            // 96, 97, 94 and 95 instead.
            case 111: { return null; }
            case 108: {
                imageName = "com/igaworks/adpopcorn/res/adpopcorn_badge_download.png";
                break;
            }
            case 110: {
                imageName = "com/igaworks/adpopcorn/res/adpopcorn_badge_download.png";
                break;
            }

            // 참여완료 아이콘
            case 99: {
                imageName = "com/igaworks/adpopcorn/res/adpopcorn_event_complete_btn.png";
                break;
            }
            // 로딩 이미지
            case 98: { imageName = "com/igaworks/adpopcorn/res/adpopcorn_loading.png"; break; }
            default: {break;}
        }// end switch

        // 4. 도메인 호출 후 이미지 불러온 후 캐쉬
        mBitmap = BitmapFactory.decodeStream(context.getClassLoader().getResourceAsStream(imageName));
        mImageCache.put(imageCode, mBitmap);

        return mBitmap;

    }// end function

    /**
     * Applies one fixed style to a TextView. A width of 0 skips setMaxWidth, so the view keeps
     * whatever maximum it already had. A null typeface combined with a style makes TextView use
     * the default face in that style.
     */
    private void makeTextView(TextView textObject, String string, int size, int width, int color, Typeface typeface,
                              int resourceStyle, boolean singleLine, TextUtils.TruncateAt ellipsize)
    {
        // 1. 할당 된 text
        textObject.setText(string);

        // 2. Text size 설정
        textObject.setTextSize(size);

        if (width != 0) {
            // 3. Text view의 가로 길이 설정(최대 가로 길이 - 생략 문자열 붙여준다.)
            textObject.setMaxWidth(width);
        }

        // 4. Text color 설정
        textObject.setTextColor(color);

        // 5. Typeface 적용
        textObject.setTypeface(typeface, resourceStyle);

        // 6. Singleline 여부 결정
        textObject.setSingleLine(singleLine);

        // 7. ... 을 삽입하기 위한 함수
        textObject.setEllipsize(ellipsize);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so the list has no distinct per-row ids.
        return 0;
    }

  
    /**
     * Order matters here. The row's values are copied into fields first, because both the reuse
     * branch and the styling below read badgeType and isComplete from them. Then the row view is
     * created or reused, shared styling is applied, coupon or normal styling follows, and the
     * thumbnail request comes last.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Get data
        ApListJsonArrayModel item = data.get(position);
        this.imageUrl = item.getImageUrl();
        this.campaignName = item.getCampaignName();
        this.campaignInfo = item.getCampaignInfo();
        this.campaignRewardInfo = item.getCampaignRewardInfo();
        this.campaignType = item.getCampaignType();
        this.badgeType = item.getBadgeType();
        this.IsSNSType = item.getIsSNSType();
        this.tag = item.getTag();
        this.linkedUrl = item.getLinkedUrl();
        this.isComplete = item.getIsComplete();
        this.popupMessage = item.getPopupMessage();
        this.remainDay = item.getRemainDay();
        this.completeCount = item.getCompleteCount();
        this.earnRewardString = item.getEarnRewardString();

        // 2. 재활용할 뷰 설정
        APListViewHolder holder = null;

        // 3. 재활용할 뷰가 없다면 새로 생성됨
        if ( convertView == null )
        {
            // 2-2. Holder 객체 생성 및 tag 설정
            holder = new APListViewHolder();
            
            // New rows come fully built from RowListView.MakeRowListView; the holder then finds
            // each child view by a fixed numeric id (1 to 22, 99, 100) and caches it, so reuse
            // needs no more lookups.
            convertView = RowListView.MakeRowListView(context, width, height, item, jsonParser);
            
            // 2-3. layout 객체 설정
            holder.listRowLinearLayout = (LinearLayout) convertView.findViewById(1);
            // snsViewer
            holder.socialLayout = (RelativeLayout) convertView.findViewById(2);
            holder.couponBadgeImageView = (ImageView) convertView.findViewById(3);
            holder.ivLinearLayout = (LinearLayout) convertView.findViewById(4);

            // 2-4. Image View 설정
            holder.thumbImageView = (ImageView) convertView.findViewById(5);
            holder.badgeIv = (ImageView)convertView.findViewById(6);

            // 2-5. TextView 설정
            holder.campaignNameText = (TextView)convertView.findViewById(7);
            holder.campaignInfoText = (TextView)convertView.findViewById(8);
            holder.campaignRewardInfo1 = (TextView) convertView.findViewById(9);
            holder.campaignRewardText = (TextView)convertView.findViewById(11);
            // SNS TextView
            holder.friendText = (TextView)convertView.findViewById(12);
            holder.d_dayText = (TextView)convertView.findViewById(13);
            holder.completeLayout = (LinearLayout)convertView.findViewById(14);
            holder.completeTv1 = (TextView)convertView.findViewById(15);
            holder.completeTv2 = (TextView)convertView.findViewById(16);

            // 2-6. ImageView 설정
            holder.arrowIv = (ImageView) convertView.findViewById(17);

            // SNS layout
            holder.socialFriendLayout = (LinearLayout) convertView.findViewById(21);
            holder.socialD_dayLayout = (LinearLayout) convertView.findViewById(22);

            // 2-7. Linear layout 설정
            holder.typeLinearLayout = (LinearLayout)convertView.findViewById(100);
            holder.infoLayout = (LinearLayout)convertView.findViewById(99);

            // 2-8. cached view 설정
            holder.cached_view = convertView;
            // position and badgeType are recorded only when the row is created; a reused row keeps
            // the values from its first use.
            holder.position = position;
            holder.badgeType = badgeType;

            // 2-9. 최종적으로 설정 된 tag 설정
            convertView.setTag(holder);

        } else // convertView == null end
        {
            // 3-1. tag로 저장되어진 view를 재활용(recycling)
            holder = (APListViewHolder) convertView.getTag();
            // 3-2. thumb image 를 임시로 적용
            holder.thumbImageView.setImageBitmap(APListImageDownloaderTask.getRoundedCornerBitmap(BitmapFactory.decodeStream(context.getClassLoader().getResourceAsStream("com/igaworks/adpopcorn/res/adpopcorn_loading.png"))));

            // 3-3. arrow 이미지 레이아웃 사이즈 변경
            if ((badgeType != 8) && (badgeType != 111)) {
                // Sizing runs only for reused non-coupon rows. A completed row gets a
                // 120-unit-wide type column with an arrow 0.6135 times as tall. Other rows get 45
                // by 40. Each value is multiplied by ApDisplaySetter.getInverseOfScale. With a
                // factor of 1.0, a completed row's arrow is 120 by 73, since 120 × 0.6135 = 73.62
                // truncates to 73.
                LinearLayout.LayoutParams iparams;
                if (isComplete) {
                    double ratio = 0.6135; // arrow ratio
                    holder.typeLinearLayout.getLayoutParams().width = (int) (120 * ApDisplaySetter.getInverseOfScale(this.context));
                    iparams = new LinearLayout.LayoutParams((int) (120 * ApDisplaySetter.getInverseOfScale(this.context)),
                            (int) (120 * ApDisplaySetter.getInverseOfScale(this.context) * ratio));
                } else {
                    holder.typeLinearLayout.getLayoutParams().width = (int) (45 * ApDisplaySetter.getInverseOfScale(this.context));
                    iparams = new LinearLayout.LayoutParams((int) (45 * ApDisplaySetter.getInverseOfScale(this.context)),
                            (int) (40 * ApDisplaySetter.getInverseOfScale(this.context)));
                }
                // The info column then takes the remaining width: this.width minus the thumbnail
                // column, minus the type column just resized, minus the summed paddings. For
                // example, 720 − 150 − 45 − 40 gives 485 pixels, so the type width must be set
                // before this subtraction.
                holder.arrowIv.setLayoutParams(iparams);

                // [1] 현재 layout 설정 정보 가져오기
                int boundary = holder.listRowLinearLayout.getPaddingLeft()
                        + holder.listRowLinearLayout.getPaddingRight()    + holder.infoLayout.getPaddingRight()
                        + holder.typeLinearLayout.getPaddingLeft()        + holder.typeLinearLayout.getPaddingRight();

                // [3] 최종 적으로 설정 되야 할 새로운 layout 정보 설정
                LinearLayout.LayoutParams params =
                        new LinearLayout.LayoutParams(  this.width
                                - holder.ivLinearLayout.getLayoutParams().width
                                - holder.typeLinearLayout.getLayoutParams().width - boundary,
                                LinearLayout.LayoutParams.MATCH_PARENT); // main layout

                // [4] 최종적으로 정보 설정
                holder.infoLayout.setLayoutParams(params); // main layout
            }
        } // convertView == null end

        //-----------------------------------------------------------------------//
        //--------------------------- layout 설정 ---------------------------------//
        //---------------------------------------------------------------------//
        // 1. main layout 설정
        holder.listRowLinearLayout.setBackgroundColor(Color.parseColor("#F3F3F3"));

        // Every row is first reset to grey, so a reused view never keeps an old background; coupon
        // rows (8 or 111) then switch to transparent and show the coupon background and badge
        // images.
        if(badgeType == 8 || badgeType == 111) {
            holder.listRowLinearLayout.setBackgroundColor(Color.TRANSPARENT);
            Bitmap couponBg = getImageByCode(96);
            Bitmap couponBadge = getImageByCode(97);
            holder.socialLayout.setBackgroundDrawable(new BitmapDrawable(couponBg));
            // Each bitmap placed on a row is also appended to bitmaps, one entry per image on
            // every getView call.
            bitmaps.add(couponBg);
            holder.couponBadgeImageView.setImageBitmap(couponBadge);
            bitmaps.add(couponBadge);
        }

        // 2. 앱 정보 표시 줄 background color 설정
        holder.ivLinearLayout.setBackgroundColor(Color.TRANSPARENT);

        // 3. thumb nail 적용
        // 3-1. ROUNDED CORNER적용을 위한 객체 생성
        PaintDrawable mDrawable = new PaintDrawable();
        // A radius of 15 and an alpha of 10 out of 255 give the thumbnail a faint rounded backdrop
        // behind the image loaded later.
        mDrawable.setCornerRadius(15);
        mDrawable.setAlpha(10); // 투명도 설정 : 0 (투명) ~ 255 (불투명)

        // 3-2. Drawable을 이용하여 background 설정
        holder.thumbImageView.setBackgroundDrawable(mDrawable);

        // Non-coupon rows pass their own badge code to getImageByCode, so the badge shown follows
        // that method's switch.
        if ((badgeType != 8)&&(badgeType != 111)) {
		    // 4. badge image 설정
		    holder.badgeIv.setBackgroundColor(Color.TRANSPARENT);
		    // 4-1. 1차 badge 이미지 설정
		    Bitmap temp = getImageByCode(badgeType);

		    holder.badgeIv.setImageBitmap(temp);
		    bitmaps.add(temp);
		}

        // 5. campaign 프로퍼티 적용
        // 5-1. campaignName 적용
        makeTextView(holder.campaignNameText, this.campaignName, 15, 0, Color.parseColor("#261f1f"),
                null, Typeface.BOLD, true, TextUtils.TruncateAt.END);

        // 5-2. campaignInfo 적용
        makeTextView(holder.campaignInfoText, this.campaignInfo, 12, 0, Color.parseColor("#584848"),
                null, Typeface.NORMAL, true, TextUtils.TruncateAt.END);

        // 5-3. campaignReward 적용
        // 1] rewardInfo1
        makeTextView(holder.campaignRewardInfo1, jsonParser.rewardInfo1, 12, (int) (this.width * 0.1), Color.parseColor("#4dacad"),
                null, Typeface.BOLD, true, TextUtils.TruncateAt.END);

        // 2] CampaignReward
        makeTextView(holder.campaignRewardText, this.campaignRewardInfo, 13, (int) (this.width * 0.4), Color.parseColor("#f55369"),
                null, Typeface.BOLD, true, TextUtils.TruncateAt.END);
        // Colour precedence: makeTextView sets the defaults, this block recolours coupon rows, and
        // the next block greys completed normal rows, so moving these blocks changes which colour
        // wins. The reward texts are capped at 10% and 40% of the row width, for example 72 and
        // 288 pixels on a 720-pixel row.
        if ((badgeType == 8)||(badgeType == 111)) {
            holder.campaignNameText.setTextColor(Color.parseColor("#4c332d"));
            holder.campaignInfoText.setTextColor(Color.parseColor("#5c4c48"));
            holder.campaignRewardInfo1.setTextColor(Color.parseColor("#1668E4"));
            holder.campaignRewardText.setTextColor(Color.parseColor("#E5566A"));
        }

        if((badgeType != 8) && (badgeType != 111)) {
            // 6. ImageView 설정
            holder.arrowIv.setBackgroundColor(Color.TRANSPARENT);
            // A completed campaign swaps the arrow for the completion icon and greys the name and
            // both reward texts; the info text keeps its colour.
            if (isComplete) {
                holder.campaignRewardInfo1.setTextColor(Color.GRAY);
                holder.campaignRewardText.setTextColor(Color.GRAY);
                holder.campaignNameText.setTextColor(Color.GRAY);
                Bitmap completeIcon = getImageByCode(99);
                holder.arrowIv.setImageBitmap(completeIcon);
                bitmaps.add(completeIcon);

            } else {
                Bitmap arrow = getImageByCode(0);
                // 6-1. arrow 이미지 설정
                holder.arrowIv.setImageBitmap(arrow);
                bitmaps.add(arrow);
            }
        }else{
            // 7-1. friend
            Bitmap friend = getImageByCode(94);
            // Coupon rows show the friend count as "+N" over the friend icon; a completeCount of 3
            // reads "+3".
            holder.friendText.setText("+"+String.valueOf(completeCount));
            // 7-2. 배경 이미지 적용
            holder.friendText.setBackgroundDrawable(new BitmapDrawable(friend));
            // friend text 설정
            holder.friendText.setTextColor(Color.WHITE);
            holder.friendText.setTypeface(null, Typeface.BOLD);
            bitmaps.add(friend);

            // The D-day label is filled only when remainDay is zero or more: 5 shows "D-5" and 0
            // shows "D-0".
            if(remainDay>=0) {
                // 8-1. Dday
                holder.d_dayText.setText("D-" + String.valueOf(remainDay));
                Bitmap d_day = getImageByCode(95);
                holder.d_dayText.setLines(1);
                // 8-2. 배경 이미지 적용
                holder.d_dayText.setBackgroundDrawable(new BitmapDrawable(d_day));
                // dday text 설정
                holder.d_dayText.setTextColor(Color.parseColor("#5B4D43"));
                holder.d_dayText.setTypeface(null, Typeface.BOLD);
                bitmaps.add(d_day);
            }

            // An ended coupon event covers the row with a black overlay. The second line is HTML,
            // so Html.fromHtml shows the count and the earned reward in the highlight colour, with
            // a line break between them.
            if(this.isComplete){
                String completeInfoTv1 = String.format("이벤트가 종료되었습니다.", this.campaignName);
                String completeInfoTv2 = String.format("<font color='#00dff1'>%d명</font>의 친구가 쿠폰을 입력하여 <br/><font color='#00dff1'>%s</font>를 획득하였습니다.^^", completeCount, this.earnRewardString);
                holder.completeLayout.setBackgroundColor(Color.BLACK);
                // The alpha comes after setBackgroundColor because that call ensures a background
                // drawable exists; 180 of 255 leaves the overlay about 71% opaque.
                holder.completeLayout.getBackground().setAlpha(180);
                // text1
                holder.completeTv1.setText(completeInfoTv1);
                holder.completeTv1.setTextColor(Color.rgb(255, 103,124));
                holder.completeTv1.setTextSize(15);
                holder.completeTv1.setTypeface(null, Typeface.BOLD);
                // text2
                holder.completeTv2.setText(Html.fromHtml(completeInfoTv2));
                holder.completeTv2.setTextSize(13);
                holder.completeTv2.setTypeface(null, Typeface.BOLD);
                holder.completeLayout.setVisibility(View.VISIBLE);
            } else if (holder.completeLayout != null) {
                // a recycled row that showed an ended coupon drops its overlay
                holder.completeLayout.setVisibility(View.GONE);
            }
        }
        //-----------------------------------------------------------------------//

        //6. Async task를 이용하여 bitmap 적용
        APListImageDownloader.setContext(this.context);
        // The downloader is given the context before the request, and the request is made last,
        // once the holder's thumbnail view is fully styled.
        APListImageDownloader.download(imageUrl, holder.thumbImageView);

        return convertView;
    }

    /**
     * Only swaps the list reference; nothing here notifies the list view, and the static image
     * cache is kept.
     */
    public void setList(List<ApListJsonArrayModel> data){
        this.data = data;
    }

} // end class
