/*
 * Selected-news item whose fields and accessors all come from BaseItem.
 */
package com.obtavel.news.android.choice.model;

import com.obtavel.news.android.mode.BaseItem;

public class ChoiceItem extends BaseItem {
}
