package com.ixtetix.flashloan.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtetix.flashloan.R;
import com.ixtetix.flashloan.main.bean.News;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 资讯列表: 图片、标题、简介。
 */
public class NewsAdapter extends BaseAdapter {

    private final Context context;
    private List<News> news;

    public NewsAdapter(Context context, List<News> news) {
        this.context = context;
        this.news = news;
    }

    public void setNews(List<News> news) {
        this.news.clear();
        this.news.addAll(news);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return news.size();
    }

    @Override
    public Object getItem(int position) {
        return news.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_news, parent, false);
        }
        News item = news.get(position);
        ((TextView) convertView.findViewById(R.id.tv_news_title)).setText(item.getTitle());
        ((TextView) convertView.findViewById(R.id.tv_news_introduce)).setText(item.getIntroduce());
        ImageLoader.getInstance().displayImage(item.getShare_img(), (ImageView) convertView.findViewById(R.id.iv_news_image));
        return convertView;
    }
}
