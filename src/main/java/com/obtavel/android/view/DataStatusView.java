/*
 * Shows either a loading indicator or an empty/error message with an image, inside a LinearLayout
 * built from the data_status layout. Each constructor inflates that layout and looks up the text,
 * image, progress panel and message panel. setStatus then toggles the two panels and fills in the
 * message for the chosen Status, and getCurrentStatus returns the last value set. The status
 * starts as LOADING without any visibility change, so what shows before the first setStatus call
 * is whatever the layout declares.
 */
package com.obtavel.android.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtavel.news.android.R;

public class DataStatusView extends LinearLayout {
    private Context mContext;
    private TextView mErrorText;
    private ImageView mErrorImage;
    private LinearLayout mProgressBar;
    private LinearLayout mErrorLayout;

    /**
     * REVIEW, POSTS, FILTER, COLLECT and ERROR each pick their own string and drawable for the
     * message panel; LOADING shows the progress panel instead.
     */
    public enum Status {
        REVIEW, POSTS, FILTER, COLLECT, LOADING, ERROR
    }

    private Status mCurrentStatus;

    public DataStatusView(Context context) {
        super(context);
        this.mContext = context;
        inflateLayout();
    }

    public DataStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        inflateLayout();
    }

    @SuppressLint("NewApi")
    public DataStatusView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        inflateLayout();
    }

    private void inflateLayout() {
        // Inflating with a null root returns the layout's root unattached, and addView then adds
        // it with default LayoutParams, so layout_ attributes on that root are not applied.
        addView(LayoutInflater.from(mContext).inflate(R.layout.data_status,
                null));
        mErrorText = (TextView) findViewById(R.id.error_show_text);
        mErrorImage = (ImageView) findViewById(R.id.error_show_img);
        mProgressBar = (LinearLayout) findViewById(R.id.progress_layout);
        mErrorLayout = (LinearLayout) findViewById(R.id.error_layout);
        mCurrentStatus = Status.LOADING;
    }

    /**
     * Stores the status before switching, so getCurrentStatus matches it. LOADING only hides the
     * message panel and leaves the last text and image in place; a later empty state overwrites
     * them.
     */
    public void setStatus(Status status) {
        mCurrentStatus = status;
        switch (status) {
            case REVIEW:
                mErrorLayout.setVisibility(VISIBLE);
                mProgressBar.setVisibility(GONE);
                mErrorText.setText(mContext.getString(R.string.no_data_review));
                mErrorImage.setBackgroundResource(R.drawable.no_data_review);
                break;
            case POSTS:
                mErrorLayout.setVisibility(VISIBLE);
                mProgressBar.setVisibility(GONE);
                mErrorText.setText(mContext.getString(R.string.no_data_posts));
                mErrorImage.setBackgroundResource(R.drawable.no_data_posts);
                break;
            case FILTER:
                mErrorLayout.setVisibility(VISIBLE);
                mProgressBar.setVisibility(GONE);
                mErrorText.setText(mContext.getString(R.string.no_data_filter));
                mErrorImage.setBackgroundResource(R.drawable.no_data_filter);
                break;
            case COLLECT:
                mErrorLayout.setVisibility(VISIBLE);
                mProgressBar.setVisibility(GONE);
                mErrorText.setText(mContext.getString(R.string.no_data_collect));
                mErrorImage.setBackgroundResource(R.drawable.no_data_collect);
                break;
            case ERROR:
                mErrorLayout.setVisibility(VISIBLE);
                mProgressBar.setVisibility(GONE);
                mErrorText.setText(mContext.getString(R.string.no_data_error));
                mErrorImage.setBackgroundResource(R.drawable.no_data_error);
                break;
            case LOADING:
                mErrorLayout.setVisibility(GONE);
                mProgressBar.setVisibility(VISIBLE);
                break;
        }
    }

    public Status getCurrentStatus() {
        return mCurrentStatus;
    }
}
