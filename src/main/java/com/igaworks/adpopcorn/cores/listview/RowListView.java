/*
 * Builds one list row in code from an ApListJsonArrayModel. A thumbnail sits on the left, a text
 * column in the middle and a right-hand column at the end. Badge types 8 and 111 put the row in a
 * RelativeLayout with an extra image. Their right-hand column holds text views for a label, the
 * remaining days and, when the campaign is complete, an overlay. Other badge types get a single
 * image in the right-hand column. Every size is a design value multiplied by
 * ApDisplaySetter.getInverseOfScale, and the text column gets whatever width the other columns and
 * paddings leave. Views carry fixed ids and a "thumb" tag, so other code can reach them with
 * findViewById or findViewWithTag to fill in text and images.
 */
package com.igaworks.adpopcorn.cores.listview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.igaworks.adpopcorn.activity.ApDisplaySetter;

import java.util.ArrayList;
import java.util.List;

public class RowListView extends FrameLayout{

    private Context context;
    /**
     * Copies four model values into fields first, because every later layout choice depends on
     * them. The finished tree is this > parent > line1 > (line1_1 for banners) > captionLayout >
     * imageLayout, textContainer, completeLayout.
     */
    public RowListView(Context context, int parentWidth, int parentHeight, ApListJsonArrayModel jsonArrayModel, APListJsonParser m_instance) {
        super(context);
        this.context = context;
        this.width = parentWidth;
        this.height = parentHeight;

        badgeType = jsonArrayModel.getBadgeType();
        tag = jsonArrayModel.getTag();
        isComplete = jsonArrayModel.getIsComplete();
        remainDay = jsonArrayModel.getRemainDay();

        FrameLayout parent = new FrameLayout(this.context);
        // The row height is 130 design units. For example, an inverse scale of 1.5 gives 195
        // pixels.
        parent.setLayoutParams(new LayoutParams(width, (int)(130 * ApDisplaySetter.getInverseOfScale(this.context)), 0));

        LinearLayout line1 = new LinearLayout(this.context);
        line1.setBackgroundColor(Color.GRAY);
        line1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        line1.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams parentLayoutParam = new LinearLayout.LayoutParams(width, (int)(130 * ApDisplaySetter.getInverseOfScale(this.context)), 0);
        // The model's tag must be non-null here. Tag "0" gets no top margin, and any other tag
        // shifts captionLayout down by one pixel.
        if(!tag.equalsIgnoreCase("0")){
            parentLayoutParam.topMargin = 1;
        }

        // A square 70% of the row height, used only for the banner image. For example, a 195-pixel
        // row gives a 136-pixel square.
        RelativeLayout.LayoutParams rl_param = new RelativeLayout.LayoutParams((int)(parentLayoutParam.height * 0.7), (int)(parentLayoutParam.height * 0.7));
        LinearLayout.LayoutParams imagelayoutParam = new LinearLayout.LayoutParams((int)(105 * ApDisplaySetter.getInverseOfScale(this.context)), (int)(105 * ApDisplaySetter.getInverseOfScale(this.context)));
        LinearLayout.LayoutParams imageThumbnailParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        LinearLayout.LayoutParams imageIconParam = new LinearLayout.LayoutParams((int)(23 * ApDisplaySetter.getInverseOfScale(this.context)), (int)(23 * ApDisplaySetter.getInverseOfScale(this.context)));
        imageIconParam.rightMargin = 3;
        LayoutParams textCash1Param = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams nextImageParam = new LinearLayout.LayoutParams((int)(45 * ApDisplaySetter.getInverseOfScale(this.context)), LayoutParams.MATCH_PARENT);

        LinearLayout captionLayout = new LinearLayout(this.context);
        captionLayout.setLayoutParams(parentLayoutParam);
        captionLayout.setOrientation(LinearLayout.HORIZONTAL);
        captionLayout.setGravity(Gravity.CENTER_VERTICAL);
        captionLayout.setTag(tag);
        captionLayout.setPadding(15,5,5,5);
        captionLayout.setId(1);

        RelativeLayout line1_1 = new RelativeLayout(this.context);
        line1_1.setId(2);

        ImageView freeAdsImage = new ImageView(this.context);
        // 배지 타입 8, 111은 RelativeLayout 기반의 배너형 레이아웃을 사용
        if(badgeType == 8 || badgeType == 111) {
            line1_1.setLayoutParams(new FrameLayout.LayoutParams(parentLayoutParam.width, parentLayoutParam.height));
            freeAdsImage = new ImageView(this.context);
            freeAdsImage.setId(3);
            rl_param.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            freeAdsImage.setLayoutParams(rl_param);
            freeAdsImage.setScaleType(ImageView.ScaleType.FIT_XY);
            freeAdsImage.setBackgroundColor(Color.TRANSPARENT);
        }

        LinearLayout imageLayout = new LinearLayout(this.context);
        imageLayout.setLayoutParams(imagelayoutParam);
        imageLayout.setGravity(Gravity.CENTER);
        imageLayout.setId(4);
        ImageView imageView = new ImageView(this.context);
        imageView.setLayoutParams(imageThumbnailParam);
        // The tag lets the thumbnail be found with findViewWithTag as well as by id 5.
        imageView.setTag("thumb");
        imageView.setId(5);
        imageLayout.addView(imageView);

        LinearLayout line1_2 = new LinearLayout(this.context);
        line1_2.setOrientation(LinearLayout.HORIZONTAL);
        line1_2.setPadding(0, 0, 0, 3);
        line1_2.setGravity(Gravity.CENTER_VERTICAL);

        ImageView textTagNew = new ImageView(this.context);
        textTagNew.setLayoutParams(imageIconParam);

        // The badge icon is shown only for non-banner rows, though it gets id 6 either way.
        if(badgeType != 8 && badgeType != 111) {
            line1_2.addView(textTagNew);
        }
        textTagNew.setId(6);

        TextView textCash0 = new TextView(this.context);
        textCash0.setId(7);
        line1_2.addView(textCash0);

        TextView textTitle = new TextView(this.context);
        textTitle.setId(8);

        LinearLayout line1_3 = new LinearLayout(this.context);
        line1_3.setOrientation(LinearLayout.HORIZONTAL);
        line1_3.setBackgroundColor(Color.TRANSPARENT);
        line1_3.setLayoutParams(textCash1Param);

        TextView textCash1 = new TextView(this.context);
        textCash1.setId(9);

        TextView textUnitCash = new TextView(this.context);
        textUnitCash.setId(10);

        TextView textCash2 = new TextView(this.context);
        textCash2.setId(11);

        line1_3.addView(textCash1);
        line1_3.addView(textCash2);

        LinearLayout completeLayout = new LinearLayout(this.context);
        completeLayout.setOrientation(LinearLayout.VERTICAL);

        completeLayout.setId(100);
        // Picks the right-hand column width. A complete row uses 30% of the parent height times
        // the inverse scale; for example, height 1000 and scale 1.5 give 450. An incomplete banner
        // uses 90 units. Any other row keeps the 45 units set when nextImageParam was created.
        if(isComplete){
            nextImageParam.width = (int)(this.height*0.3 * ApDisplaySetter.getInverseOfScale(this.context));
        }else{
            if(badgeType == 8 || badgeType == 111) {
                nextImageParam.width = (int)(90 * ApDisplaySetter.getInverseOfScale(this.context));
            }
        }
        completeLayout.setGravity(Gravity.CENTER);
        completeLayout.setLayoutParams(nextImageParam);

        if(badgeType == 8 || badgeType == 111) {
            LinearLayout linearLayout = new LinearLayout(this.context);
            linearLayout.setGravity(Gravity.CENTER);
            // -2 is WRAP_CONTENT and 1 is Gravity.CENTER_HORIZONTAL in the Android constants. The
            // same params object is reused for the remaining-days container below.
            FrameLayout.LayoutParams linearLayoutParam = new FrameLayout.LayoutParams(nextImageParam.width, -2, 1);
            linearLayout.setPadding(0, 10, 0, 0);
            linearLayout.setLayoutParams(linearLayoutParam);

            TextView textView = new TextView(this.context);
            textView.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
            // The height is 45% of the 105-unit thumbnail. At scale 1, that is 47 pixels.
            FrameLayout.LayoutParams textViewLayoutParam = new FrameLayout.LayoutParams(nextImageParam.width, (int)(imageLayout.getLayoutParams().height * 0.45));
            textViewLayoutParam.setMargins(0, 0, 0, 0);
            // The right padding is one eighth of the width and the bottom padding is 22% of the
            // height. For example, 90 by 47 gives 11 and 10, which pushes the bottom-right text
            // inward.
            textView.setPadding(0, 0, textViewLayoutParam.width/8, (int)(textViewLayoutParam.height * 0.22));
            textView.setLayoutParams(textViewLayoutParam);
            // setTextSize takes sp, and the int cast truncates. For example, width 90 at getScale
            // 1 gives 9.9, which becomes 9.
            textView.setTextSize((int)(textViewLayoutParam.width * 0.11 * ApDisplaySetter.getScale(this.context)));
            textView.setId(12);
            linearLayout.addView(textView);

            completeLayout.addView(linearLayout);

            // The default of -1 skips this block, so a remaining-days view exists only when the
            // model was given a value of 0 or more.
            if(remainDay >= 0)
            {
                LinearLayout remainDayInfoLayout = new LinearLayout(this.context);
                remainDayInfoLayout.setGravity(Gravity.CENTER);

                remainDayInfoLayout.setLayoutParams(linearLayoutParam);

                TextView remainDayTextView = new TextView(context);
                remainDayTextView.setPadding(0, -5, 0, 0);
                remainDayTextView.setGravity(Gravity.CENTER);
                FrameLayout.LayoutParams remainDayViewLayoutParam = new FrameLayout.LayoutParams(nextImageParam.width, (int)(imageLayout.getLayoutParams().height * 0.45));
                remainDayTextView.setLayoutParams(remainDayViewLayoutParam);
                // Same scaling rule as the label above, at 20% of the width. For example, width 90
                // gives size 18.
                remainDayTextView.setTextSize((int)(remainDayViewLayoutParam.width * 0.2 * ApDisplaySetter.getScale(this.context)));

                remainDayInfoLayout.addView(remainDayTextView);

                completeLayout.addView(remainDayInfoLayout);

                remainDayTextView.setId(13);

            }

            if(isComplete){
                LinearLayout completeInfoLayout = new LinearLayout(this.context);
                FrameLayout.LayoutParams tvParam = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                completeInfoLayout.setOrientation(LinearLayout.VERTICAL);
                completeInfoLayout.setLayoutParams(tvParam);

                completeInfoLayout.setGravity(Gravity.CENTER);
                completeInfoLayout.setId(14);

                tvParam = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                FrameLayout.LayoutParams tvParam1 = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                // Reassigns the local textCash0 and textCash1 to new centred views with ids 15 and
                // 16. The earlier views with ids 7 and 9 stay where they were added, in line1_2
                // and line1_3.
                textCash0 = new TextView(this.context);
                textCash0.setLayoutParams(tvParam);
                textCash0.setGravity(Gravity.CENTER);
                textCash0.setId(15);

                textCash1 = new TextView(this.context);
                textCash1.setLayoutParams(tvParam1);
                textCash1.setGravity(Gravity.CENTER);
                textCash1.setId(16);

                completeInfoLayout.addView(textCash0);
                completeInfoLayout.addView(textCash1);
                // the completion info lies over the whole row, which goes beneath it below
                parent.addView(completeInfoLayout);
            }

        }else{
            ImageView nextImage = new ImageView(this.context);
            nextImage.setId(17);
            FrameLayout.LayoutParams nextImageViewParam;
            if(isComplete){
                // The height is 0.6135 of the 120-unit width. At scale 1, that is 120 by 73
                // pixels.
                nextImageViewParam = new FrameLayout.LayoutParams((int)(120 * ApDisplaySetter.getInverseOfScale(this.context)), (int)(120 * ApDisplaySetter.getInverseOfScale(this.context) * 0.6135));
                // This overrides the width chosen above for complete rows, and it must run before
                // the text width is computed, which subtracts this width.
                completeLayout.getLayoutParams().width = (int)(120 * ApDisplaySetter.getInverseOfScale(this.context));
                nextImage.setMaxWidth((int)(120 * ApDisplaySetter.getInverseOfScale(this.context)));
                nextImage.setMaxHeight((int)(120 * ApDisplaySetter.getInverseOfScale(this.context) * 0.6135));
            }else{
                nextImageViewParam = new FrameLayout.LayoutParams((int)(40 * ApDisplaySetter.getInverseOfScale(this.context)), (int)(40 * ApDisplaySetter.getInverseOfScale(this.context)));
            }
            nextImage.setLayoutParams(nextImageViewParam);
            completeLayout.addView(nextImage);
        }

        LinearLayout textContainer = new LinearLayout(this.context);
        textContainer.setOrientation(LinearLayout.VERTICAL);
        textContainer.setGravity(Gravity.CENTER_VERTICAL);
        textContainer.setPadding(10, 0, 5, 0);
        textContainer.setId(99);
        // Sums the horizontal paddings that the text width must leave out: 15 + 5 from
        // captionLayout, 5 from textContainer, and 0 from completeLayout, for 25 pixels.
        int withDoutText = captionLayout.getPaddingLeft() + captionLayout.getPaddingRight() + textContainer.getPaddingRight() + completeLayout.getPaddingLeft() + completeLayout.getPaddingRight();
        // Example: width 1080, a 105-pixel thumbnail and a 45-pixel right-hand column give 1080 -
        // 105 - 45 - 25 = 905.
        LinearLayout.LayoutParams textParam = new LinearLayout.LayoutParams(width - imageLayout.getLayoutParams().width - completeLayout.getLayoutParams().width - withDoutText , LayoutParams.MATCH_PARENT);

        textContainer.setLayoutParams(textParam);


        textContainer.addView(line1_2);
        textContainer.addView(textTitle);
        textContainer.addView(line1_3);

        captionLayout.addView(imageLayout);
        captionLayout.addView(textContainer);
        captionLayout.addView(completeLayout);

        if(badgeType == 8 || badgeType == 111) {
            // The banner image is added after captionLayout, so in the RelativeLayout it is drawn
            // on top of the row's left edge.
            line1_1.addView(captionLayout);
            line1_1.addView(freeAdsImage);
            line1.addView(line1_1);
        }else{
            line1.addView(captionLayout);
        }

        // Index 0 keeps line1 first among parent's children, so any completion overlay added
        // earlier is drawn above it.
        parent.addView(line1, 0);
        this.addView(parent);

    }

    /**
     * These fields are initialised before the constructor body runs, so remainDay's -1 is
     * overwritten from the model there.
     */
    private String TAG = "RowListView";
    private int width, height;
    private boolean isComplete;
    private int badgeType;
    private String tag;
    /**
     * This public list starts empty, and this class itself never adds to it.
     */
    public List<Bitmap> bitmaps = new ArrayList<Bitmap>();
    private int remainDay = -1;

    /**
     * Builds the row and gives it AbsListView.LayoutParams, so it can be placed directly in a
     * ListView or another AbsListView. m_instance is only passed through to the constructor.
     */
    public static RowListView MakeRowListView(Context context, int parentWidth, int parentHeight, ApListJsonArrayModel jsonArrayModel, APListJsonParser m_instance){

        RowListView lv = new RowListView(context, parentWidth, parentHeight, jsonArrayModel, m_instance);
        AbsListView.LayoutParams param = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
        lv.setLayoutParams(param);

        return lv;
    }
}
