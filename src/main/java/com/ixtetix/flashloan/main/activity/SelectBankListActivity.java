/*
 * Shows a list of banks fetched from the server for the "xd_id" value passed in the starting
 * intent, and hands the tapped bank back to the caller. Each time the screen resumes, it signs a
 * URL, posts the encrypted parameters and decrypts the "details" field of the reply with the same
 * auth key. Gson then turns that payload into the shared banks field, which AuthBankAdapter
 * displays. A tap reads the same field, shifted by the header row, and finishes with RESULT_OK and
 * a Serializable "bank" extra.
 */
package com.ixtetix.flashloan.main.activity;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixtetix.flashloan.R;
import com.ixtetix.flashloan.base.BaseActivity;
import com.ixtetix.flashloan.main.bean.AuthBank;
import com.ixtetix.flashloan.net.NetConstantParams;
import com.ixtetix.flashloan.utils.AESUtil;
import com.ixtetix.flashloan.utils.MD5Util;
import com.ixtetix.flashloan.utils.volley.OnVolleyResponseListener;
import com.ixtetix.flashloan.utils.volley.PostRequest;
import com.ixtetix.flashloan.utils.volley.VolleyManager;
import com.ixtetix.flashloan.view.LoadingDialog;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectBankListActivity extends BaseActivity {
    private Context context = this;

    private ImageView titleBackIv;
    private TextView titleText;
    private ListView bankListView;
    private int xdId;

    /**
     * Starts empty and is replaced by each successful load, so a tap before any load has finished
     * has no data to read.
     */
    private ArrayList<AuthBank> banks = new ArrayList<>();

    @Override
    public void initIntentData() {
        super.initIntentData();
        // Defaults to 0 when the caller sends no "xd_id"; the value is posted unchanged as the
        // request parameter.
        xdId = getIntent().getIntExtra("xd_id",0);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_bank_list;
    }

    @Override
    public void initViews() {
        // These views must be found before setListeners and setupViews run, since both dereference
        // them.
        titleBackIv = (ImageView) findViewById(R.id.title_back_iv);
        titleText = (TextView) findViewById(R.id.title_tv);
        bankListView = (ListView) findViewById(R.id.lv);

    }

    @Override
    public void setListeners() {
        titleBackIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        bankListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // the list has a header view, so positions are shifted by one
                intent.putExtra("bank",(Serializable) banks.get(position -1));
                setResult(RESULT_OK,intent);
                finish();

            }
        });
    }

    @Override
    public void setupViews() {
        titleText.setText("选择银行");
        // The empty ViewStub occupies list position 0, which is why the click handler subtracts
        // one.
        bankListView.addHeaderView(new ViewStub(context));

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, not once in setup, so returning to this screen fetches again and
        // rebinds a new adapter.
        loadBankList();
    }

    private void loadBankList(){
        // The request timestamp is in seconds, and the same value is both hashed into the
        // signature and sent as auth_tms.
        long time = System.currentTimeMillis() / 1000;
        final String key = NetConstantParams.getAuthKey(context);
        String s = time + key;
        String deviceId = NetConstantParams.getDeviceId(context);
        String signInfo = "";
        try {
            // 签名
            signInfo = MD5Util.getMD5(s).substring(8, 24);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String mBankListUrl;
        mBankListUrl = NetConstantParams.bankListUrl + signInfo + "&auth_tms=" + time
                + "&auth_did=" + deviceId + "&auth_uid=" + NetConstantParams.getUid(context);

        Map<String,Object> params = new HashMap<>();
        params.put("xd_id",xdId);

        PostRequest<String> mRequest = new PostRequest<>(mBankListUrl, String.class, new OnVolleyResponseListener() {
            @Override
            public void onSuccess(Object response) {
                // The listener receives the body as a String, and the JSON is parsed by hand
                // below.
                String json = (String) response;
                parseBankList(json);
            }

            @Override
            public void onError(VolleyError error) {
                LoadingDialog.dismiss();
            }

            public void parseBankList(String json) {
                // Dismissing here and in onError closes the dialog opened before the request on
                // both outcomes.
                LoadingDialog.dismiss();

                try {
                    JSONObject jsonObject = new JSONObject(json);
                    int rsCode = jsonObject.optInt("rs_code");
                    String details = jsonObject.optString("details");
                    // Any other rs_code leaves the current list and adapter as they are.
                    if (rsCode == 1000) {
                        String bankInfo = AESUtil.getInstance().decrypt(key, details);

                        Log.e("认证银行列表＝＝", bankInfo);

                        JSONArray arr = new JSONArray(bankInfo);
                        Gson mGson = new Gson();
                        // Assigns the outer activity field, not the adapter's, so later clicks
                        // index the list just shown.
                        banks =  mGson.fromJson(arr.toString(), new TypeToken<List<AuthBank>>() {
                        }.getType());
                        AuthBankAdapter adapter = new AuthBankAdapter(banks);
                        bankListView.setAdapter(adapter);

                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        });
        // The dialog is shown and the parameters are encrypted with the same key before the
        // request is queued.
        mRequest.setParseJson(false);
        LoadingDialog.show(context, false);
        mRequest.addEncryptedData(key, params);

        VolleyManager.addRequest(mRequest, null);
    }

    public class AuthBankAdapter extends BaseAdapter {

        ArrayList<AuthBank> banks;

        public AuthBankAdapter(ArrayList<AuthBank> banks) {
            this.banks = banks;
        }

        @Override
        public int getCount() {
            return banks.size();
        }

        @Override
        public Object getItem(int position) {
            return banks.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Item ids are just positions, because the beans supply no id here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                // Only new rows are inflated; recycled rows reuse the ViewHolder stored in the
                // view's tag and skip findViewById.
                convertView = LayoutInflater.from(context).inflate(R.layout.bank_item_adapter, parent, false);
                holder = new ViewHolder();
                holder.name = (TextView) convertView.findViewById(R.id.tv_bank_name);
                holder.logo = (ImageView) convertView.findViewById(R.id.iv_bank_logo);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.name.setText(banks.get(position).getName());
            // Each bind starts a Glide load into the row's ImageView, replacing the image of any
            // earlier bank shown in a recycled row.
            Glide.with(context).load(banks.get(position).getLog_img()).centerCrop().into(holder.logo);
            return convertView;
        }

        public class ViewHolder {
            TextView name;
            ImageView logo;
        }
    }



}
