/*
 * Holds shared integer codes, string keys and classpath paths to bundled PNG images.
 * getLocaleValue maps the default locale's language to a directory prefix and a file-name suffix.
 * The localized BRG_IMG path fields are built from these values once, when that class initializes.
 * setIMGFilePATH recomputes the same fields, so it must be called again after a locale change for
 * the paths to follow it.
 */
package com.igaworks.adpopcorn.interfaces;

import android.util.Log;

import java.util.ArrayList;
import java.util.Locale;

public class APConstant {

	public static final String QA_TAG = "IGAW_QA";

	public static final int PAGE_TYPE = 1;
	public static final int REGISTER_TYPE = 2;
	public static final int WATCH_TYPE = 3;
	public static final int LIKE_TYPE = 4;
	public static final int FOLLOW_TYPE = 5;
	public static final int EXECUTE_TYPE = 6;
	public static final int INSTALL_TYPE = 7;
	public static final int SOCIAL_CPI_TYPE = 8;
	public static final int SHOW_ITEM_BOX = 50;

	/**
	 * Result codes are grouped by hundreds: the 1xx codes cover campaign loading and the error
	 * dialog, the 2xx codes banner image loading, and 3xx the social CPI list click.
	 */
	public static final int SUCCESS_TO_GET_CAMPAIGN_INT = 101;
	public static final int FAIL_TO_GET_CAMPAIGN_INT = 102;
	public static final int SHOW_ERROR_DIALOG_INT = 103;
	public static final int BANNER_IMAGE_LOAD_SUCCESS = 201;
	public static final int BANNER_IMAGE_LOAD_FAIL = 202;
	public static final int SOCIAL_CPI_LIST_CLICK = 301;

	

	/**
	 * These inner classes are non-static but hold only compile-time constants, so they are read as
	 * APConstant.MARKET.GOOGLE without any instance.
	 */
	public class MARKET {
		public static final String GOOGLE = "google";
		public static final String SKT = "tstore";
		public static final String KT = "olleh";
		public static final String UPLUS = "uplus";
	}

	public class Key {
		public static final String AGE = "age";
		public static final String GENDER = "gender";

	}

	public class Value {
		public static final String MALE = "male";
		public static final String FEMALE = "female";

	}

	public class VIEW {
		public static final int DISABLE_MORE_EVENT_BUTTON = 1;
	}

	public static class BRG_IMG {
		
		
		/**
		 * Returns a list of exactly two entries. Index 0 is a directory prefix ending in '/', and
		 * index 1 is a suffix starting with '_'. For example, Locale ja_JP gives ["ja/", "_ja"]
		 * and zh_TW gives ["zh_tw/", "_zh_tw"].
		 */
		public static ArrayList<String > getLocaleValue(){
			String tmpStr = null;
			
			ArrayList<String> localeValueArray = new ArrayList<String>();
			
			try {
				Locale l = Locale.getDefault();
				tmpStr = l.getLanguage().toLowerCase();
				Log.d("APConstant", "1. Locale language : " + tmpStr);
				
				// Matching uses contains on the lowercased language. Korean maps to the empty
				// string, which selects the unlocalized base images, and any language not listed
				// falls through to en.
				if (tmpStr.contains("ko"))
					tmpStr = "";
				else if (tmpStr.contains("en"))
					tmpStr = "en";
				else if (tmpStr.contains("ja"))
					tmpStr = "ja";
				else if (tmpStr.contains("zh")){
					
					// For Chinese, only the country picks the variant. A country other than cn or
					// tw leaves tmpStr as "zh", which gives ["zh/", "_zh"].
					String country = l.getCountry().toLowerCase();
					Log.d("APConstant", "Locale country : " + country);
					
					if(country.equals("cn"))
						tmpStr = "zh_cn";
					else if (country.equals("tw"))
						tmpStr = "zh_tw";
				}else
					tmpStr = "en";
				
				
				Log.d("APConstant", "2. Locale language : " + tmpStr);
			} catch (Exception e) {
				// Any exception while reading the locale falls back to English paths.
				tmpStr = "en";
			}
			

			// Both an empty string and null fail this check, so the Korean case gets two empty
			// entries. Each path then names the base file, for example
			// com/igaworks/adpopcorn/res/event_join_bt.png.
			if (tmpStr != null && tmpStr.length() > 1) {
				localeValueArray.add(0,tmpStr + "/");
				localeValueArray.add(1,"_" + tmpStr);
			} else {
				localeValueArray.add(0,"");
				localeValueArray.add(1,"");
			}
			
			return localeValueArray;
		}
		
		
		/**
		 * Each initializer calls getLocaleValue twice, so every field repeats the locale read and
		 * its log lines. With language en, this field becomes
		 * com/igaworks/adpopcorn/res/en/event_join_bt_gray_en.png.
		 */
		public static String EVENT_BEFORE_JOIN_BTN = "com/igaworks/adpopcorn/res/"+ getLocaleValue().get(0) +"event_join_bt_gray"+getLocaleValue().get(1)+".png";
		public static String EVENT_JOIN_BTN = "com/igaworks/adpopcorn/res/"+ getLocaleValue().get(0) +"event_join_bt"+getLocaleValue().get(1)+".png";
		
		public static String CPI_BEFORE_JOIN_BTN = "com/igaworks/adpopcorn/res/"+ getLocaleValue().get(0) +"cpi_event_join_bt_before"+getLocaleValue().get(1)+".png";
		public static String CPI_JOIN_BTN = "com/igaworks/adpopcorn/res/"+ getLocaleValue().get(0) +"cpi_event_join_bt"+getLocaleValue().get(1)+".png";
		
		public static String ITEM_NOTICE = "com/igaworks/adpopcorn/res/"+ getLocaleValue().get(0) +"cpc_item_notice"+getLocaleValue().get(1)+".png";
		
		public static String EVENT_CHECK_BTN = "com/igaworks/adpopcorn/res/"+ getLocaleValue().get(0) +"event_join_check_bt"+getLocaleValue().get(1)+".png";
		
		public static String CPI_EXECUTE_CHECK_BTN = "com/igaworks/adpopcorn/res/"+ getLocaleValue().get(0) +"cpi_action_check_bt"+getLocaleValue().get(1)+".png";
		public static String CPI_INSTALL_CHECK_BTN = "com/igaworks/adpopcorn/res/"+ getLocaleValue().get(0) +"cpi_install_check_bt"+getLocaleValue().get(1)+".png";
		
		
		/**
		 * ITEM_BG, RWD_POPUP_BG_01, RWD_POPUP_BG_02 and GIFT_BOX carry no locale parts, and
		 * setIMGFilePATH leaves them unchanged.
		 */
		public static String ITEM_BG = "com/igaworks/adpopcorn/res/"+ "item_bg"+".png";
		
		public static String CS_LINK = "com/igaworks/adpopcorn/res/"+ getLocaleValue().get(0) +"cs_link"+getLocaleValue().get(1)+".png";
		public static String CS_LINK_LAND = "com/igaworks/adpopcorn/res/"+ getLocaleValue().get(0) +"cs_link_landscape"+getLocaleValue().get(1)+".png";
		
		public static String RWD_LOT_BTN = "com/igaworks/adpopcorn/res/"+ getLocaleValue().get(0) +"reward_lot_bt_landscape"+getLocaleValue().get(1)+".png";
		
		public static String RWD_POPUP_BG_01 = "com/igaworks/adpopcorn/res/"+ "reward_popup_bg01"+"_landscape"+".png";
		public static String RWD_POPUP_BG_02 = "com/igaworks/adpopcorn/res/"+ "reward_popup_bg02"+"_landscape"+".png";

		public static String RWD_CLOSE_BTN = "com/igaworks/adpopcorn/res/"+ getLocaleValue().get(0) +"reward_popup_close_bt_landscape"+getLocaleValue().get(1)+".png";
		public static String RWD_MORE_BTN = "com/igaworks/adpopcorn/res/"+ getLocaleValue().get(0) +"reward_popup_more_bt_landscape"+getLocaleValue().get(1)+".png";
		
		public static String GIFT_BOX = "com/igaworks/adpopcorn/res/"+ "gift_box"+"_landscape"+".png";
		
		
		/**
		 * Reads the locale once and rebuilds every localized path with the same name patterns as
		 * the initializers. An image added above also needs a matching line here, or it keeps the
		 * locale from class initialization.
		 */
		public static void setIMGFilePATH(){
			String localeDir = getLocaleValue().get(0);
			String localeSuffix = getLocaleValue().get(1);
			
			EVENT_BEFORE_JOIN_BTN = "com/igaworks/adpopcorn/res/"+ localeDir +"event_join_bt_gray"+localeSuffix+".png";
			EVENT_JOIN_BTN = "com/igaworks/adpopcorn/res/"+ localeDir +"event_join_bt"+localeSuffix+".png";
			
			CPI_BEFORE_JOIN_BTN = "com/igaworks/adpopcorn/res/"+ localeDir +"cpi_event_join_bt_before"+localeSuffix+".png";
			CPI_JOIN_BTN = "com/igaworks/adpopcorn/res/"+ localeDir +"cpi_event_join_bt"+localeSuffix+".png";
			
			ITEM_NOTICE = "com/igaworks/adpopcorn/res/"+ localeDir +"cpc_item_notice"+localeSuffix+".png";
			
			EVENT_CHECK_BTN = "com/igaworks/adpopcorn/res/"+ localeDir +"event_join_check_bt"+localeSuffix+".png";
			
			CPI_EXECUTE_CHECK_BTN = "com/igaworks/adpopcorn/res/"+ localeDir +"cpi_action_check_bt"+localeSuffix+".png";
			CPI_INSTALL_CHECK_BTN = "com/igaworks/adpopcorn/res/"+ localeDir +"cpi_install_check_bt"+localeSuffix+".png";
			
			CS_LINK = "com/igaworks/adpopcorn/res/"+ localeDir +"cs_link"+localeSuffix+".png";
			CS_LINK_LAND = "com/igaworks/adpopcorn/res/"+ localeDir +"cs_link_landscape"+localeSuffix+".png";
			
			RWD_LOT_BTN = "com/igaworks/adpopcorn/res/"+ localeDir +"reward_lot_bt_landscape"+localeSuffix+".png";
			
			RWD_CLOSE_BTN = "com/igaworks/adpopcorn/res/"+ localeDir +"reward_popup_close_bt_landscape"+localeSuffix+".png";
			RWD_MORE_BTN = "com/igaworks/adpopcorn/res/"+ localeDir +"reward_popup_more_bt_landscape"+localeSuffix+".png";
			
		}
	}

}
