package com.obtavel.news.android.rank.mode;

import com.obtavel.news.android.mode.BaseItem;

/**
 * 排行item
 */
public class RankItem extends BaseItem {

}
