/*
 * Holds the event ids that screens report to Umeng analytics, and sends one id through
 * addAnchorPoint, which passes it to MobclickAgent with the application object as context. Most
 * constants are complete ids, one for each tab switch, refresh gesture, focus picture or list
 * slot. The names ending in PREFIX are not complete, and a caller appends a list position to them
 * first. Each group of ids belongs to one screen, so a new event needs only a new constant and a
 * call with it.
 */
package com.obtavel.news.android.util;

import android.text.TextUtils;

import com.umeng.analytics.MobclickAgent;
import com.obtavel.news.android.MyApplication;

public class AnchorPointUtil {

	//先后位一层下的按钮的上下顺序

	public static final String SELECTE_CHOICE = "android_qh_1";	//切换 精选栏目
	public static final String SELECTE_RANK = "android_qh_2";		//切换   排行栏目
	public static final String SELECTE_EXPLORE = "android_qh_3";	//切换    探索栏目


	//精选Activity
	public static final String CHOICE_PULL_DOWN = "jx_sx";	//下拉刷新
	public static final String CHOICE_PULL_UP = "jx_jz";		//上拉加载
	/**
	 * This is only a prefix: appending the news item's position in the list, counted from the top,
	 * gives the id, e.g. position 3 gives "jx_st_3".
	 */
	public static final String CHOICE_LIST_PREFIX = "jx_st_"; 	//点击具体这个新闻 列表里面新闻从上到下的位置 
	public static final String CHOICE_TOPIC_1 = "jx_jdt_1" ;		//点击 焦点图第一个位置(从左到右)
	public static final String CHOICE_TOPIC_2 = "jx_jdt_2" ;		//点击 焦点图第二个位置
	public static final String CHOICE_TOPIC_3 = "jx_jdt_3" ;		//点击 焦点图第三个位置(最右)


	//排行Activity_周排行
	public static final String RANK_SWITCH_WEEK_TO_MONTH = "ph_zb_yb"; 	//切换到 周排行 的情况下，点击切换按钮
	/**
	 * This is the prefix for a news tap in the weekly list; position 5 reports "ph_zb_5".
	 */
	public static final String RANK_WEEK_NO_PREFIX = "ph_zb_"; 				//切换到周排行的情况下，点击列表的 新闻  	//前缀
	//排行Activity_月排行
	public static final String RANK_SWITCH_MONTH_TO_WEEK = "ph_yb_zb" ;		//切换到 月排行 的情况下，点击切换按钮
	/**
	 * This is the monthly counterpart of the weekly prefix, e.g. position 2 gives "ph_yb_2".
	 */
	public static final String RANK_MONTH_NO_PREFIX ="ph_yb_" ;				//切换到月排行的情况下，点击列表的 新闻  //前缀


	//探索Activity _搜索结果列表
	public static final String EXPLORE_SEARCH_NO_1 = "ss_jg_1" ; 	//搜索结果_列表第一个的位置
	public static final String EXPLORE_SEARCH_NO_2 = "ss_jg_2" ;
	public static final String EXPLORE_SEARCH_NO_3 = "ss_jg_3" ;		//.... 以次
	public static final String EXPLORE_SEARCH_NO_4 = "ss_jg_4" ;		
	public static final String EXPLORE_SEARCH_NO_5 = "ss_jg_5" ;
	public static final String EXPLORE_SEARCH_NO_6 = "ss_jg_6" ;
	public static final String EXPLORE_SEARCH_NO_7 = "ss_jg_7" ;
	public static final String EXPLORE_SEARCH_NO_8 = "ss_jg_8" ;
	public static final String EXPLORE_SEARCH_NO_9 = "ss_jg_9" ;
	public static final String EXPLORE_SEARCH_NO_10 = "ss_jg_10" ;	//列表第10个的位置
	//探索Activity_搜索统计
	public static final String EXPLORE_SEARCH_COUNT = "ts_ss" ;		//检验搜索的总数按钮的使用程度


	//探索Activity_分类tag
	public static final String EXPLORE_SWITCH_CHANNEL_NO_1 = "ts_bq_1" ; 	//滑动到第一个
	public static final String EXPLORE_SWITCH_CHANNEL_NO_2 = "ts_bq_2" ;		//滑动到第二个 以次
	public static final String EXPLORE_SWITCH_CHANNEL_NO_3 = "ts_bq_3" ;	
	public static final String EXPLORE_SWITCH_CHANNEL_NO_4 = "ts_bq_4" ;		
	public static final String EXPLORE_SWITCH_CHANNEL_NO_5 = "ts_bq_5" ;	
	public static final String EXPLORE_SWITCH_CHANNEL_NO_6 = "ts_bq_6" ;	
	public static final String EXPLORE_SWITCH_CHANNEL_NO_7 = "ts_bq_7" ;	
	public static final String EXPLORE_SWITCH_CHANNEL_NO_8 = "ts_bq_8" ;	
	public static final String EXPLORE_SWITCH_CHANNEL_NO_9 = "ts_bq_9" ;
	

	//探索Activity_各频道列表
	public static final String EXPLORE_CHANNEL_NO_1 = "pd_wz_1" ; 	//列表第一个的位置
	public static final String EXPLORE_CHANNEL_NO_2 = "pd_wz_2" ;		//列表第二个的位置
	public static final String EXPLORE_CHANNEL_NO_3 = "pd_wz_3" ;	
	public static final String EXPLORE_CHANNEL_NO_4 = "pd_wz_4" ;		
	public static final String EXPLORE_CHANNEL_NO_5 = "pd_wz_5" ;	
	public static final String EXPLORE_CHANNEL_NO_6 = "pd_wz_6" ;	
	public static final String EXPLORE_CHANNEL_NO_7 = "pd_wz_7" ;	
	public static final String EXPLORE_CHANNEL_NO_8 = "pd_wz_8" ;	
	public static final String EXPLORE_CHANNEL_NO_9 = "pd_wz_9" ;	
	public static final String EXPLORE_CHANNEL_NO_10 = "pd_wz_10" ; 


	//探索Activity_搜索无结果
	public static final String EXPLORE_NO_RESULT_CHANNEL_NO_1 = "ss_wg_1" ; 	//搜索无结果 列表第一个的位置
	public static final String EXPLORE_NO_RESULT_CHANNEL_NO_2 = "ss_wg_2" ;		//.... 以次
	public static final String EXPLORE_NO_RESULT_CHANNEL_NO_3 = "ss_wg_3" ;	
	public static final String EXPLORE_NO_RESULT_CHANNEL_NO_4 = "ss_wg_4" ;		
	public static final String EXPLORE_NO_RESULT_CHANNEL_NO_5 = "ss_wg_5" ;	
	public static final String EXPLORE_NO_RESULT_CHANNEL_NO_6 = "ss_wg_6" ;	
	public static final String EXPLORE_NO_RESULT_CHANNEL_NO_7 = "ss_wg_7" ;	
	public static final String EXPLORE_NO_RESULT_CHANNEL_NO_8 = "ss_wg_8" ;	
	public static final String EXPLORE_NO_RESULT_CHANNEL_NO_9 = "ss_wg_9" ;		//列表第九条


	//文章页_正文
	public static final String NEWS_DETAILED_SHARE = "xq_fx" ; 		//分享
	public static final String NEWS_DETAILED_FAVOURITE = "xq_xh" ; 	//喜欢
	/**
	 * Only four recommendation slots below an article have ids.
	 */
	public static final String RECOMMENT_NEWS_NO_1 = "xq_tj_1" ;	//下拉看推荐 __第一条
	public static final String RECOMMENT_NEWS_NO_2 = "xq_tj_2" ;	//下拉看推荐 __第二条
	public static final String RECOMMENT_NEWS_NO_3 = "xq_tj_3" ;	//下拉看推荐 __第三条
	public static final String RECOMMENT_NEWS_NO_4 = "xq_tj_4" ;	//下拉看推荐 __第四条


	



	/**
	 * A null or empty id is dropped without a report. Any other string is sent unchanged, with no
	 * check against the constants above. Using MyApplication.getInstance() lets this work from
	 * code that holds no Activity.
	 */
	public static void addAnchorPoint(String str){
		if(!TextUtils.isEmpty(str)){
			MobclickAgent.onEvent(MyApplication.getInstance(), str);
		}
	}

}
