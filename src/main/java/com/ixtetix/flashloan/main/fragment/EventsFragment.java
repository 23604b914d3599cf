/*
 * Shows a pull-to-refresh list of news articles, headed by an image banner and a title row; both
 * are fetched by one signed, encrypted POST request. loadNews builds that request from page. Its
 * response callback either replaces the list (first page) or appends to newsItems (next page),
 * fills the banner from the Banner array, and caches the page it fetched. Pulling down resets page
 * to 1, and load-more increments it first. A failed load-more lowers page again, so the next
 * attempt asks for the same page. Without a network the list frame is swapped for a tappable
 * loading image that retries.
 */
package com.ixtetix.flashloan.main.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixtetix.flashloan.R;
import com.ixtetix.flashloan.base.BaseFragment;
import com.ixtetix.flashloan.main.activity.H5WebCommonActivity;
import com.ixtetix.flashloan.main.activity.NewsDetailActivity;
import com.ixtetix.flashloan.main.adapter.NewsAdapter;
import com.ixtetix.flashloan.main.bean.BanerBean;
import com.ixtetix.flashloan.main.bean.News;
import com.ixtetix.flashloan.main.bean.PeaCockBean;
import com.ixtetix.flashloan.net.NetConstantParams;
import com.ixtetix.flashloan.utils.AESUtil;
import com.ixtetix.flashloan.utils.LogUtil;
import com.ixtetix.flashloan.utils.MD5Util;
import com.ixtetix.flashloan.utils.NetWorkUtils;
import com.ixtetix.flashloan.utils.SPUtil;
import com.ixtetix.flashloan.utils.StatisticsUtil;
import com.ixtetix.flashloan.utils.volley.OnVolleyResponseListener;
import com.ixtetix.flashloan.utils.volley.PostRequest;
import com.ixtetix.flashloan.utils.volley.VolleyManager;
import com.ixtetix.flashloan.view.LoadingDialog;
import com.ixtetix.flashloan.view.convenientbanner.ConvenientBanner;
import com.ixtetix.flashloan.view.convenientbanner.holder.CBViewHolderCreator;
import com.ixtetix.flashloan.view.convenientbanner.listener.OnItemClickListener;
import com.ixtetix.flashloan.view.ptrloadmordview.PtrClassicFrameLayout;
import com.ixtetix.flashloan.view.ptrloadmordview.XListView;
import com.tendcloud.tenddata.TCAgent;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventsFragment extends BaseFragment implements View.OnClickListener,XListView.IXListViewListener {

    private XListView newsList;
    private ConvenientBanner banner;
    private NewsAdapter newsAdapter;
    private View titleView;
    /**
     * Holds only the most recent page parsed from the server; this is what saveNewsCache stores,
     * not the accumulated list.
     */
    private List<News> fetchedNews=new ArrayList<>();
    /**
     * The list the adapter was built with; load-more appends here, and list clicks index into it.
     */
    private List<News> newsItems=new ArrayList<>();
    /**
     * 1-based page number sent with each request. onLoadMore raises it before the request goes
     * out, so every load-more failure path in loadNews lowers it again.
     */
    private int page=1;
    private boolean needReload;
    /**
     * The list given to banner.setPages. The parser clears and refills it in place and then
     * notifies the banner, so it is never reassigned.
     */
    private List<String> bannerImages=new ArrayList<>();
    /**
     * Replaced by each parsed Banner array; its size decides the header offset for list clicks and
     * whether the banner loops.
     */
    private List<BanerBean> banners=new ArrayList<>();
    ImageView loadingView;
    PtrClassicFrameLayout ptrFrame;
    /**
     * Reused across clicks; each put writes the same key, so each map carries a single entry.
     */
    HashMap<String,String> newsClickParams=new HashMap<>();
    HashMap<String,String> bannerClickParams=new HashMap<>();

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_events,container,false);
        // Inflated without a parent because it is added to the list as a header rather than placed
        // in the layout.
        titleView=getActivity().getLayoutInflater().inflate(R.layout.fragment_event_title_layout,null);
        ptrFrame= (PtrClassicFrameLayout) view.findViewById(R.id.store_house_ptr_frame);
        ptrFrame.setKeepHeaderWhenRefresh(true);
        loadingView= (ImageView) view.findViewById(R.id.iv_events_loading);
        newsList= (XListView) view.findViewById(R.id.lv_news);
        // Built in code instead of from the layout, because it is also added to the list as a
        // header.
        banner=new ConvenientBanner(getActivity());
        banner.setPages(new CBViewHolderCreator() {
                    @Override
                    public Object createHolder() {
                        return new NetworkImageHolderView();
                    }
                }, bannerImages).setPageIndicator(new int[]{R.mipmap.thumb_normal, R.mipmap.thumb_highlight})
                .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_RIGHT);

        banner.setParentView(newsList);
        return view;
    }

    @Override
    public void initData() {
        ShareSDK.initSDK(getActivity());
    }

    @Override
    public void initListeners() {
        // loadingView is shown only when no network was available; tapping it retries the
        // first-page load.
        loadingView.setOnClickListener(this);
        // Headers are added before setAdapter, which ListView requires on older Android releases;
        // the banner goes first, above the title row.
        newsList.addHeaderView(banner);
        newsList.addHeaderView(titleView);
        newsList.setPullRefreshEnable(true);
        newsList.setPullLoadEnable(true);
        newsList.setXListViewListener(this);
        banner.startTurning(3000);
        newsAdapter=new NewsAdapter(getActivity(),newsItems);
        newsList.setAdapter(newsAdapter);

        banner.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Analytics are recorded for every banner tap, even when that banner has no detail
                // URL.
                bannerClickParams.put("好事页banner图",banners.get(position).getTitle());
                TCAgent.onEvent(getContext(),"好事页banner图","",bannerClickParams);
                StatisticsUtil.onEvent("banner_activity","");
                // Only a banner with a non-empty detail URL opens a page. Its fields are copied
                // into a PeaCockBean, sent as the "peacock" extra alongside the plain "url" extra.
                if (!TextUtils.isEmpty(banners.get(position).getDetail_url())){
                    Intent intent=new Intent(getActivity(),H5WebCommonActivity.class);
                    PeaCockBean peaCockBean=new PeaCockBean();
                    peaCockBean.setIs_share(banners.get(position).getIs_share());
                    peaCockBean.setIntroduce(banners.get(position).getDescribe());
                    peaCockBean.setShare_img(banners.get(position).getShare_img());
                    peaCockBean.setTitle(banners.get(position).getTitle());
                    peaCockBean.setDetail_url(banners.get(position).getDetail_url());
                    intent.putExtra("peacock",peaCockBean);
                    intent.putExtra("url",banners.get(position).getDetail_url());
                    startActivity(intent);
                }
            }
        });

        ptrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Load-more is re-enabled because an empty Article array switches it off, and a
                // fresh pull should allow paging again.
                newsList.setPullLoadEnable(true);
                newsList.stopLoadMore(true);
                page=1;
                // The load is dispatched after 500 ms and refreshComplete follows at once, so the
                // refresh header closes when the request is sent, not when it returns.
                ptrFrame.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadNews(false);
                        ptrFrame.refreshComplete();
                    }
                }, 500);
            }
        });

        newsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // skip the list's header rows (banner only while banners exist)
                int p=0;
                if (banners.size()>0){
                    // Example: with banners, position 3 maps to newsItems index 0; without them,
                    // position 2 does. Positions above the first article give a negative p, which
                    // the check below ignores.
                    p=position-3;
                }else {
                    p= position-2;
                }
                if (p>=0&&newsItems.size()>0){
                    newsClickParams.put("好事页秘籍",newsItems.get(p).getId()+"_"+newsItems.get(p).getTitle());
                    TCAgent.onEvent(getActivity(),"好事页秘籍","",newsClickParams);
                    Intent intent=new Intent(getActivity(),NewsDetailActivity.class);
                    Bundle bundle=new Bundle();
                    bundle.putParcelable("news",newsItems.get(p));
                    intent.putExtras(bundle);
                    startActivity(intent);
                }

            }
        });
        needReload=false;
        // First load of page 1, started only after the adapter and all listeners are in place.
        loadNews(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Written under "indexFragment" each time the fragment comes back to the foreground.
        SPUtil.putInt(getActivity(), "indexFragment", 0, 4);
        needReload=false;
        // Redraws from the data already held; no request is made here.
        newsAdapter.notifyDataSetChanged();

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // A fragment switched with hide/show gets no onResume, so the visible branch repeats
        // onResume's work. Hiding only logs an event.
        if (!hidden){
            SPUtil.putInt(getActivity(), "indexFragment", 0, 4);
            needReload=false;
            newsAdapter.notifyDataSetChanged();
        }else {
            StatisticsUtil.onEvent("message_page_back","");
        }
    }

    private void loadNews(final boolean nextPage){
        // The dialog is shown before the network check. The no-network branch, onError and
        // parseNewsResponse each dismiss it.
        LoadingDialog.show(getContext(),false);
        if (!NetWorkUtils.isNetworkAvailable()){
            LoadingDialog.dismiss();
            // A load-more has already incremented page, so it is stepped back and the load-more
            // footer is stopped.
            if (nextPage){
                page--;
                newsList.stopLoadMore(true);
            }
            ptrFrame.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
            return;
        }else{
            ptrFrame.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
        }
        // The signature input is Unix seconds followed by the sign key. For example, a clock of
        // 12345678 ms gives tms 12345 and str "12345"+skey. If hashing throws, auth stays empty
        // and the request is still sent.
        long tms = System.currentTimeMillis()/1000;
        final String skey= NetConstantParams.getSignKey(getActivity());
        String str=tms+skey;
        String did=NetConstantParams.getDeviceIdOrDefault(getActivity());
        String auth="";
        try {
            // the request signature is the middle 16 characters of the MD5 hex digest
            auth = MD5Util.md5(str).substring(8, 24);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The signature is appended directly to articleIndexUrl, followed by the timestamp, device
        // id and user id as query parameters.
        String url= NetConstantParams.articleIndexUrl+auth+"&auth_tms="+tms+"&auth_did="+did+"&auth_uid="+NetConstantParams.getUid(getActivity());

        Map<String,Object> param=new HashMap<>();
        param.put("sort","sort");//	排序字段
        param.put("sort_f","sort_f");
        // page is the only value that changes between calls; the page size is sent as the string
        // "6".
        param.put("page",page);//	分页，页码
        param.put("pagesize","6");//	分页大小

        PostRequest request=new PostRequest(url, String.class, new OnVolleyResponseListener() {
            @Override
            public void onSuccess(Object response) {
                // The response arrives as a String because the request was built with String.class
                // and setParseJson(false).
                String s= (String) response;
                parseNewsResponse(s);
            }

            @Override
            public void onError(VolleyError volleyError) {
                LoadingDialog.dismiss();
                if (nextPage){
                    page--;
                    newsList.stopLoadMore(true);
                }
                Toast.makeText(getActivity(),"很抱歉，请稍后再试！",Toast.LENGTH_SHORT).show();
            }

            public void parseNewsResponse(String response){
                LoadingDialog.dismiss();
                Log.e("新闻列表＝＝",response);
                try {
                    JSONObject object=new JSONObject(response);
                    int rs_code=object.optInt("rs_code");
                    String msg=object.optString("rs_msg");
                    String details=object.optString("details");
                    // rs_code 1000 marks success. Only then is details decrypted, with the same
                    // skey that encrypted the body; any other code passes rs_msg to
                    // showErrorMessage.
                    if (rs_code==1000){
                        String noticeDetails=AESUtil.getInstance().decrypt(skey,details);
                        LogUtil.logLong("新闻列表＝＝",noticeDetails);
                        JSONObject object1=new JSONObject(noticeDetails);
                        JSONArray array=object1.optJSONArray("Article");
                        Gson gson=new Gson();
                        if (array!=null&&array.length()>0){
                            // A TypeToken gives Gson the generic List<News> type, which a plain
                            // class literal cannot express.
                            fetchedNews=gson.fromJson(array.toString(),new TypeToken<List<News>>(){}.getType());
                            if (fetchedNews!=null&&fetchedNews.size()>0){
                                // A next page is appended to newsItems and load-more stays open; a
                                // first page goes to the adapter's setNews, and false is passed to
                                // stopLoadMore.
                                if (nextPage){
                                    newsList.stopLoadMore(true);
                                    newsItems.addAll(fetchedNews);
                                    newsAdapter.notifyDataSetChanged();
                                }else {
                                    newsList.stopLoadMore(false);
                                    newsAdapter.setNews(fetchedNews);
                                }
                                saveNewsCache(fetchedNews);
                            }
                        }else {
                            // An empty or absent Article array turns off further load-more,
                            // marking the end of the list.
                            newsList.setPullLoadEnable(false);
                            newsAdapter.notifyDataSetChanged();
                        }
                        JSONArray array1=object1.optJSONArray("Banner");
                        Gson gson1=new Gson();
                        // A non-empty Banner array rebuilds the images. An empty one removes the
                        // banner header, after which list clicks use the offset of 2.
                        if (array1.length()>0){
                            banners=gson1.fromJson(array1.toString(),new TypeToken<List<BanerBean>>(){}.getType());
                            bannerImages.clear();
                            if (banners.size()>0){
                                for (int i = 0; i < banners.size(); i++) {
                                    bannerImages.add(banners.get(i).getImg_url());
                                }
                                banner.notifyDataSetChanged();
                                // Looping is enabled only when there is more than one banner page.
                                if (banners.size()>1){
                                    banner.setCanLoop(true);
                                }else {
                                    banner.setCanLoop(false);
                                }
                            }else {
                                newsList.removeHeaderView(banner);
                            }
                        }else {
                            newsList.removeHeaderView(banner);
                        }

                    }else {
                        showErrorMessage(msg);
                    }
                } catch (Exception e) {
                    // Parse or decryption errors are only printed; the dialog was already
                    // dismissed at the top of this method.
                    e.printStackTrace();
                }
            }
        });

        request.setParseJson(false);
        // The body is encrypted with skey, the key that also decrypts the reply.
        request.addEncryptedData(skey,param);
        VolleyManager.addRequest(request,null);
    }

    public void saveNewsCache(List<News> newses){
        // Writes an empty string first, then the JSON of the given list, under "NewsListCache".
        // Only the page passed in is stored, so after a load-more the cache holds just that page.
        SPUtil.putString(getActivity(), "NewsListCache", "", 3);
        Gson gson=new Gson();
        String newsString=gson.toJson(newses);
        SPUtil.putString(getActivity(), "NewsListCache", newsString, 3);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_events_loading:
                loadNews(false);
                break;
            default:
                break;
        }
    }


    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
        // Closes any pull-down refresh header so that paging and refreshing don't show at the same
        // time.
        ptrFrame.refreshComplete();
        // Raised here before the request; loadNews(true) lowers it again if there is no network or
        // the request errors.
        page++;
        newsList.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadNews(true);
            }
        },500);
    }
}
